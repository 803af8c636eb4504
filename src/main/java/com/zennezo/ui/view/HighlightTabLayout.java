/*
 * Is a TabLayout that reads a style resource and a single-line flag from its own attributes, and
 * tabTextAppearance from the material TabLayout attributes. Every tab made by newTab gets that
 * text appearance and the single-line setting on its TextView children. A
 * HighlightTabSelectionListener is added only when both resources are non-zero.
 */
package com.zennezo.ui.view;

import attrs.AspectRatioStyleable;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.google.android.material.R;
import com.google.android.material.tabs.TabLayout;

import app.ui.widgets.HighlightTabSelectionListener;

public class HighlightTabLayout extends TabLayout {

    /**
     * 0 when the attribute is absent.
     */
    public final int tabStyleRes;
    public final boolean singleLine;
    public final int tabTextAppearance;

    public HighlightTabLayout(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        HighlightTabSelectionListener tabSelectListener = new HighlightTabSelectionListener(this);
        TypedArray a = context.obtainStyledAttributes(
                attrs,
                AspectRatioStyleable.highlightTabLayout,
                0,
                0
        );
        try {
            tabStyleRes = a.getResourceId(0, 0);
            singleLine = a.getBoolean(1, false);
            // A second TypedArray over the material attributes, recycled in its own finally before
            // the outer one.
            TypedArray tabAttrs = context.obtainStyledAttributes(attrs, R.styleable.TabLayout, 0, 0);
            try {
                tabTextAppearance = tabAttrs.getResourceId(R.styleable.TabLayout_tabTextAppearance, 0);
            } finally {
                tabAttrs.recycle();
            }
        } finally {
            a.recycle();
        }
        // With either resource missing, no selection listener is added.
        if (tabStyleRes != 0 && tabTextAppearance != 0) {
            addOnTabSelectedListener(tabSelectListener);
        }
    }

    @Override
    public final Tab newTab() {
        Tab tab = super.newTab();
        applyTextAppearance(tab, tabTextAppearance);
        return tab;
    }

    /**
     * The parameter shadows the field of the same name, and newTab passes tabTextAppearance.
     * Children are walked from last to first, and a tab view with no TextView child is left
     * unchanged.
     */
    public final void applyTextAppearance(Tab tab, @StyleRes int tabStyleRes) {
        for (int i = tab.view.getChildCount() - 1 ; i >= 0; i--) {
            View child = tab.view.getChildAt(i);
            if (child instanceof TextView) {
                TextView text = (TextView) child;
                text.setTextAppearance(tabStyleRes);
                text.setSingleLine(singleLine);
            }
        }
    }
}
