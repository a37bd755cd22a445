/*
 * Turns image sources into BitmapImage objects: asset or URL streams, encoded byte arrays, ARGB
 * pixel arrays, or blank ARGB_8888 bitmaps. Decoding uses one set of options built in the
 * constructor: ARGB_8888, no dithering and no density scaling. Relative resource names are decoded
 * at once in load. Other names first report event 1 and are queued, and loadQueued later decodes
 * them and reports event 0. save does not write; it reports event 2 with FALSE.
 */
package com.game.platform.view.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.b.e.engine.GameEngine;
import com.b.e.resource.ResourceEntry;
import com.b.e.aa.uri.UriUtils;
import com.zaldarel.draw.Bitmap2;
import com.zaldarel.draw.ImageFactory;
import com.b.a.resources.assets.AssetUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class BitmapLoader extends ImageFactory {


    public BitmapLoader(GameEngine host, Context ctx) {
        super(host);

        context3 = ctx;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        // With inScaled false, decoded bitmaps keep their stored pixel size whatever the screen
        // density.
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        decodeOptions = options;
    }

    /**
     * Relative names are opened as assets and other names as URLs. A null stream or a failed
     * decode gives null rather than an image.
     */
    public BitmapImage loadBitmap(String name) throws IOException {
        BitmapFactory.Options options = decodeOptions;
        InputStream inputStream = null;
        Bitmap bitmap;
        if (UriUtils.isRelative(name)) {
            inputStream = AssetUtils.openAsset(context3, name);
        }
        else inputStream = new URL(name).openConnection().getInputStream();
        if (inputStream == null) return null;

        // The constructor always sets decodeOptions, so the branch with options is the one
        // normally taken.
        if (options == null) bitmap = BitmapFactory.decodeStream(inputStream);
        else bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        inputStream.close();

        return bitmap == null ? null : new BitmapImage(bitmap, this);
    }

    @Override
    public Bitmap2 createBlank(int width, int height) {
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        return new BitmapImage(image, this);
    }

    @Override
    public Bitmap2 decodeImage(byte[] jpegData, int offset, int length) {
        // Returns null when the data cannot be decoded.
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpegData, offset, length, decodeOptions);
        return bitmap == null ? null : new BitmapImage(bitmap, this);
    }

    /**
     * img must hold width times height ARGB ints in row order.
     */
    @Override
    public Bitmap2 createFromPixels(int[] img, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(img, width, height, Bitmap.Config.ARGB_8888);
        return new BitmapImage(bitmap, this);
    }

    /**
     * Type 101 gives a new AndroidCanvas bound to this loader's host; every other type goes to the
     * superclass.
     */
    @Override
    protected Object createInstance(int type, int metadata, Object source) {
        switch (type) {
            case 101:
                return new AndroidCanvas(getHost());
            default:
                return super.createInstance(type, metadata, source);
        }
    }

    /**
     * Runs for entries queued by load and reports the decoded image, or null, as event 0.
     */
    @Override
    protected void loadQueued(ResourceEntry res) throws IOException {
        res.handleEvent(0, loadBitmap(res.updateAll()));
    }

    /**
     * Only relative names are decoded right away; other names report event 1 with no value before
     * being queued for loadQueued.
     */
    @Override
    public void load(ResourceEntry res) throws IOException {
        String name = res.updateAll();
        boolean relative = UriUtils.isRelative(name);
        if (relative) res.handleEvent(0, loadBitmap(name));
        else {
            res.handleEvent(1, (Object) null);
            enqueueNew(res);

        }

    }

    /**
     * Nothing is written; the entry receives event 2 with FALSE.
     */
    @Override
    public void save(ResourceEntry ep, Object value) {
        ep.handleEvent(2, Boolean.FALSE);

    }

    private BitmapFactory.Options decodeOptions;
    private Context context3;

}
