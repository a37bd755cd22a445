/*
 * Creates AndroidFont objects and loads font files from assets. A typeface registered as a
 * property under the font name is used first; otherwise a system typeface is created by name with
 * the bold and italic bits. addCustomNativeFont registers a loaded resource under a URI string so
 * that buildFont can find it by that name.
 */
package com.game.platform.view.text;

import android.content.Context;
import android.graphics.Typeface;

import com.b.e.engine.GameEngine;
import com.b.e.resource.ResourceEntry;
import com.b.e.aa.uri.UriUtils;
import com.b.e.n.text.FontFace;
import com.b.e.n.text.FontManager;
import com.b.a.resources.assets.AssetUtils;

public class AndroidFontFactory extends FontManager {

    public AndroidFontFactory(GameEngine host, int fontSizeMode, Context baseContext) {
        super(host, fontSizeMode, FONT_EXTENSIONS);
        context2 = baseContext;
    }

    /**
     * The style bits fBase and subStyle are combined for the new font; only subStyle chooses bold
     * or italic for a system typeface.
     */
    @Override
    protected FontFace buildFont(String name, int fBase, int subStyle, float mgrSize) {
        int tstyle = AndroidFont.getNamesFor(subStyle);
        Object instance = getProperty(name);
        Typeface tface = (Typeface) instance;
        if (instance == null) {
            tface = Typeface.create(name, tstyle);

        }
        AndroidFont mf = new AndroidFont(tface, this, fBase | subStyle, mgrSize, name);
        return mf;
    }

    protected static final String[] FONT_EXTENSIONS = { "otf", "ttf" };
    private final Context context2;

    /**
     * Only relative names are loaded from assets; any other name reports event 0 with a null
     * typeface.
     */
    @Override
    public void load(ResourceEntry target) {
        String name = target.updateAll();
        Typeface tface = null;
        if (UriUtils.isRelative(name)) {
            tface = Typeface.createFromAsset(context2.getAssets(), AssetUtils.toAssetPath(name));
        }
        target.handleEvent(0, tface);
    }

    @Override
    public void addCustomNativeFont(String name, String uriString) {
        // The resource is stored only if it exists, and it must be a Typeface or the cast fails.
        Object nativeFont = getRoot().getResource(name, 12);
        if (nativeFont != null) {
            setProperty(uriString, (Typeface) nativeFont);
        }
    }

}
