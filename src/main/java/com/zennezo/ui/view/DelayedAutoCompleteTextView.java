/*
 * Defers autocomplete filtering. Each performFiltering call cancels the pending task and posts it
 * again after filterDelay, and after a delete key the wait is at least 700 ms. filterIfChanged
 * runs the real filtering only if the trimmed text differs from lastFilterText. lastFilterText is
 * set from restored state and cleared after every check.
 */
package com.zennezo.ui.view;

import app.dispatch.TaskDispatcher;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import app.ui.widgets.StringSavedState;

/**
 * Auto complete text view that delays filtering.
 */
public class DelayedAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    public final TaskDispatcher filterRunnable;
    public long filterDelay;
    public String lastFilterText;
    /**
     * Key code of the latest filter request; it is passed to the real filtering and then reset to
     * KEYCODE_UNKNOWN.
     */
    public int lastKeyCode = KeyEvent.KEYCODE_UNKNOWN;

    public DelayedAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.autoCompleteTextViewStyle);
        filterRunnable = new TaskDispatcher(this, 24);
    }

    public void setFilterDelay(long filterDelay) {
        this.filterDelay = filterDelay;
    }

    /**
     * For example, after a restore with "abc", the text "abc " trims to "abc" and filtering is
     * skipped. Clearing lastFilterText at the end means later checks always filter. The untrimmed
     * text is what gets passed on.
     */
    public static void filterIfChanged(DelayedAutoCompleteTextView view) {
        if (view.enoughToFilter()) {
            String filterText = view.getText().toString().trim();
            if (!TextUtils.equals(view.lastFilterText, filterText)) {
                view.superPerformFiltering(view.getText(), view.lastKeyCode);
                view.lastKeyCode = KeyEvent.KEYCODE_UNKNOWN;
            }
        }
        view.lastFilterText = null;
    }

    @Override
    public final void performFiltering(CharSequence text, int keyCode) {
        lastKeyCode = keyCode;
        // Removing the pending task first means only the most recent request runs, once its delay
        // has passed.
        removeCallbacks(filterRunnable);
        long delay = filterDelay;
        // For example, a filterDelay of 200 becomes 700 after KEYCODE_DEL, while a filterDelay of
        // 900 stays 900.
        if (lastKeyCode == KeyEvent.KEYCODE_DEL && delay < 700) {
            delay = 700;
        }
        postDelayed(filterRunnable, delay);
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        StringSavedState s = (StringSavedState) state;
        lastFilterText = s.text;
        super.onRestoreInstanceState(s.getSuperState());
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        StringSavedState s = new StringSavedState(superState);
        // Saved trimmed, to match how filterIfChanged compares.
        s.text = getText().toString().trim();
        return s;
    }

    // Lets the static filterIfChanged run the superclass filtering immediately
    private void superPerformFiltering(CharSequence text, int keyCode) {
        super.performFiltering(text, keyCode);
    }
}
