package com.zennezo.ui;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.consent.util.IntentActions;
import app.deeplink.DeepLinkHandler;
import app.helpers.AppHelpers;
import app.taskloader.Loader;

import com.zennezo.ui.survey.BaseQuestionController;
import com.zennezo.ui.survey.ChoiceValue;
import com.zennezo.ui.survey.FlowResolver;
import com.zennezo.ui.survey.FooterViewHolder;
import com.zennezo.ui.survey.QuestionState;
import com.zennezo.ui.survey.Survey;
import com.zennezo.ui.survey.SurveyAnswers;
import com.zennezo.ui.survey.SurveyDetailLoader;
import com.zennezo.ui.survey.SurveyHost;
import com.zennezo.ui.survey.SurveyOption;
import com.zennezo.ui.survey.SurveyQuestion;
import com.zennezo.ui.survey.SurveyResult;
import com.zennezo.ui.survey.SurveyState;
import com.zennezo.ui.survey.SurveySyncLoader;
import com.zennezo.utils.Outcome;

import loader2.LoaderCallbacks;

/**
 * The survey screen's loaders, its walker's callback and its pages' host.
 * <ul>
 * <li>Loader 0 loads the survey ({@link SurveyDetailLoader}, with the account and survey id
 * loadSurvey puts in). The survey and its rollups become the screen's survey context, and a
 * {@link FlowResolver} over the screen's state becomes its walker; the screen then shows the
 * question the state stands on, or the first one for a new state.</li>
 * <li>Loader 1 saves the answers ({@link SurveySyncLoader}, with the account, state and result url
 * the sync step or its retry puts in). Once saved the screen returns RESULT_OK with the survey id
 * and state, and opens the result page when there is one.</li>
 * <li>The walker's questions become pages; the walker's end (completed or disqualified) starts the
 * answers' sync through the screen's account step (step 0).</li>
 * <li>The pages' footer (SurveyHost.onRollupChanged) keeps the question's answers in the state and
 * moves on.</li>
 * </ul>
 */
public final class SurveyLoaderCallbacks implements LoaderCallbacks, FlowResolver.Callback, SurveyHost {

    private static final int LOADER_SURVEY = 0;
    private static final int LOADER_SURVEY_SYNC = 1;
    /** SurveyActivity's step that starts loader 1 with the request's arguments. */
    private static final int STEP_SYNC_ANSWERS = 0;
    /** SurveyActivity's page types: a question page, and the answered question with its results. */
    private static final int UI_TYPE_DEFAULT = 0;
    private static final int UI_TYPE_NO_QUESTION = 1;

    public final SurveyActivity activity;
    /** Set once the answer given on the card is saved for its results (see onSurveyLoaded). */
    private boolean cardAnswerSaved;

