/*
 * Is a vertical LinearLayout that caps its measured height at collapsedHeight unless expanded is
 * set. It reports a state code to a listener, which must be an ExpandButtonsHolder. onMeasure
 * picks the code, and setExpandState turns the holder's expand and collapse buttons on or off. The
 * expanded flag survives in saved state. A collapsedHeight of 0, the default, turns capping off.
 */
package com.zennezo.ui.view;

import attrs.AspectRatioStyleable;

import app.feed.ui.ExpandButtonsHolder;

import app.article.adapter.FeedCardListener;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import widgets.ExpandStateListener;
import app.ui.widgets.EmailSuggestionSavedState;

import util.IntValueHelper;

public class ExpandableVerticalContainer extends LinearLayout {

    /**
     * Last code passed on; it starts at 0, so the first call with 1, 2 or 3 always counts as a
     * change.
     */
    public int expandState;
    public ExpandStateListener expandListener;
    public int collapsedHeight;
    /**
     * Read by onMeasure; within this class, only restoring saved state writes it.
     */
    public boolean expanded = false;

    public ExpandableVerticalContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(
                    attrs, AspectRatioStyleable.expandableVerticalContainer, 0, 0);
            try {
                // Keeps the default of 0 when the attribute is absent.
                collapsedHeight = a.getDimensionPixelSize(0, collapsedHeight);
            } finally {
                a.recycle();
            }
        }
    }

    public void setCollapsedHeight(int heightPx) {
        collapsedHeight = heightPx;
        // Requests a layout so the new cap takes effect on the next measure.
        requestLayout();
    }


    public void setExpandListener(ExpandStateListener expandListener) {
        this.expandListener = expandListener;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Content shorter than the cap reports code 1. For example, a cap of 200 with content
        // measuring 150 gives 1.
        if (getMeasuredHeight() < collapsedHeight) {
            setExpandState(1);
        } else if (expanded) {
            setExpandState(2);
        } else {
            int h = getMeasuredHeight();
            // For example, with a cap of 200, content measuring 300 is clipped to 200 and reports
            // 3. Content exactly 200 high reports nothing new, and a cap of 0 never clips.
            if (collapsedHeight > 0 && h > collapsedHeight) {
                setMeasuredDimension(getMeasuredWidth(), collapsedHeight);
                setExpandState(3);
            }
        }
    }

    public int getCollapsedHeight() {
        return collapsedHeight;
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        EmailSuggestionSavedState ss = (EmailSuggestionSavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        expanded = ss.visible;
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        EmailSuggestionSavedState ss = new EmailSuggestionSavedState(superState);
        ss.visible = expanded;
        return ss;
    }

    // States: 1 - no buttons shown, 2 - expanded, 3 - collapsed
    public final void setExpandState(int expandState) {
        // Without a listener, the code is not recorded, so a later call with the same code still
        // applies once a listener is set. Any listener that is not an ExpandButtonsHolder throws
        // ClassCastException.
        if (expandListener != null && this.expandState != expandState) {
            this.expandState = expandState;
            switch (IntValueHelper.ordinal(expandState)) {
                // Hides both buttons.
                case 0:
                    final ExpandButtonsHolder callback1 = (ExpandButtonsHolder) expandListener;
                    final View collapseButton = callback1.collapseButton;
                    callback1.expandButton.setVisibility(GONE);
                    collapseButton.setVisibility(GONE);
                    break;
                // Shows only the collapse button.
                case 1: {
                    final ExpandButtonsHolder callback = (ExpandButtonsHolder) expandListener;
                    callback.expandButton.setVisibility(GONE);
                    callback.collapseButton.setVisibility(VISIBLE);
                }
                break;
                // Shows only the expand button and also tells the holder's navigator, when one is
                // present.
                case 2: {
                    final ExpandButtonsHolder callback = (ExpandButtonsHolder) expandListener;
                    callback.expandButton.setVisibility(VISIBLE);
                    callback.collapseButton.setVisibility(GONE);
                    FeedCardListener navigator = callback.navigator;
                    if (navigator != null) {
                        navigator.onExpand(callback.itemView, callback.container);
                    }
                }
                break;
            }
        }
    }
}
