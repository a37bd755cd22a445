package com.b.e.n.text;

import com.app.bits.BitUtils;
import com.core.util.DisposeUtil;
import com.b.e.engine.GameEngine;
import com.app.entity.EntityLayer;
import com.b.e.locale.CharSet;
import com.b.e.locale.LocaleListener;
import com.app.log.Preconditions;
import com.b.e.resource.ResourceEntry;
import com.b.e.resource.ResourceLoader;
import com.b.e.text.StringUtils;
import com.util.array.ObjectList;

import java.util.Enumeration;
import java.util.Hashtable;

public abstract class FontManager  extends EntityLayer implements ResourceLoader, LocaleListener{

    /**
     * Default size factor.
     */
    private float scaleFactor = 0.65F;

    float scaleY;
    private float height;
    /**
     * Maximum image size.
     */
    private final int maxImageDimension;

    /**
     * Base font size by screen resolution and level.
     */
    private int[] sizeLevels = new int[5];

    /**
     * Loaded font faces.
     */
    private ObjectList fonts = new ObjectList(4);

    /**
     * Hashtable of cached text instances.
     */
    private Hashtable cache2 = new Hashtable(8);
    float scaleX;

    /**
     * Current language.
     */
    private String language = "en";

    /**
     * Default font name.
     */
    private String fontName = "Arial";
    private int idCounter = 0;

    private final ObjectList pendingFonts = new ObjectList(8, 16);
    private final String[] names;
    private Hashtable properties;

    private float width;
    private float rotation;

    public FontManager(GameEngine p, int flags, String[] fontNames){
        super(p);
        names = fontNames;
        maxImageDimension = readMaxImageDimension(p);
        rotation = 180;
        setFlag(flags);
        // Computes the initial size levels against the 800x480 reference layout, so levels exist
        // before any setLayout call.
        updateScale(800, 480, 1, 1);
    }

    /**
     * Values above 1024 become 2048, so the result is either at most 1024 or exactly 2048.
     */
    protected static int readMaxImageDimension(GameEngine window) {
        int n = window.getViewport().getDrawList().getInt("maxImageDimension", 1024);
        if(n > 1024){
            n = 2048;
        }
        return n;
    }
    /**
     * Ranks a font 2 if it has all preferred flags, 1 if it has the accepted ones, 0 otherwise;
     * used to break ties in selectClosestFont.
     */
    private int pickRenderMode(FontFace font, int preferredFlags, int acceptedFlags){
        if (font.hasFlags(preferredFlags)) {
            return 2;
        }
        return  font.hasFlags(acceptedFlags) ? 1 : 0;
    }

    /**
     * Returns null rather than an empty list when the cache is empty; each font appears once even
     * if several cached texts share it.
     */
    private static ObjectList collectFonts(Hashtable hashtable) {
        int size = hashtable.size();
        if (size == 0) {
            return null;
        }
        ObjectList list = new ObjectList(size);

        for (Enumeration e = hashtable.elements(); e.hasMoreElements();) {
            FontFace fac = ((TextBase) e.nextElement()).getFont();
            if (!list.contains(fac)){
                list.add(fac);
            }
        }
        return list;
    }

    private void updateScale(float width, float height, float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;

        // Levels are only recomputed when the layout size changes; scale changes alone keep them.
        if (this.width != width || this.height != height) {
            this.width = width;
            this.height = height;
            // Each level sums the width and height ratios against 800x480, so at 800x480 with
            // factor 0.65 the base is 1.3.
            float base = scaleFactor * ((width / 800)  + (height / 480));
            float scaleMax;
            float scaleMin;
            
            // Levels span base*8 to base*64; at base 1.3 that is 10.4 to 83.2.
            scaleMax = base * 64;
            scaleMin = base * 8;
            
            // The five levels are spread evenly from min to max and rounded, giving 10, 29, 47,
            // 65, 83 at base 1.3.
            int i = sizeLevels.length;
            for (int j = 0; j<i; j++) {
                setSizeLevel(j, (int) ((scaleMax - scaleMin) * j / (float) (i - 1) + scaleMin + 0.5F));
            }
        }
    }

