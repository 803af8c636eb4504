// Stand-in for the JW Player SDK's list of views allowed over an ad (com.jwplayer; the SDK is not served).
package com.jwplayer.pub.api;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class FriendlyAdObstructions {

    private final List<View> views = new ArrayList<>();

    public void add(View view) {
        if (!views.contains(view)) {
            views.add(view);
        }
    }
}
