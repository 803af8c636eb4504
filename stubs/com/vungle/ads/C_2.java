// Stand-in for the Vungle Ads SDK (com.vungle.ads, not served; most names renamed in the app): the renamed
// size of a banner, in dp.
package com.vungle.ads;

public final class C_2 {
    public static final C_2 BANNER = new C_2(320, 50);
    public static final C_2 BANNER_SHORT = new C_2(300, 50);
    public static final C_2 BANNER_LEADERBOARD = new C_2(728, 90);
    public static final C_2 MREC = new C_2(300, 250);

    final int width;
    final int height;

    private C_2(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static C_2 getAdSizeWithWidthAndHeight(int width, int height) {
        return new C_2(width, height);
    }
}