    private TextBase newGlyphInstance(FontFace font, int sizeLevel, float fontSize){
        return font.createGlyph(sizeLevel, fontSize);
    }

    private void prepareRender() {
    }

    protected int getLoadPriority() {
        return 3;
    }

    /**
     * Returns the pixel size for a size level; a negative level uses level 2.
     */
    public final int getSizeLevel(int sizeIndex){
        if (sizeIndex < 0){
            sizeIndex = 2;
        }
        return sizeLevels[sizeIndex];
    }

    /**
     * Derive an instance of a text with another size level.
     *
     * @param source
     * The text to derive from.
     * @param sizeLevel
     *          Size level of the new instance.
     * @return A new text instance
     */
    public final TextBase deriveFont(TextBase source, int sizeLevel) {
        TextBase copy = (TextBase) source.copy();
        copy.setTextSizeLevel(sizeLevel);
        copy.setFixedSize((float)getSizeLevel(sizeLevel));
        if(source.isDirty()){
            copy.invalidate();
        }
        return copy;
    }

    /**
     * Load a font suitable for your current locale with the given parameters.
     *
     * @param type the type to look for
     * @param sizeLevel the size to attempt to load
     * @param bits The parameters for that font.
     * @return A new text instance
     */
    public final TextBase loadFont(int type, int sizeLevel, float fontSize, String text, int bits) {
        TextBase inst = getStyledInstance(resolveFont(getFontName(), type, sizeLevel, fontSize, text), sizeLevel, fontSize, bits);
        inst.invalidate();
        return inst;
    }

    /**
     * Return a text instance of the font.
     *
     * @param font to get the text instance from
     * @param sizeMode size level of the instance
     */
    public final TextBase getInstance(FontFace font, int sizeMode) {
        return getInstanceScaled(font, sizeMode, 0);
    }

    /**
     * Return a text instance of the font.
     *
     * @param font to get the text instance from
     * @param sizeMode size level of the instance
     * @param fixedSize font size of the instance
     */
    public final TextBase getInstanceScaled(FontFace font, int sizeMode, float fixedSize){
        return getStyledInstance(font, sizeMode, fixedSize, 0);
    }

    public TextBase getStyledInstance(FontFace font, int sizeMode, float fixedSize, int flags){
        TextBase instance = newGlyphInstance(font, sizeMode, fixedSize);
        instance.setFlags(flags);
        return instance;
    }

    /**
     * Get a cached text instance.
     *
     * @param id
     * @return The cached text instance, or null if none is cached for the id.
     */
    public final TextBase getCachedFont(Integer id) {
        return id == null ? null : (TextBase) cache2.get(id);
    }

    /**
     * Get the font face.
     *
     * @param name font name, or null to use the fallback name
     * @param type the type to look for
     * @param fontSize Scale of the instance wanted
     * @param lang language used to pick the fallback name
     */
    protected FontFace findFont(String name, int type, float fontSize, String lang) {
        // Only bits 0x30 of type are kept as style flags and 0x3C0 as size level; when both 0x30
        // bits are set, only 32 is kept.
        int flags = type & 0x30;
        int sizeLevel = type & 0x3C0;
        if (flags == 0x30) {
            flags = 32;
        }
        FontFace font;
        if (name == null) {
            name = getFallbackName(lang);
        }
        font = findFontsByName(name, flags, sizeLevel, fontSize);

        // A font is built only when no loaded font with that name matches.
        if (font == null) {
            font = buildFont(name, flags, sizeLevel, fontSize);
        }
        return font;
    }

    protected abstract FontFace buildFont(String fontName, int fontStyle, int sizeMode, float fontSize);

