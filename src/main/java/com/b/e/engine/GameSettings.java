/*
 * Holds the user settings for one save slot as a property bag and saves them under a preferences
 * URI built from the slot name. setTable supplies the defaults, and the putObject override passes
 * each change straight on to the engine: locale, the two volumes, 3D depth and ad privacy. load
 * and save compare the bag's modification count with the count at the last successful load or
 * save, so an unchanged bag is not written again. Integer settings are bounded to 0 to 9 through
 * putClamped.
 */
package com.b.e.engine;

import com.b.e.view.Layer;
import com.b.e.n.scene.RenderPipeline;
import com.b.e.n.scene.Renderer3D;
import com.b.e.locale.LocaleUtils;
import com.b.e.numeric.MathUtils;
import com.b.e.mediation.AdCache;
import com.b.e.props.PropertyBag;
import com.b.e.resource.ResourceBank;
import com.b.e.resource.ResourceUtil;
import com.b.e.aa.uri.UriUtils;
import com.b.e.io.Storable;

import java.util.Hashtable;

public class GameSettings extends PropertyBag implements Storable {
    private String deviceLocale;
    private int savedChangeCount = 0;
    protected final GameEngine context;

    public GameSettings(final BaseScene scene) {
        super(16);
        this.context = scene.getContext();
        this.snapshotTable();
        this.restore();
    }

    /**
     * A null name gives the plain "preferences" name and any other name gets a "preferences_"
     * prefix, e.g. "0" gives "preferences_0".
     */
    protected static String preferencesUri(final String name) {
        return UriUtils.build("dpsf", name != null ? "preferences_" + name : "preferences", null);
    }

    /**
     * Uses the first enabled locale unless several are enabled and one matches the device locale;
     * a match is also kept in deviceLocale for load to use.
     */
    private String detectLocale() {
        final String[] locales = LocaleUtils.splitLocales(this.getContext().getScene().getProperties().getStringValue("LOCALES_ENABLED"));
        String locale = locales[0];
        if (locales.length > 1) {
            final String match = LocaleUtils.findLocale(locales, this.getContext().getConfig().getStringValue("DEVICE_LOCALE"));
            if (match != null) {
                this.deviceLocale = match;
                locale = match;
            }
        }
        return locale;
    }

    /**
     * Maps a step from 0 to 9 onto the range from..to, e.g. step 6 from 0 to 1 gives about 0.667.
     */
    protected float interpolate(final int step, final float from, final float to) {
        return from + (to - from) * step / 9.0F;
    }

    /**
     * Goes through putClamped, so SOUND_VOLUME 8 plus 3 stores 9.
     */
    public void add(final String key, final int delta) {
        this.putClamped(key, this.getIntValue(key) + delta);
    }

    @Override
    public void putObject(final String key, final Object value) {
        // The value is stored before the side effects run. Values for the volume and depth keys
        // are cast to Integer and LOCALE to String, so a value of another type throws
        // ClassCastException after it has been stored. Volume 7 reaches the mixer as 7/9, about
        // 0.78.
        super.putObject(key, value);
        final GameEngine engine = this.getContext();
        if (key.equals("LOCALE")) {
            engine.getCommandPipeline().setLocale((String) value);
        } else if (key.equals("SOUND_VOLUME")) {
            if (engine.getExtension() != null) {
                engine.getExtension().setVolume(0, ((Integer) value).intValue() / 9.0F);
            }
        } else if (key.equals("SOUND_VOLUME_BACKGROUND")) {
            if (engine.getExtension() != null) {
                engine.getExtension().setVolume(1, ((Integer) value).intValue() / 9.0F);
            }
        } else if (key.equals("DEPTH_3D")) {
            final RenderPipeline stereo = engine.getStereoModule();
            if (stereo != null) {
                final float depth = this.interpolate(((Integer) value).intValue(), 0.0F, 1.0F);
                stereo.getTextureFactory().setZoom(depth);
                final Renderer3D renderer = (Renderer3D) stereo.getActiveTween();
                if (renderer != null) {
                    renderer.redrawRoot();
                }
            }
        } else if (key.equals("AdvertPrivacyStatus")) {
            final AdCache advert = engine.getSoundManager();
            if (advert != null) {
                // Only the two known privacy values change the ad layer; any other value, such as
                // the default "PrivacyStatusUnknown", leaves it as it is.
                if (value.equals("PrivacyStatusNonPersonalized")) {
                    advert.setLayer(1);
                } else if (value.equals("PrivacyStatusPersonalized")) {
                    advert.setLayer(2);
                }
            }
        }
    }

