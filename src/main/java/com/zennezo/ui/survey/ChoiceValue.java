package com.zennezo.ui.survey;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * A chosen option of a question, kept in the survey state's {@link QuestionState} by the option's
 * id (the answer id the survey service takes back, see SaveSurveyResultsCommand.buildJSON).
 */
public final class ChoiceValue extends Value {

    public ChoiceValue(long answerId) {
        super(answerId);
    }

    public ChoiceValue(@NonNull Parcel parcel) {
        super(parcel);
    }

    /**
     * The state of a question as the page's answers give it: one value per chosen option.
     */
    @NonNull
    public static QuestionState toQuestionState(@NonNull SurveyAnswers answers) {
        QuestionState state = new QuestionState(answers.questionId);
        for (int i = 0; i < answers.selected.size(); i++) {
            state.set(new ChoiceValue(answers.selected.keyAt(i)));
        }
        return state;
    }

    /**
     * The page's answers for a question whose state was kept: the question's options whose ids
     * the state holds. A question without a kept state starts with no answers.
     */
    @NonNull
    public static SurveyAnswers toAnswers(@NonNull SurveyQuestion question, QuestionState state) {
        SurveyAnswers answers = new SurveyAnswers(question.questionId);
        if (state != null) {
            for (SurveyOption option : question.options) {
                if (state.getValue(option.id) != null) {
                    answers.selected.put(option.id, option);
                }
            }
        }
        return answers;
    }

    public static final Parcelable.Creator<ChoiceValue> CREATOR = new Parcelable.Creator<ChoiceValue>() {
        @Override
        public ChoiceValue createFromParcel(Parcel source) {
            return new ChoiceValue(source);
        }

        @Override
        public ChoiceValue[] newArray(int size) {
            return new ChoiceValue[size];
        }
    };
}
