/*
 * Option holder whose view must be a TextView. Each holder gives its view its own
 * AnswerRollupBackground, replacing any background from the layout.
 */
package com.zennezo.ui.survey;

import android.view.View;
import android.widget.TextView;

public final class ProgressViewHolder extends QuestionViewHolder {
    public final TextView textView;
    public final AnswerRollupBackground background;

    public ProgressViewHolder(View view) {
        super(view);
        this.textView = (TextView) view;
        this.background = new AnswerRollupBackground(view.getContext());
        this.textView.setBackground(background);
    }
}
