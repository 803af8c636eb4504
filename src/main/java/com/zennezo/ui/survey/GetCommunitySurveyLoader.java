/*
 * Resolves a community survey in two chained loads: GetCommunitySurveyLoader fetches a survey id
 * for a group category and pregnancy week, and its Helper, on a usable id, starts a
 * FirstQuestionTitleLoaderHelper that fetches the full survey through GetSurveyLoader and takes
 * the first question's text. Helper.load packs its arguments into a Bundle whose keys
 * onCreateLoader reads back, and it stores account and refresh so the second load can reuse them.
 * A subclass gets a CommunitySurvey through onSurveyLoaded only when both loads succeed and the
 * first question has non-empty text. An error in either load destroys that loader and no callback
 * follows.
 */
package com.zennezo.ui.survey;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zennezo.ZenneZoConfig;
import com.zennezo.net.commands.GetCommunitySurveyCommand;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.ui.LoaderUtils;
import com.zennezo.utils.AbstractExecutorAsyncLoader;
import com.zennezo.utils.BaseLoaderHelper;
import com.zennezo.utils.LoaderResponse;

import java.util.List;

/**
 * Loads the id of the community survey for the given group category and pregnancy week.
 */
public class GetCommunitySurveyLoader extends AbstractExecutorAsyncLoader<GetCommunitySurveyLoader.Response> {
    /**
     * Prefix for the Bundle keys below: EXTRA_GROUP_CATEGORY, for example, becomes the fully
     * qualified class name followed by ".GROUP_CATEGORY", which keeps these keys apart from other
     * classes' keys in a shared Bundle.
     */
    public static final String CLASS_NAME = GetCommunitySurveyLoader.class.getName();
    /**
     * Index of the question whose text FirstQuestionTitleLoaderHelper reports, which is the first
     * entry in the survey's question list.
     */
    public static final int FIRST_IND = 0;

    public static final String EXTRA_GROUP_CATEGORY = CLASS_NAME + ".GROUP_CATEGORY";
    public static final String EXTRA_PREGNANCY_WEEK = CLASS_NAME + ".PREGNANCY_WEEK";

    @NonNull
    public final Account account;
    public final String groupCategory;
    public final int pregnancyWeek;

    /**
     * groupCategory is passed to the command as is. When onCreateLoader supplies the arguments
     * from a Bundle, a missing category arrives as null and a missing week arrives as 0, which is
     * the default for Bundle.getInt.
     */
    public GetCommunitySurveyLoader(@NonNull Context context,
                                    @NonNull Account account,
                                    String groupCategory,
                                    int pregnancyWeek) {
        super(context);
        this.account = account;
        this.groupCategory = groupCategory;
        this.pregnancyWeek = pregnancyWeek;
        setPrettyErrorsEnabled(true);
    }

    @NonNull
    @Override
    public ServiceCommand onSubmitCommand(@NonNull Context context) {
        return new GetCommunitySurveyCommand(account, groupCategory, pregnancyWeek);
    }

    @NonNull
    @Override
    public LoaderResponse<GetCommunitySurveyLoader.Response> onSuccess(@NonNull Bundle data) {
        long surveyId = data.getLong(GetCommunitySurveyCommand.EXTRA_SURVEY_ID);
        return new LoaderResponse<>(new GetCommunitySurveyLoader.Response(surveyId));
    }

    public static class Response {
        public final long surveyId;

        public Response(long surveyId) {
            this.surveyId = surveyId;
        }

        public long getSurveyId() {
            return surveyId;
        }
    }

    /**
     * Runs the id load and then the title load, and subclasses implement onSurveyLoaded. Call load
     * before anything else, because loadFirstQuestionTitle reuses the account and refresh flag
     * that load stores.
     */
    public abstract static class Helper extends BaseLoaderHelper {
        /**
         * Set by the last load call and passed unchanged to the follow-up title load, together
         * with account.
         */
        public boolean refresh;
        @Nullable
        public Account account;
        /**
         * Loader id for the second load, the title load. It must differ from loaderId, because
         * each callbacks object acts only on its own id.
         */
        public final int titleLoaderId;

