package com.zennezo.ui.feeding;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;

import app.preferences.PreferencesAccess;

/**
 * Watches the timer panel's scroll view while its scroll hint is pending (message 111 of the
 * panel's ScrollHandler). The first scroll, the user's or the hint's own, counts under
 * ".KEY_SCROLL_COUNT" (the panel offers the hint only while that count is below 1), cancels a hint
 * still waiting and stops watching.
 */
public final class ScrollHintObserver implements ViewTreeObserver.OnScrollChangedListener {

    @NonNull
    public final ScrollHandler handler;
    @NonNull
    public final ViewTreeObserver observer;

    public ScrollHintObserver(@NonNull ScrollHandler handler, @NonNull ViewTreeObserver observer) {
        this.handler = handler;
        this.observer = observer;
    }

    @Override
    public void onScrollChanged() {
        handler.removeMessages(111);
        Context context = handler.scrollView.getContext();
        SharedPreferences preferences = PreferencesAccess.getPreferences(context);
        preferences.edit()
                .putInt(".KEY_SCROLL_COUNT", preferences.getInt(".KEY_SCROLL_COUNT", 0) + 1)
                .apply();
        // A tree observer that is no longer alive cannot be changed; the view's current one is
        // used then.
        if (observer.isAlive()) {
            observer.removeOnScrollChangedListener(this);
        } else {
            handler.scrollView.getViewTreeObserver().removeOnScrollChangedListener(this);
        }
    }
}
