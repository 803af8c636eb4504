// Stand-in for the renamed shared helper c_2 (the image library holds no such class): the two
// static shortcuts its callers use, a colour read with a fallback and a fragment result handed to
// the fragment's parent manager. RequestHolder also names it as a field type.
package com.bumptech.glide;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

public final class c_2 {

    /**
     * The colour that a text such as "#FF0000" names; a missing, empty or unreadable text gives the
     * fallback.
     */
    public static int b(int fallback, String color) {
        if (TextUtils.isEmpty(color)) {
            return fallback;
        }
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    /**
     * Hands the result to the listener that the fragment's parent registered under the key.
     */
    public static void E(Bundle result, Fragment fragment, String requestKey) {
        fragment.getParentFragmentManager().setFragmentResult(requestKey, result);
    }
}
