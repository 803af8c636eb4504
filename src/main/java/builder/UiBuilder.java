package builder;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennezo.ui.survey.SurveyAnswers;
import com.zennezo.ui.survey.SurveyHost;
import com.zennezo.ui.survey.SurveyQuestion;

/**
 * Base of the survey question pages (the survey screen and the poll card of the feed). The caller
 * attaches the page to its root layout, then sets question, answers, savedState and the delegate
 * and calls refresh, which builds the question's views into root. reset removes them again before
 * another page takes the same root.
 */
public abstract class UiBuilder {

    /** The layout the page builds into; set when the page is attached. */
    public View root;

    /** The question the views on screen were built for (null before the first refresh). */
    public Object data;

    /** The question to show on the next refresh. */
    public SurveyQuestion question;

    /** The user's answers to question: restored ones to show, or those the footer sends. */
    public SurveyAnswers answers;

    /** Receives the page's events: the screen's or the feed card's callback. */
    public Object host;

    /** View state saved by an earlier page of the same question; used by the next refresh only. */
    @Nullable
    public Bundle savedState;

    /** True once answers hold the selection shown by the views. */
    public boolean applied;

    public void setDelegate(Object host) {
        this.host = host;
    }

    /**
     * Builds the views of question into root: earlier views go first, saved view state is applied
     * once, and restored answers are shown on the new views.
     */
    public void refresh() {
        ConstraintLayout parent = (ConstraintLayout) root;
        if (data != null) {
            clearViews();
        }
        data = question;
        applied = false;
        SurveyHost callback = host instanceof SurveyHost ? (SurveyHost) host : null;
        bind(parent, question, callback, savedState);
        savedState = null;
        if (answers != null) {
            applyAnswers(answers);
        }
    }

    /** Removes the page's views from root, so another page can build into it. */
    public void reset() {
        if (root != null && data != null) {
            clearViews();
        }
        data = null;
        applied = false;
    }

    /** Makes answers the page's answers and brings them and the views' selection together. */
    public void applyAnswers(SurveyAnswers answers) {
        this.answers = answers;
        onAnswerSelected(answers);
        applied = true;
    }

    public boolean isApplied() {
        return applied;
    }

    /** Builds the question's views into parent; state is view state saved earlier, or null. */
    public abstract void bind(ConstraintLayout parent, SurveyQuestion question, SurveyHost callback,
            @Nullable Bundle state);

    /** Removes the views bind added. */
    public abstract void clearViews();

    /** Brings answers and the selection shown by the option views together. */
    public abstract void onAnswerSelected(SurveyAnswers answers);
}