    /**
     * Load a {@link FontFace}. In case an exact match is not available for the requested
     * type and size then a close approximation will be selected.
     * @param fontName
     * @param fontStyle the type to look for
     * @param sizeMode the size to attempt to load
     * @param fontSize Scale of the instance wanted
     * @param lang language used to pick the fallback name
     */
    public FontFace resolveFont(String fontName, int fontStyle, int sizeMode, float fontSize, String lang) {

        FontFace font = findFont(fontName, fontStyle, fontSize, lang);
        // With manager flag 1 set, fonts carrying flag 8192 are wrapped in a ProxyFont drawn from
        // a glyph instance.
        if (hasFlag(1) && font.hasFlag(8192)) {
            TextBase glyph = newGlyphInstance(font, sizeMode, fontSize);
            font = createProxyFont(glyph);
        }
        return font;
    }

    /**
     * Select the font with the closest match for the requested size and type.
     * @param types list of candidate fonts.
     * @param count number of entries to search.
     * @param flags preferred flags
     * @param sizeMode accepted flags
     * @param searchText requested size
     * @return A close approximation to the requested font and size, null if none.
     */
    protected FontFace selectClosestFont(FontFace[] types, int count, int flags, int sizeMode, float searchText) {
        // Starts at the maximum float so the first candidate is always taken.
        float found = Float.MAX_VALUE;
        FontFace loadedType = null;
        boolean set = false;

        for (int i = 0; i < count; i++) {
            FontFace sourceType = types[i];
            float size = sourceType.ascent;
            if (loadedType != null) {
                // Once the current pick exceeds the requested size, any smaller candidate
                // replaces it; otherwise a larger ascent wins if it does not exceed the requested
                // size, and equal ascents go to the better render mode.
                if (found > searchText && size < found) {
                    set = true;
                } else if (size > found && size <= searchText) {
                    set = true;
                } else if (size == found) {
                    set = pickRenderMode(sourceType, flags, sizeMode) > pickRenderMode(loadedType, flags, sizeMode);
                }
            } else {
                set = true;
            }
            
            if(set){
                loadedType = sourceType;
                found = size;
            }
            // Reset each pass so a decision never carries over to the next candidate.
            set = false;
        }

        return loadedType;
    }

    /**
     * Create a {@link ProxyFont} drawing with the given text instance.
     */
    public ProxyFont createProxyFont(TextBase instance){
        ProxyFont proxyFont = new ProxyFont(this, getContext().getCameraProvider().getImageFactory(), instance);
        return proxyFont;
    }

    @Override
    protected Object createInstance(int i1, int i2, Object obj) {
        return null;
    }

    /**
     * Name used when no font name is given.
     * @return fontName
     */
    protected String getFallbackName(String lang) {
        return fontName;
    }

    @Override
    protected void getGlyphInstance(){
        super.getGlyphInstance();
        // Fonts are disposed before the cache itself, and the cache is nulled, so the manager
        // can't be used after release.
        ObjectList fonts = collectFonts(cache2);
        if(fonts != null){
            DisposeUtil.disposeAll(fonts);
        }
        DisposeUtil.disposeAll(cache2);
        cache2 = null;
    }
    /**
     * Set the factor used to compute the size levels.
     *
     * @param scaleFactor
     */
    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    /**
     * Notification that the layout has been resized.
     * @param width total pixels width.
     * @param height total pixels height.
     * @param wScale 
     * @param hScale 
     * @param rotation
     */
    public void setLayout(float width, float height, float wScale, float hScale, float rotation){
        this.rotation = rotation;
        updateScale(width, height, wScale, hScale);
        // Bit 1 in group 2 records the layout change for the following refresh.
        setBits(2, 1);
        refresh();
    }

    /**
     * Set the pixel size of a size level.
     * @param sizeLevel size level
     * @param size size in pixels
     */
    public void setSizeLevel(int sizeLevel, int size){
        sizeLevels[sizeLevel] = size;
    }

    @Override
    public void load(ResourceEntry id) {
        id.handleEvent(0, (Object) null);
    }

    @Override
    public void save(ResourceEntry id, Object object) {
        id.handleEvent(2, Boolean.FALSE);
    }

