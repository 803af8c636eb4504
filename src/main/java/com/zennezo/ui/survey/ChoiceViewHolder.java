package com.zennezo.ui.survey;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Handles a click on one choice option and does nothing until both fragment and question are set.
 */
public final class ChoiceViewHolder extends QuestionViewHolder implements View.OnClickListener {
    public final CompoundButton checkBox;

    public SurveyOption question;
    /** The question page the option belongs to. */
    public QuestionUiBuilder2 fragment;

    public ChoiceViewHolder(View view) {
        super(view);
        this.checkBox = (CompoundButton) view;
        this.checkBox.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        QuestionUiBuilder2 fragment = this.fragment;
        if (fragment != null) {
            SurveyOption question = this.question;
            if (question != null) {
                checkBox.isChecked();
                // The page's host must be a SurveyHost, or the cast throws. The order is reset,
                // then select, then refresh the holders and the footer text.
                QuestionUiBuilder2 controller = fragment;
                ((SurveyHost) controller.host).onReset();
                ((SurveyHost) controller.host).onAnswerSelected((SurveyQuestion) controller.data, question);
                controller.answerRecorder.onQuestionsLoaded(controller.viewHolders, question);
                if (controller.buttonHolder != null) {
                    controller.updateButtonText(controller.buttonHolder, (SurveyQuestion) controller.data);
                }
            }
        }
    }
}
