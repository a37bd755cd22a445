/*
 * Fixed description of one ad request for filters and adapters. The constructor stores its
 * arguments in order as type, screen, width, height, screenWidth and screenHeight. AdCache passes
 * the screen key and value, then the game's last event type and subtype.
 */
package com.b.e.mediation;

import com.b.e.engine.AppScreen;

public class AdRequestInfo {
    public final int zero = 0;
    public final int type;
    private final AppScreen entity;

    public final int width;
    public final int height;

    public final int screenWidth;
    public final int screenHeight;

    public AdRequestInfo(int i, AppScreen appScreen, int i2, int i3, int i4, int i5) {
        this.type = i;
        this.entity = appScreen;
        this.width = i2;
        this.height = i3;
        this.screenWidth = i4;
        this.screenHeight = i5;
    }

    public final AppScreen getEntity() {
        return entity;
    }

    public String describe(AdAdapter adAdapter) {
        String typeName = adAdapter.getTypeName(this.type);
        AppScreen locale = this.entity;
        String locale2 = locale != null ? locale.getLocale() : null;
        // Without a screen locale, width and height form the suffix: width 3 and height 7 give the
        // type name followed by " 3:7".
        String stringBuilder = locale2 == null ? new StringBuilder(String.valueOf(Integer.toString(this.width))).append(":").append(Integer.toString(this.height)).toString() : locale2;
        return stringBuilder != null ? new StringBuilder(String.valueOf(typeName)).append(" ").append(stringBuilder).toString() : typeName;
    }
}