        public Helper(@NonNull Context context,
                      @NonNull LoaderManager loaderManager,
                      int loaderId,
                      int titleLoaderId) {
            super(context, loaderManager, loaderId);
            this.titleLoaderId = titleLoaderId;
        }


        abstract public void onSurveyLoaded(@Nullable CommunitySurvey loaderData);

        /**
         * Stores account and refresh before delegating, so the title load started later sees the
         * same values. The Bundle is sized 3 to match the three entries written.
         */
        public void load(@Nullable Account account, @NonNull String groupCategory, int pregnancyWeek, boolean refresh) {
            this.account = account;
            this.refresh = refresh;
            Bundle bundle = new Bundle(3);
            bundle.putParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT, account);
            bundle.putString(EXTRA_GROUP_CATEGORY, groupCategory);
            bundle.putInt(EXTRA_PREGNANCY_WEEK, pregnancyWeek);
            super.load(bundle, refresh);
        }

        /**
         * Creates a new FirstQuestionTitleLoaderHelper on titleLoaderId for each call and forwards
         * its result as a CommunitySurvey. An empty title is dropped, so onSurveyLoaded is not
         * called for it.
         */
        public final void loadFirstQuestionTitle(long surveyId) {
            FirstQuestionTitleLoaderHelper loader = new FirstQuestionTitleLoaderHelper(getContext(), getLoaderManager(), titleLoaderId) {
                @Override
                public void onSurveyFirstQuestionTitle(@NonNull Survey survey, @Nullable String loaderData) {
                    if (!TextUtils.isEmpty(loaderData)) {
                        Helper.this.onSurveyLoaded(new CommunitySurvey(survey, loaderData));
                    }
                }
            };
            loader.load(account, surveyId, refresh);
        }

        @Override
        public LoaderManager.LoaderCallbacks<?> onCreateLoaderCallback() {
            return loaderCallbacks;
        }

