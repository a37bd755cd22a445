/*
 * Holds a screen type and variant, fixed at construction, plus a replaceable Style; the
 * no-argument form gives type -1, variant 0. copy() uses the copy constructor, which keeps the
 * same Style object, so copies share changes made inside the style but not a later setProperties.
 */
package com.b.e.engine;

import com.b.e.scene2.Style;
import com.core.util.Box;

/**
 * Screen configuration: type, variant and style properties.
 */
public class ScreenConfig extends Box {

    private final int screenType;
    private final int variant;
    private Style properties;

    public ScreenConfig() {
        this(-1);
    }

    public ScreenConfig(int screenType) {
        this(screenType, 0);
    }

    public ScreenConfig(int screenType, int variant) {
        this(screenType, variant, null);
    }

    public ScreenConfig(int screenType, int variant, Style properties) {
        super();

        this.screenType = screenType;
        this.variant = variant;
        // A null style becomes a new empty Style, so a config made by these constructors always
        // has properties.
        setProperties(properties == null ? new Style() : properties);
    }

    public ScreenConfig(ScreenConfig config) {
        super(config);
        screenType = config.screenType;
        variant = config.variant;
        properties = config.properties;
    }

    public ScreenConfig setProperties(Style properties) {
        this.properties = properties;
        return this;
    }

    public final int getScreenType() {
        return screenType;
    }

    public final int getVariant() {
        return variant;
    }

    public final Style getProperties() {
        return properties;
    }

    @Override
    public Object copy() {
        return new ScreenConfig(this);
    }
}
