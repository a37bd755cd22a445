/*
 * Contract for objects exposing a name, read by ModifierFilter and collectNames.
 */
package com.b.e.modifier;

public interface Named
{	String getName(); }
