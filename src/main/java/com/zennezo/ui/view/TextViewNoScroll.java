/*
 * TextView whose scroll offset never changes, because scrollTo ignores every request.
 */
package com.zennezo.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewNoScroll extends AppCompatTextView {

    public TextViewNoScroll(Context context) {
        super(context);
    }

    public TextViewNoScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewNoScroll(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * View.scrollBy also goes through scrollTo, so relative scrolls are dropped as well.
     */
    @Override
    public void scrollTo(int x, int y) {
        // do nothing
    }
}
