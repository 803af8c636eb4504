/*
 * Base holder that keeps one inflated view and the view type createHolder recorded for it.
 */
package com.zennezo.ui.survey;

import android.view.View;

public abstract class QuestionViewHolder {
    public final View view;

    /**
     * View holder type.
     */
    public int viewType;

    public QuestionViewHolder(View view) {
        this.view = view;
    }
}
