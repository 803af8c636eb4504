/*
 * Shared no-op listeners for places that require a listener where nothing should happen; every
 * callback ignores its arguments.
 */
package com.zennezo.ui;

import android.view.View;

import com.zennezo.ui.adapter.EntryClickListener;
import com.zennezo.utils.ClickableSpanCallback;

public final class ClickListeners {

    public static final View.OnClickListener EMPTY = new EmptyOnClickListener();
    public static final ClickableSpanCallback EMPTY_CLICKABLE_SPAN_CALLBACK =
            new EmptyClickableSpanCallback();
    /**
     * Raw shared instance; typed access goes through emptyEntryClickListener.
     */
    public static final EntryClickListener EMPTY_ENTRY_CLICK_LISTENER =
            new EmptyEntryClickListener();

    @SuppressWarnings("unchecked")
    public static <T> EntryClickListener<T> emptyEntryClickListener() {
        return (EntryClickListener<T>) EMPTY_ENTRY_CLICK_LISTENER;
    }

    public static class EmptyClickableSpanCallback implements ClickableSpanCallback {
        @Override
        public void onLinkClick(View view, String url) {
            // Do nothing.
        }
    }

    public static class EmptyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Do nothing.
        }
    }

    public static class EmptyEntryClickListener<T> implements EntryClickListener<T> {
        @Override
        public void onEntryClick(View v, T object) {
            // Do nothing.
        }
    }

}