    @Override
    protected void setTable(final Hashtable hashtable) {
        // Both volumes share one Integer 7; DEPTH_3D comes from getDefaultValue, and LOCALE from
        // detectLocale, which reads the scene's enabled locales.
        super.setTable(hashtable);
        final GameEngine engine = this.getContext();
        final PropertyBag sceneProperties = engine.getScene().getProperties();
        engine.getConfig();
        final Integer volume = new Integer(7);
        hashtable.put("SOUND_VOLUME", volume);
        hashtable.put("SOUND_VOLUME_BACKGROUND", volume);
        hashtable.put("VIBRATION_ENABLED", sceneProperties.get("VIBRATION_ENABLED"));
        hashtable.put("ACCELEROMETER_SENSITIVITY", new Integer(4));
        hashtable.put("DEPTH_3D", new Integer(this.getDefaultValue("DEPTH_3D")));
        hashtable.put("BSTAT_HEIGHT", 1.65F);
        hashtable.put("BSTAT_IPD", 0.065F);
        hashtable.put("BSTAT_HANDEDNESS", 1);
        hashtable.put("LOCALE", this.detectLocale());
        hashtable.put("AdvertPrivacyStatus", "PrivacyStatusUnknown");
    }

    final boolean load(final String name) {
        final GameEngine engine = this.getContext();
        final ResourceBank graph = engine.getSceneGraph();
        boolean loaded = ResourceUtil.readRecordFromBank(this, graph, preferencesUri(name), 11, 0, null);
        // The first slot falls back to the unnamed preferences file
        if (!loaded && name.equals("0")) {
            loaded = ResourceUtil.readRecordFromBank(this, graph, preferencesUri(null), 11, 0, null);
        }
        if (loaded) {
            this.savedChangeCount = this.getModCount();
            // When locale changes are disabled and a device locale was matched, a loaded locale
            // that differs is replaced by the device one; this happens after the count is
            // recorded.
            if (this.deviceLocale != null && !engine.getScene().getProperties().getBooleanValue("LOCALE_CHANGE_ENABLED") && !this.getStringValue("LOCALE").equals(this.deviceLocale)) {
                this.putObject("LOCALE", (Object) this.deviceLocale);
            }
        }
        return loaded;
    }

    protected final GameEngine getContext() {
        return this.context;
    }

    public void putClamped(final String key, final int value) {
        // Keys without a range clamp to 0..0, so any value stored through here for them becomes 0.
        this.putInt(key, MathUtils.clampInt(value, this.getMinValue(key), this.getMaxValue(key)));
    }

    final boolean save(final String name) {
        final int changeCount = this.getModCount();
        boolean saved;
        // Skip writing when nothing changed since the last load or save
        if (this.savedChangeCount == changeCount) {
            saved = true;
        } else {
            saved = ResourceUtil.writeRecordToBank(this, this.getContext().getSceneGraph(), preferencesUri(name), 11, 0, null);
            // A failed write keeps the old recorded count, so the next save tries again.
            if (saved) {
                this.savedChangeCount = changeCount;
            }
        }
        return saved;
    }

    /**
     * Only DEPTH_3D has a non-zero default: 6 for stereo type 4, 9 for a type that
     * Layer.isActiveState accepts, and 0 when stereo is disabled, absent or of another type.
     */
    public int getDefaultValue(final String key) {
        final boolean isDepth = key.equals("DEPTH_3D");
        int value = 0;
        if (isDepth) {
            final GameEngine engine = this.getContext();
            final PropertyBag sceneProperties = engine.getScene().getProperties();
            final RenderPipeline stereo = engine.getStereoModule();
            if (sceneProperties.getBooleanValue("STEREO_3D_ENABLED") && stereo != null) {
                final int type = stereo.getDrawList().getIntValue("stereo3DType");
                if (type == 4) {
                    value = 6;
                } else if (Layer.isActiveState(type)) {
                    value = 9;
                }
            }
        }
        return value;
    }

    /**
     * Returns 0 for every key.
     */
    public int getMinValue(final String key) {
        if (!key.equals("SOUND_VOLUME") && !key.equals("SOUND_VOLUME_BACKGROUND") && !key.equals("ACCELEROMETER_SENSITIVITY")
                && key.equals("DEPTH_3D")) {}
        return 0;
    }

    /**
     * Returns 9 for the two volumes, accelerometer sensitivity and DEPTH_3D, and 0 for every other
     * key.
     */
    public int getMaxValue(final String key) {
        if (!key.equals("SOUND_VOLUME") && !key.equals("SOUND_VOLUME_BACKGROUND") && !key.equals("ACCELEROMETER_SENSITIVITY")
                && !key.equals("DEPTH_3D")) {
            return 0;
        }
        return 9;
    }

    public final void resetToDefault(final String key) {
        this.putInt(key, this.getDefaultValue(key));
    }

    public final void resetToMin(final String key) {
        this.putInt(key, this.getMinValue(key));
    }
}
