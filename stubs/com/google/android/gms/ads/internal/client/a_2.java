// Stand-in for the renamed helper class com.google.android.gms.ads.internal.client.a_2: the string
// building that its callers share (text followed by a number), named as its callers call it.
package com.google.android.gms.ads.internal.client;

public final class a_2 {
    private a_2() {
    }

    public static String p(String prefix, int value) {
        return prefix + value;
    }
}