    public SurveyLoaderCallbacks(@NonNull SurveyActivity activity) {
        this.activity = activity;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Account account = AppHelpers.getParcelableCompat(args, IntentActions.EXTRA_ACCOUNT, Account.class);
        switch (id) {
            case LOADER_SURVEY:
                return new SurveyDetailLoader(activity, account, args.getLong(SurveyActivity.EXTRA_SURVEY_ID));
            case LOADER_SURVEY_SYNC:
                return new SurveySyncLoader(activity, account,
                        AppHelpers.getParcelableCompat(args, SurveyActivity.EXTRA_SURVEY_STATE, SurveyState.class),
                        args.getString(SurveyActivity.EXTRA_RESULT_URL));
            default:
                throw new IllegalArgumentException("Unknown loader id: " + id);
        }
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        Outcome outcome = (Outcome) data;
        switch (loader.getId()) {
            case LOADER_SURVEY:
                onSurveyLoaded(loader, outcome);
                break;
            case LOADER_SURVEY_SYNC:
                onAnswersSaved(loader, outcome);
                break;
            default:
                throw new IllegalArgumentException("Unknown loader id: " + loader.getId());
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }

    private void onSurveyLoaded(Loader loader, Outcome outcome) {
        SurveyActivity activity = this.activity;
        activity.showProgressOverlay(false);
        activity.setProgressVisible(true);
        SurveyResult result = outcome.getException() == null ? (SurveyResult) outcome.getValue() : null;
        if (result == null) {
            // A failed load (or a reply without a survey) offers the retry of loader 0.
            SurveyActivity.showErrorSnackbar(activity, loader, outcome);
            return;
        }
        activity.surveyContext = result;
        Survey survey = result.survey;
        FlowResolver flow = FlowResolver.from(survey, activity.surveyState);
        flow.callback = this;
        activity.networkClient = flow;
        if (activity.progressBar != null) {
            activity.progressBar.setMax(survey.getQuestions().size());
        }
        if (activity.surveyState.getPosition() == FlowResolver.NO_POSITION) {
            activity.uiType = UI_TYPE_DEFAULT;
            flow.moveFirst();
        } else if (activity.forceNextQuestion) {
            // A survey opened on a question answered elsewhere (the feed card) goes straight on
            // to the next one; the answered question stays shown when it can't go on.
            activity.forceNextQuestion = false;
            activity.uiType = UI_TYPE_DEFAULT;
            if (!flow.moveNext() && activity.currentPage == null) {
                flow.restorePosition();
            }
        } else if (activity.hasSurveyState && activity.uiType == UI_TYPE_NO_QUESTION && !cardAnswerSaved
                && answeredOnCard(survey, activity.surveyState)) {
            // The question answered on the card opens on its results: her answer is saved first
            // (the screen's step 0) and the survey loads again, so the results count it. A
            // required question left blank is not saved (FlowResolver.moveNext's rule).
            cardAnswerSaved = true;
            onResult(survey, null);
        } else {
            flow.restorePosition();
        }
    }

    /** Whether the card's question may go on as answered, as FlowResolver.moveNext decides. */
    private static boolean answeredOnCard(Survey survey, SurveyState state) {
        long questionId = state.getBranchIds().get(state.getPosition());
        QuestionState given = state.get(questionId);
        return given != null && (given.hasValues() || !survey.getQuestion(questionId).isRequired());
    }

    private void onAnswersSaved(Loader loader, Outcome outcome) {
        SurveyActivity activity = this.activity;
        activity.showProgressOverlay(false);
        activity.loading = false;
        setFooterEnabled(true);
        if (outcome.getException() != null) {
            SurveyActivity.showErrorSnackbar(activity, loader, outcome);
            return;
        }
        if (activity.currentPage == null) {
            // The card's answer, saved before any page showed: its results load now.
            activity.loadSurvey(true);
            return;
        }
        SurveyState state = ((SurveySyncLoader) loader).surveyState;
        activity.finishWithResult(Activity.RESULT_OK, state.getSurveyId(), state);
        String resultUrl = (String) outcome.getValue();
        if (!TextUtils.isEmpty(resultUrl)) {
            DeepLinkHandler handler = new DeepLinkHandler();
            handler.uri = Uri.parse(resultUrl);
            handler.setProviderData(activity);
            handler.setCustomTabConfig(activity.lifecycleObserver);
            Intent intent = handler.buildViewIntent(activity);
            if (intent != null) {
                activity.startActivity(intent);
            }
        }
        activity.finish();
    }

    private void setFooterEnabled(boolean enabled) {
        BaseQuestionController page = activity.currentPage;
        if (page != null) {
            FooterViewHolder footer = page.buttonHolder;
            if (footer != null) {
                footer.button.setEnabled(enabled);
            }
        }
    }

    /**
     * The walker reached a question: it is shown as a page of the screen's current type, with the
     * answers the state keeps for it.
     */
    @Override
    public void onQuestion(@NonNull Survey survey, @NonNull SurveyQuestion question) {
        SurveyState state = activity.surveyState;
        question.index = state.getPosition();
        SurveyAnswers answers = ChoiceValue.toAnswers(question, state.get(question.questionId));
        SurveyActivity.showQuestion(activity, question, answers, activity.uiType);
    }

    /**
     * The walker ended (the survey is completed, or the user is disqualified): the answers are
     * saved (the screen's step 0, behind the account check), and the url is the page shown
     * afterwards.
     */
    @Override
    public void onResult(@NonNull Survey survey, @Nullable String url) {
        SurveyActivity activity = this.activity;
        Bundle args = new Bundle(3);
        args.putParcelable(IntentActions.EXTRA_ACCOUNT, activity.getAccount());
        args.putParcelable(SurveyActivity.EXTRA_SURVEY_STATE, activity.surveyState);
        args.putString(SurveyActivity.EXTRA_RESULT_URL, url);
        setFooterEnabled(false);
        // As loadSurvey does: an account that already allows the sync goes on at once (AuthFlow
        // holds a request its account already satisfies until the next account change); any other
        // asks for the account first.
        if (activity.getUserProfile().syncable) {
            activity.sendToHandler(STEP_SYNC_ANSWERS, args);
        } else {
            activity.sendRequest(STEP_SYNC_ANSWERS, 0, args);
        }
    }

    /**
     * An option tapped on the page shown: the page's answers take it (its check boxes already
     * show it); the footer hands them on.
     */
    @Override
    public void onAnswerSelected(SurveyQuestion question, SurveyOption option) {
        BaseQuestionController page = activity.currentPage;
        SurveyAnswers answers = page != null ? page.answers : null;
        if (answers != null && answers.questionId == question.questionId) {
            answers.choose(question, option);
        }
    }

    @Override
    public void onReset() {
    }

    /**
     * The footer of a page: a question's answers go into the state (a changed answer drops the
     * path walked after it) and the walker moves on; the results page of an answered question
     * only moves on. A sync in progress ignores the footer.
     */
    @Override
    public void onRollupChanged(SurveyQuestion question, SurveyAnswers answers) {
        SurveyActivity activity = this.activity;
        FlowResolver flow = activity.networkClient;
        if (flow == null || activity.loading) {
            return;
        }
        if (activity.uiType != UI_TYPE_NO_QUESTION) {
            flow.setCurrentQuestionState(ChoiceValue.toQuestionState(answers));
        }
        activity.uiType = UI_TYPE_DEFAULT;
        flow.moveNext();
    }
}
