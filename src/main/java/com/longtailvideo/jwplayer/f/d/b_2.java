package com.longtailvideo.jwplayer.f.d;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view the player SDK's page runs in, under the SDK's renamed name: the event bridges add
 * their script interfaces to it and the script runners evaluate the player's commands in it.
 */
public class b_2 extends WebView {
    public b_2(Context context) {
        super(context);
    }

    public b_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
