/*
 * Builds store addresses for an app page and a publisher search: the https form works in a
 * browser, while the market: forms are for a store app. storeName returns a fixed identifier.
 */
package com.alleto.newelements;

public class StoreLinks {
    protected static boolean enabled = true;

    public static String playStoreUrl(String pckg) {
        return "https://play.google.com/store/apps/details?id=" + pckg;
    }

    public static String marketSearchUrl() {
        return "market://search?q=pub:" + "Example Studio";
    }

    static String storeName() {
        return "GOOGLE";
    }

    public static String marketDetailsUrl(String pkg) {
        return "market://details?id=" + pkg;
    }
}