    /**
     * Collects loaded and cached fonts whose flags match.
     * @param list to store result of matches
     * @param flags query rules
     * @param relation relation boolean operator
     * @param name font name to match, or null for any
     */
    protected void collectMatching(ObjectList list, int flags, int relation, String name) {
        FontFace font;

        int j = fonts.size();
        for (int i = 0; i < j; i++){
            font = (FontFace) fonts.get(i);
            if(list.contains(font) == false){
                if(BitUtils.matchesOp(font.getFlags(), flags, relation)){
                    if(name == null || name.equals(font.getName())){
                        list.add(font);
                    }
                }
            }
        }

        // Entries whose text has no font are ignored.
        for (Enumeration e = cache2.elements(); e.hasMoreElements();) {
            font = ((TextBase) e.nextElement()).getFont();
            if (font != null) {
                if(list.contains(font) == false){
                    if(BitUtils.matchesOp(font.getFlags(), flags, relation)){
                        if(name == null || name.equals(font.getName())){
                            list.add(font);
                        }
                    }
                }
            }
        }
    }

    public void layoutFonts(CharSet text){
        prepareRender();
        ObjectList pending = pendingFonts;
        pending.clear();
        collectMatching(pending, 2048, 1, null);
        int j = pending.size();
        for (int i = 0; i<j; i++) {
            FontFace font = (FontFace) pending.get(i);
            font.layout(text);
        }
    }

    public void cacheFont(Object key, TextBase text) {
        if (text != null && !text.isActive()) {
            text.activate();
        }
        cache2.put(key, text);
    }

    protected void setProperty(String key, Object value) {
        if (properties == null) {
            properties = new Hashtable();
        }
        properties.put(key, value);
    }

    /**
     * Not supported on this platform.
     *
     * @param fontName Name of the font to add
     * @param absoluteFilePath file path of the font
     */
    public void addCustomNativeFont(String fontName, String absoluteFilePath) {
        Preconditions.throwIllegalStateWithMessage("FontFactory", "addCustomNativeFont", "Method not supported on this platform!");
    }

    public void setFontName(String fontName, boolean update) {
        this.fontName = fontName;

        if(update){
            setBits(2, 4);
        }

        refresh();
    }

    @Override
    public void onLocalesLoaded(String[] locales) {
    }

    /**
     * The current font's default face (type 1008, size level 2) closest to the given size.
     */
    public FontFace getColor(float fontSize) {
        return getFont(getFontName(), 1008, 2, fontSize);
    }

    /**
     * Get the default font face for the name.
     * @param name
     */
    public FontFace getDefaultFont(String name) {
        return getFont(name, 1008, 2, getSizeLevel(2));
    }

    /**
     * Attempt to load the font with the given properties for the current language.
     *
     * @param name font name
     * @param type the type to look for
     * @param sizeLevel the size to attempt to load
     * @param fontSize Scale of the instance wanted
     */
    public FontFace getFont(String name, int type, int sizeLevel, float fontSize) {
        return resolveFont(name, type, sizeLevel, fontSize, language);
    }

    /**
     * Reactivates the cached text instances and reloads the dirty ones on a property change.
     * @param flags changed properties
     */
    protected void rebuildFonts(int flags){
        // Maps each replaced old font to its new one so the second pass can reuse them.
        Hashtable replaced = new Hashtable(cache2.size());
        FontFace oldFont;
        FontFace newFont;
        TextBase loaded;

        ObjectList processed = new ObjectList(cache2.size());
        TextBase text;
        // First pass handles only texts with text flag 1; these reload their font when bit 4 is
        // set and they are dirty.
        for (Enumeration e = cache2.keys(); e.hasMoreElements();) {
            Object key = e.nextElement();
            text = (TextBase) cache2.get(key);
            if (text.hasTextFlag(1)) {
                if ((flags & 4) != 0 && text.isDirty()) {
                    oldFont = text.getFont();
                    loaded = loadFont(oldFont.getFlags(), text.getTextSizeLevel(), 
                            text.getFontSize(),
                            oldFont.getText(), text.getFlags());
                    newFont = loaded.getFont();
                    // If the existing text cannot take the new font, the freshly loaded instance
                    // replaces it in the cache.
                    if(!text.applyFont(newFont)){
                        cache2.put(key, loaded);
                        text = loaded;
                    }
                    replaced.put(oldFont, newFont);
                }
                text.activate();
                processed.add(text);
            }
        }

        // Second pass handles the remaining texts, reusing fonts replaced in the first pass
        // instead of loading again.
        for (Enumeration e = cache2.keys(); e.hasMoreElements();) {
            Object key = e.nextElement();
            text = (TextBase) cache2.get(key);
            if (!processed.contains(text) && !text.hasTextFlag(1)) {
                if ((flags & 4) != 0 && text.isDirty()) {
                    oldFont = text.getFont();
                    newFont = (FontFace) replaced.get(oldFont);
                    if (newFont == null) {
                        newFont = oldFont;
                    }
                    // A text whose font was not replaced keeps it unchanged.
                    if (newFont != oldFont && !text.applyFont(newFont)) {
                        text = getInstance(newFont, text.getTextSizeLevel());
                        cache2.put(key, text);
                    }
                }
                text.activate();
                processed.add(text);
            }
        }
    }

