package com.b.e.m;

import com.b.e.tag.Keyed;

/**
 * Marker interface for keyed items.
 */
public interface KeyedItem extends Keyed{
}
