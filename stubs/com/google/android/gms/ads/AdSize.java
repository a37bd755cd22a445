// Stand-in for the Google Mobile Ads SDK's AdSize (com.google.android.gms.ads), written from its
// callers in com.game.android.ads.admob.consent (BannerAdapter): the field a is the standard banner,
// b() its width and a() its height, both in dp.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize a = new AdSize(320, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int a() {
        return height;
    }

    public int b() {
        return width;
    }
}