        public final LoaderManager.LoaderCallbacks<LoaderResponse<Response>> loaderCallbacks =
                new LoaderManager.LoaderCallbacks<LoaderResponse<Response>>() {

                    @Override
                    public void onLoadFinished(Loader<LoaderResponse<Response>> loader, LoaderResponse<Response> data) {
                        // Results for any other loader id are ignored.
                        if (loader.getId() == getLoaderId()) {
                            if (data.getException() != null) {
                                // On failure the loader is destroyed and nothing is reported, so
                                // onSurveyLoaded is never reached for this request.
                                LoaderUtils.destroyLoader(Helper.this.getLoaderManager(), loader.getId());
                            } else {
                                Response response = data.getData();
                                if (response != null) {
                                    long surveyId = response.getSurveyId();
                                    // Only a real id starts the second load. A response carrying
                                    // CommunitySurvey.NO_ID, or a null response, ends the chain
                                    // without a callback.
                                    if (surveyId != CommunitySurvey.NO_ID) {
                                        loadFirstQuestionTitle(surveyId);
                                    }
                                }

                            }
                        }
                    }

                    @Override
                    public void onLoaderReset(@NonNull Loader<LoaderResponse<Response>> loader) {
                        //empty
                    }

                    @Override
                    public Loader<LoaderResponse<Response>> onCreateLoader(int id, Bundle args) {
                        // Returns null when the id is not this helper's or when no arguments were
                        // given.
                        Loader<LoaderResponse<Response>> loader = null;
                        if (id == Helper.this.getLoaderId()) {
                            if (args != null) {
                                // Reads back exactly the keys that Helper.load wrote, so the two
                                // methods must change together.
                                Account account = args.getParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT);
                                String groupCategory = args.getString(GetCommunitySurveyLoader.EXTRA_GROUP_CATEGORY);
                                int pregnancyWeek = args.getInt(GetCommunitySurveyLoader.EXTRA_PREGNANCY_WEEK);
                                loader = new GetCommunitySurveyLoader(getContext(), account, groupCategory, pregnancyWeek);
                            }
                        }
                        return loader;
                    }
                };
    }

    /**
     * Loads a survey by id through GetSurveyLoader and reports its first question's text to
     * onSurveyFirstQuestionTitle. The callback fires only when the survey has at least one
     * question and that question's text is non-empty.
     */
    public abstract static class FirstQuestionTitleLoaderHelper extends BaseLoaderHelper {

        /**
         * Bundle key for the survey id, built on the outer class's CLASS_NAME prefix.
         */
        public static final String EXTRA_SURVEY_ID = CLASS_NAME + ".SURVEY_ID";

        public FirstQuestionTitleLoaderHelper(@NonNull Context context,
                                              @NonNull LoaderManager loaderManager,
                                              int loaderId) {
            super(context, loaderManager, loaderId);
        }


        abstract public void onSurveyFirstQuestionTitle(@NonNull Survey loaderData, @Nullable String firstQuestionTitle);

        /**
         * Packs the account and survey id, the two values onCreateLoader reads, and then delegates
         * to BaseLoaderHelper with the refresh flag.
         */
        public void load(@Nullable Account account, long surveyId, boolean refresh) {
            Bundle bundle = new Bundle(2);
            bundle.putParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT, account);
            bundle.putLong(EXTRA_SURVEY_ID, surveyId);
            super.load(bundle, refresh);
        }

        @Override
        public LoaderManager.LoaderCallbacks<?> onCreateLoaderCallback() {
            return loaderCallbacks;
        }

        public final LoaderManager.LoaderCallbacks<LoaderResponse<GetSurveyLoader.Response>> loaderCallbacks =
                new LoaderManager.LoaderCallbacks<LoaderResponse<GetSurveyLoader.Response>>() {

                    @Override
                    public void onLoadFinished(Loader<LoaderResponse<GetSurveyLoader.Response>> loader, LoaderResponse<GetSurveyLoader.Response> data) {
                        if (loader.getId() == FirstQuestionTitleLoaderHelper.this.getLoaderId()) {
                            if (data.getException() != null) {
                                LoaderUtils.destroyLoader(FirstQuestionTitleLoaderHelper.this.getLoaderManager(), loader.getId());
                            } else {
                                GetSurveyLoader.Response response = data.getData();
                                // A null response means GetSurveyLoader found no survey or no
                                // rollups, so nothing is reported.
                                if (response != null) {
                                    Survey survey = response.getSurvey();
                                    String title = null;
                                    List<SurveyQuestion> questions = survey.getQuestions();
                                    // For example, a survey whose first question text is "How do
                                    // you feel?" reports that string. An empty question list, or a
                                    // blank first text, reports nothing.
                                    if(!questions.isEmpty()) {
                                        CharSequence qtitle = questions.get(FIRST_IND).text;
                                        if (!TextUtils.isEmpty(qtitle)) {
                                            title = String.valueOf(qtitle);
                                            FirstQuestionTitleLoaderHelper.this.onSurveyFirstQuestionTitle(survey, title);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onLoaderReset(@NonNull Loader<LoaderResponse<GetSurveyLoader.Response>> loader) {
                        //empty
                    }

                    @Override
                    public Loader<LoaderResponse<GetSurveyLoader.Response>> onCreateLoader(int id, Bundle args) {
                        Loader<LoaderResponse<GetSurveyLoader.Response>> loader = null;
                        if (id == FirstQuestionTitleLoaderHelper.this.getLoaderId()) {
                            // args is read without a null check, so this loader id must be started
                            // through load, which always supplies a Bundle.
                            Account account = args.getParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT);
                            long surveyId = args.getLong(EXTRA_SURVEY_ID);
                            loader = new GetSurveyLoader(getContext(), account, surveyId);
                        }
                        return loader;
                    }
                };

    }

}
