/*
 * A bank loader for type 3 entries that parses a string value as sprite data and returns the
 * PackedSprite array it describes.
 */
package com.zaldarel.draw;

import com.b.e.resource.AbstractBankLoader;
import com.b.e.resource.ResourceBank;
import com.b.e.resource.ResourceEntry;
import com.b.e.aa.uri.UriUtils;
import com.app.core.util.ShortArrayStore;
import com.b.e.view.RectUtils;
import com.example.image.region.SpriteDataLoader;
import com.b.e.xmlobject.XmlConstants;

public class SpriteLoader extends AbstractBankLoader
{
    public SpriteLoader(final ResourceBank resourceBank) {
        super(resourceBank, XmlConstants.ROOT_TAGS, 1);
    }

    @Override
    protected Object transformEntryValue(final Object o, final ResourceEntry resourceEntry) {
        // The bytes come from the platform default charset.
        final byte[] bytes = ((String)o).getBytes();
        if (bytes == null) {
            return null;
        }
        return this.loadRegions(UriUtils.getParentDirectory(resourceEntry.updateAll()), 3, bytes);
    }

    protected Object loadRegions(final String value, final int n, final byte[] array) {
        final SpriteDataLoader load = SpriteDataLoader.load(array);
        PackedSprite[] fromGroup = null;

        if (load != null) {
            final ShortArrayStore build = load.build();

            // The entry's parent directory is interned into the bank using array 0. The returned
            // id is written into the group before the sprites are built, so it is already in array
            // 1 when fromGroup hands that array to the QuadBatch.
            PackedSprite.setGroupValue(build, RectUtils.internString(this.bank, value, build.getShorts(0), 1));

            fromGroup = PackedSprite.fromGroup(build);
        }
        return fromGroup;
    }

    @Override
    public boolean supportsType(final int n) {
        return n == 3;
    }
}
