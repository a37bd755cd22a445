/*
 * Supplies a new, empty ImageFileData on each get call.
 */
package com.example.image.region;

import com.core.util.Supplier;

class ImageFileDataFactory implements Supplier
{
	@Override
    public Object get() { return new ImageFileData(); }
}
