/*
 * Abstract scene container that creates the drawing node types by class id and loads image
 * resources of type 2. load gets the loader for the entry's parsed type, registers this object as
 * the entry's listener, then starts loading. Its level-0 onEvent turns the received bytes into a
 * bitmap through the subclass's decodeImage and returns the result to the entry. Subclasses supply
 * blank, decoded and pixel-array bitmaps. save only answers event 2 with Boolean.FALSE.
 */
package com.zaldarel.draw;

import com.util.array.PrimitiveArrays;
import com.b.e.engine.GameEngine;
import com.b.e.resource.ResourceEntry;
import com.b.e.resource.ResourceLoader;
import com.b.e.resource.ResourceUtil;
import com.b.e.view.ColorLayer;
import com.b.e.view.ColorMath;
import com.b.e.view.SceneContainer;
import com.ui.sprite.anim.ValueSprite;

import java.io.IOException;

public abstract class ImageFactory extends SceneContainer {
    /**
     * "png" comes first, so getDefaultName gives "png" for type 2.
     */
    protected static final String[] SUPPORTED_FORMATS = new String[]{"png", "jpg"};

    protected ImageFactory(GameEngine ctx) {
        super(ctx);
    }

    public abstract Bitmap2 createBlank(int width, int height);

    /**
     * Builds a new bitmap of the same size in which pixels exactly equal to the opaque color are
     * replaced by the value ColorMath.scaleChannelInt derives from it and alpha; the source locale
     * carries over.
     */
    public Bitmap2 tintImage(Bitmap2 image, int color, int alpha) {
        int[] pixels = image.getIntPixels();
        // ORing with 0xFF000000 sets the top byte, e.g. 0x336699 becomes 0xFF336699, so only fully
        // opaque pixels of that color match.
        color |= -16777216;
        int color2 = ColorMath.scaleChannelInt(color, 0, alpha);
        PrimitiveArrays.replaceInts(pixels, color, color2, 0, pixels.length);
        Bitmap2 dimg = this.createFromPixels(pixels, image.getWidth(), image.getHeight());
        dimg.setLanguage(image.getLocale());
        return dimg;
    }

    public abstract Bitmap2 decodeImage(byte[] data, int offset, int length);

    public abstract Bitmap2 createFromPixels(int[] pixels, int width, int height);

    public IntTarget createTarget(int width) {
        return new IntTarget(this, width);
    }

    @Override
    protected Object createInstance(int classId, int panelId, Object data) {
        Object instance;
        switch (classId) {
            case 105:
                instance = new ClipSprite(this);
                break;
            case 110:
                instance = new ColorLayer(this, classId, panelId, 0);
                break;
            case 111:
                instance = new OutlineSprite(this, classId, panelId, this.getIntOr(data, 0, 0));
                break;
            case 112:
                instance = new TextEntity(this, classId, panelId, this.getIntOr(data, 0, 0));
                break;
            case 113:
                instance = new TileSprite(this, classId, panelId, this.getIntOr(data, 0, 0));
                break;
            case 114:
                instance = new AnimatedTile(this, classId, panelId, this.getIntOr(data, 0, 0));
                break;
            case 115:
                instance = new ValueSprite(this, classId, panelId);
                break;
            case 116:
                instance = new PolygonSprite(this, classId, panelId, this.getIntOr(data, 0, 0));
                break;
            default:
                instance = super.createInstance(classId, panelId, data);
        }

        return instance;
    }

    protected final Object decodeTyped(int resType, byte[] data, int offset, int length) {
        // resType is ignored; every typed decode becomes an image decode.
        return this.decodeImage(data, offset, length);
    }

    @Override
    public void load(ResourceEntry resource) throws IOException {
        int type = ResourceUtil.parseResourceType(resource.updateAll());
        ResourceLoader rl = this.getRoot().getLoader(type);
        // The listener is set before loading starts, so events raised by rl.load reach onEvent.
        resource.setListener(type, this);
        rl.load(resource);
    }

    @Override
    public void onEvent(ResourceEntry r, int level, Object data) {
        // Events at other levels are ignored.
        if (level == 0) {
            if (data != null) {
                byte[] b = (byte[])data;
                // Null data is passed on as null; bytes are decoded as type 2, the only type
                // supportsType accepts.
                data = this.decodeTyped(2, b, 0, b.length);
            }

            r.handleEvent(0, data);
        }

    }

    @Override
    public void save(ResourceEntry resource, Object data) {
        resource.handleEvent(2, Boolean.FALSE);
    }

    public final String[] getSupportedFormats(int resType) {
        // Returns null for any type other than 2, which makes getDefaultName return null too.
        return this.supportsType(resType) ? SUPPORTED_FORMATS : null;
    }

    public final RenderHost getHost() {
        // Throws ClassCastException if the controller is not a RenderHost.
        return (RenderHost)this.controller;
    }

    @Override
    public boolean supportsType(int resType) {
        return resType == 2;
    }

    @Override
    public String getDefaultName(int resType) {
        String[] sf = this.getSupportedFormats(resType);
        return sf != null ? sf[0] : null;
    }
}
