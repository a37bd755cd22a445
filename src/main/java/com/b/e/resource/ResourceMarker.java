/*
 * Empty interface that declares no members of its own.
 */
package com.b.e.resource;

public interface ResourceMarker
{
}