    /**
     * Lays out all the matching fonts using the given character set.
     *
     * @param charList
     */
    public void applyCharSet(CharSet charList) {
        layoutFonts(charList);
        reloadFonts();
        markDirty(fontName);
    }

    protected FontFace findFontsByName(String fontName, int type, int sizeLevel, float fontSize) {
        int count = fonts.size();
        FontFace[] types = new FontFace[count];
        int j = 0;

        for (int i = 0; i< count; i++) {
            FontFace font = (FontFace) fonts.get(i);
            if (fontName.equals(font.getName())) {
                types[j++] = font;
            }
        }

        return selectClosestFont(types, j, type, sizeLevel, fontSize);
    }

    /**
     * Get the default font name.
     */
    public final String getFontName(){
        return fontName;
    }

    @Override
    public final void accept(String text) {
        setLanguage(text);
    }

    public final String[] getNamesFor(int resolutionType) {
        if(supportsType(resolutionType)){
            return names;
        }
        return null;
    }

    /**
     * Set the current language.
     * @param language
     */
    /** Flag word 2 holds the pending font work (load, language, charset). */
    @Override
    protected int defaultSize() {
        return 3;
    }

    public void setLanguage(String language){
        this.language = language;
        setBits(2, 2);
        refresh();
    }

    /**
     * Rebuilds using the accumulated group 2 bits, then clears them all so each change is applied
     * once.
     */
    public void refresh() {
        rebuildFonts(readFlags(2));
        clearBits(2, -1);
    }

    /**
     * Clears flag 2048 on the matching fonts.
     */
    public void markDirty(String name){
        ObjectList pending = pendingFonts;
        pending.clear();
        collectMatching(pending, 2048, 1, name);
        int j = pending.size();
        for (int i = 0; i<j; i++) {
            FontFace font = (FontFace) pending.get(i);
            font.clearFlag(2048);
        }
    }

    protected Object getProperty(String key){
        return (properties == null)? null: properties.get(key);
    }

    public final String getLanguage(){
        return language;
    }

    /**
     * Reload all matching fonts.
     */
    public void reloadFonts() {
        prepareRender();
        ObjectList pending = pendingFonts;
        pending.clear();
        collectMatching(pending, 2048, 1, null);
        int j = pending.size();
        for (int i = 0; i<j; i++) {
            FontFace font = (FontFace) pending.get(i);
            font.reload();
        }
    }

    public final void useDefaultMode(){
        layoutFonts(StringUtils.ASCII_PRINTABLE);
    }

    public final void useAlternateMode(){
        layoutFonts(StringUtils.LATIN1_LETTERS);
    }

    /**
     * Returns the current value, then increments; the first id is 0.
     */
    public final int nextId(){
        return idCounter++;
    }

    @Override
    public boolean supportsType(int resType) {
        return resType == 12;
    }

    public final int getMaxImageSize() {
        return maxImageDimension;
    }

    /**
     * @return the first name, or null.
     */
    @Override
    public String getDefaultName(int resolutionType) {
        // Returns null when the resolution type is not 12.
        String[] names = getNamesFor(resolutionType);
        return names==null?null:names[0];
    }
}
