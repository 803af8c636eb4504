/*
 * Holder whose view must be a TextView; otherwise the cast throws ClassCastException.
 */
package com.zennezo.ui.survey;

import android.view.View;
import android.widget.TextView;

public class TextViewHolder extends QuestionViewHolder {
    public final TextView textView;

    public TextViewHolder(View view) {
        super(view);
        this.textView = (TextView) view;
    }
}
