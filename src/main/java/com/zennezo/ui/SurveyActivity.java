/*
 * Hosts one survey. onCreate reads the survey id and state from the intent, or from saved state
 * after recreation, and starts the survey load. When the user profile is syncable, the load starts
 * at once on loader 0. Otherwise it goes through sendRequest, and the step returns through
 * onAuthResultReceived, the pausable handler and onStepResult. onStepResult then starts loader 0
 * or restarts the answers' sync on loader 1. The up button, the quit dialog's quit button and a
 * refused move back all set a RESULT_CANCELED result with the survey id and state, taken from
 * networkClient when it is set.
 */
package com.zennezo.ui;

import app.dialog.ClickActionDispatcher;
import androidx.core.app.NavUtils;
import app.ui.bridge.DispatchingCallback;
import app.community2.TransientBarDismissListener;
import compat.ParcelableCompat;
import app.consent.ConsentDataHelper;
import app.dialog2.BaseDialogFragment;
import app.dialog2.ResultCallback;
import app.util.AbstractEncoder;
import app.consent.util.IntentActions;
import app.forms.SwitchComparator;
import loader2.LoaderManager;
import loader2.LoaderManager2;
import app.log.CrashLog;
import app.feed.ui.StatusViews;
import builder.UiBuilder;
import android.util.Pair;
import com.zennezo.utils.spans.WebUrlClickableSpan;
import app.taskloader.Loader;
import app.tracking4.SurveyStartEvent;
import app.tracking4.TrackingHelper;
import app.feed.ui.ViewPair;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.zennezo.R;
import com.zennezo.ui.feeding.LifecycleBinding;
import com.zennezo.ui.feeding.MiniTimerView;
import com.zennezo.ui.fragment.CollapsingToolbarTinter;
import com.zennezo.ui.survey.BaseQuestionController;
import com.zennezo.ui.survey.QuestionUiBuilder2;
import com.zennezo.ui.survey.QuestionUiBuilder;
import com.zennezo.ui.survey.FooterViewHolder;
import com.zennezo.ui.survey.Rollups;
import com.zennezo.ui.survey.InstantAnswersUiBuilder2;
import com.zennezo.ui.survey.InstantAnswersUiBuilder;
import com.zennezo.ui.survey.Survey;
import com.zennezo.ui.survey.SurveyAnswers;
import com.zennezo.ui.survey.SurveyResult;
import com.zennezo.ui.survey.FlowResolver;
import com.zennezo.ui.survey.SurveyQuestion;
import com.zennezo.ui.survey.SurveyState;
import com.zennezo.ui.survey.SurveySyncLoader;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.CustomTabsLifecycleObserver;
import com.zennezo.utils.Outcome;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.LinkedList;
import com.zennezo.utils.network.NetworkUtils;

public class SurveyActivity extends BaseAccountActivity implements ResultCallback, SurveyScreenCallbacks {
    /**
     * Every key carries the class name as a prefix, so it cannot clash with other extras in the
     * same bundle; the same keys serve the intent, the saved instance state and the result intent.
     */
    public static final String FRAGMENT_CLOSE_WARNING_TAG = SurveyActivity.class.getName() + ".FRAGMENT_CLOSE_WARNING";
    public static final String EXTRA_SURVEY_ID = SurveyActivity.class.getName() + ".SURVEY_ID";
    public static final String EXTRA_SURVEY_STATE = SurveyActivity.class.getName() + ".SURVEY_STATE";
    public static final String EXTRA_FORCE = SurveyActivity.class.getName() + ".FORCE";
    public static final String EXTRA_RESULT_URL = SurveyActivity.class.getName() + ".RESULT_URL";
    public static final String EXTRA_BUILDER_STATE = SurveyActivity.class.getName() + ".BUILDER_STATE";
    public static final String EXTRA_UI_TYPE = SurveyActivity.class.getName() + ".UI_TYPE";
    public static final String EXTRA_WAS_STARTED_OUTSIDE = SurveyActivity.class.getName() + ".WAS_STARTED_OUTSIDE";
    public static final String EXTRA_SHOW_PRIVACY_POLICY = SurveyActivity.class.getName() + ".SHOW_PRIVACY_POLICY";
    public static final String EXTRA_FORCE_NEXT_QUESTION = SurveyActivity.class.getName() + ".FORCE_NEXT_QUESTION";
    public static final String EXTRA_ALLOW_SCREEN_TRACKING = SurveyActivity.class.getName() + ".ALLOW_SCREEN_TRACKING";
    public static final String EXTRA_SURVEY_TYPE = SurveyActivity.class.getName() + ".SURVEY_TYPE";
    /** The screen visible before survey page. */
    public static final String EXTRA_PREVIOUS_SCREEN = SurveyActivity.class.getName() + ".PREVIOUS_SCREEN";

    /**
     * Loader ids. showErrorSnackbar chooses its retry action by these ids, and onCreate looks up
     * loader 1 to resume a sync that was running before recreation.
     */
    private static final int LOADER_SURVEY = 0;
    private static final int LOADER_SURVEY_SYNC = 1;

    /**
     * Step codes that onStepResult switches on, after they are posted through sendToHandler.
     */
    private static final int STEP_SYNC_ANSWERS = 0;
    private static final int STEP_SYNC_SUCCESS = 1;

    /**
     * Values of uiType. onCreate sets UI_TYPE_NO_QUESTION when the intent supplied a state.
     * moveToPreviousQuestion then re-shows the question at the current position instead of the one
     * before it, and switches back to UI_TYPE_DEFAULT.
     */
    private static final int UI_TYPE_DEFAULT = 0;
    private static final int UI_TYPE_NO_QUESTION = 1;

    /**
     * All exit paths report this code, so the caller always receives RESULT_CANCELED together with
     * the survey id and state in the result bundle.
     */
    private static final int RESULT_CODE_RETURN = RESULT_CANCELED;

    /**
     * Comparator that setTextWithLinks uses to order the recorded marker positions before it
     * deletes them.
     */
    public static final SwitchComparator SPAN_ORDER = new SwitchComparator(25);

    public AppBarLayout appBarLayout;
    public ProgressBar progressBar;
    public View loadingOverlay;
    public ConstraintLayout rootLayout;
    public TextView hintView;
    public LottieAnimationView animationView;
    /**
     * Controller of the question on screen. showQuestion resets the old one before replacing it,
     * and onSaveInstanceState saves its state under EXTRA_BUILDER_STATE.
     */
    public BaseQuestionController currentPage;
    /**
     * Page state restored from a saved instance. showQuestion hands it to the next page it builds
     * and then clears it, so it is applied at most once.
     */
    public Bundle savedPageState;
    public SurveyState surveyState;
    public SurveyResult surveyContext;
    /**
     * When non-null, every exit path takes the survey state and id from this object instead of
     * from the activity's own field and the intent extra.
     */
    public FlowResolver networkClient;
    public int uiType;
    public CustomTabsLifecycleObserver lifecycleObserver;
    /**
     * True only when the intent supplied a state whose position is set (not -1). It is saved under
     * EXTRA_WAS_STARTED_OUTSIDE and limits how far moveToPreviousQuestion may go back.
     */
    public boolean hasSurveyState;
    public CollapsingToolbarTinter appBarOffsetHelper;
    /**
     * Counts overlapping requests for the loading overlay, so the overlay hides only when the last
     * one ends.
     */
    public int loadingCount;
    public CustomSnackbar snackbar;
    /**
     * Set when a sync starts. While it is true, showQuestion disables the new page's footer
     * button.
     */
    public boolean loading;
    public SurveyStartEvent startEvent;
    public String referrerScreen;
    public ActivityMessageHandler handler;
    /**
     * This default applies only until onCreate runs. onCreate overwrites it with the intent extra,
     * and that read falls back to false when the extra is absent.
     */
    public boolean showPrivacyPolicy = true;
    public boolean forceNextQuestion = false;
    /**
     * Stays -1 when the intent has no type. The value 1 selects the success animation and, on a
     * fresh start with a state, turns on forceNextQuestion.
     */
    public int surveyType = -1;

    /**
     * Set as the delegate of each page controller in showQuestion.
     */
    public final DispatchingCallback dispatchingCallback = new DispatchingCallback(this, 22);
    public final androidx.appcompat.view.menu.n_2 menuCallback = new androidx.appcompat.view.menu.n_2((Object) this, 18);
    public final SurveyLoaderCallbacks surveyCallbacks =
            new SurveyLoaderCallbacks(this);
    /**
     * Points to the same instance as surveyCallbacks, so a single callbacks object serves both
     * loader ids.
     */
    public final SurveyLoaderCallbacks syncCallbacks =
            surveyCallbacks;

    public SurveyActivity() {
        super();
    }

    /**
     * The quit warning (dialog type 15) reports its "continue" button here (DialogBase's negative
     * button): the survey goes on.
     */
    @Override
    public final void onResultReceived(int type, Bundle result) {
        onStepNoOp(type, result);
    }

    /**
     * The quit warning's "quit" button (DialogBase's positive button) leaves the survey.
     */
    @Override
    public final void onResultCancelled(int type, Bundle result) {
        onSurveyExit(type, result);
    }

    /**
     * A step asked for through sendRequest ends here once the account allows it (AuthFlow's request
     * code is the step: the answers' sync or the survey load).
     */
    @Override
    public final void onAuthResultReceived(int requestCode, Bundle result) {
        // Posted through the handler, which holds it until the screen can start loaders again.
        sendToHandler(requestCode, result);
    }

    /**
     * The handler (ActivityMessageHandler kind 0) delivers a posted step once the screen is
     * resumed: the step's result.
     */
    @Override
    public final void onMessage(int messageId, Bundle data) {
        onStepResult(messageId, data);
    }

    public static void showErrorSnackbar(SurveyActivity activity, Loader loader, Outcome result) {
        int statusCode = result.getCode();
        // Only recoverable network errors get a retry action. A 400 status gets no action;
        // refresh() is called on the outcome instead, and the snackbar still shows its message.
        boolean recoverable = NetworkUtils.isNetworkRecoverableError(statusCode);
        View.OnClickListener action = null;
        if (recoverable) {
            int id = loader.getId();
            if (id != LOADER_SURVEY) {
                if (id == LOADER_SURVEY_SYNC) {
                    // A failed sync is retried with the account, the state and the result URL that
                    // the failed loader carried; the bundle is sized for these three entries.
                    SurveySyncLoader syncLoader = (SurveySyncLoader) loader;
                    Bundle args = new Bundle(3);
                    args.putParcelable(IntentActions.EXTRA_ACCOUNT, syncLoader.account);
                    args.putParcelable(EXTRA_SURVEY_STATE, syncLoader.surveyState);
                    args.putString(EXTRA_RESULT_URL, syncLoader.resultUrl);
                    action = new ViewActionListener2(activity, args, 0);
                }
            } else {
                action = new ClickActionDispatcher(activity, 7);
            }
        } else if (statusCode == 400) {
            result.refresh();
        }
        String message = result.getMessage();
        BaseTransientBottomBar currentSnackbar = activity.snackbar;
        // Dismisses any snackbar still shown or queued before the new one is created, so only one
        // is on screen and the field always points to the latest one.
        if (currentSnackbar != null && currentSnackbar.isShownOrQueued()) {
            currentSnackbar.dismiss();
        }
        CustomSnackbar newSnackbar;
        if (action != null) {
            newSnackbar = StatusViews.createActionSnackbar(activity.rootLayout, message, 0, 1, 2132019055, action);
        } else {
            newSnackbar = StatusViews.createSnackbar(activity.rootLayout, message, 0, 1);
        }
        // The dismiss listener and the stored reference let onDestroy dismiss a snackbar that is
        // still visible.
        newSnackbar.addCallback(new TransientBarDismissListener(activity, 1));
        activity.snackbar = newSnackbar;
        newSnackbar.show();
    }

    public static Intent createIntent(Context context, long surveyId, int surveyType, SurveyState surveyState,
            String referrer, boolean showPrivacyPolicy, boolean allowScreenTracking, String previousScreen) {
        Intent intent = new Intent(context, SurveyActivity.class);
        Bundle args = new Bundle();
        args.putLong(EXTRA_SURVEY_ID, surveyId);
        // The state is stored with the nested helper, and onCreate reads it back with
        // getParcelableNested. A null state is allowed and leads to a fresh SurveyState in
        // onCreate.
        CommonUtils.putParcelableNested(args, EXTRA_SURVEY_STATE, surveyState);
        args.putBoolean(EXTRA_SHOW_PRIVACY_POLICY, showPrivacyPolicy);
        args.putBoolean(EXTRA_ALLOW_SCREEN_TRACKING, allowScreenTracking);
        args.putInt(EXTRA_SURVEY_TYPE, surveyType);
        args.putString(EXTRA_PREVIOUS_SCREEN, previousScreen);
        args.putString(IntentActions.EXTRA_REFERRER, referrer);
        intent.putExtras(args);
        return intent;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extract arguments
        Intent intent = getIntent();
        // -1 is the marker for a missing survey id. Without an id nothing can be loaded, so the
        // activity closes before any view is set up.
        long surveyId = intent.getLongExtra(EXTRA_SURVEY_ID, -1L);
        if (surveyId == -1L) {
            Log.e("com.zennezo.ui.SurveyActivity", "Survey arguments are missing");
            finish();
            return;
        }

        surveyType = intent.getIntExtra(EXTRA_SURVEY_TYPE, -1);
        showPrivacyPolicy = intent.getBooleanExtra(EXTRA_SHOW_PRIVACY_POLICY, false);

        String referrerScreen = intent.getStringExtra(IntentActions.EXTRA_REFERRER);
        // When the caller gives no referrer, the current section name is used, so tracking always
        // has a referrer.
        if (TextUtils.isEmpty(referrerScreen)) {
            referrerScreen = TrackingHelper.getSectionName(this);
        }
        this.referrerScreen = referrerScreen;

        lifecycleObserver = new CustomTabsLifecycleObserver(this);

        // UI
        setContentView(R.layout.ac_survey);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        //Initialise toolbar
        CollapsingToolbarLayout collapsingToolbar = findViewById(R.id.toolbar_container);
        appBarOffsetHelper = CollapsingToolbarTinter.attachWithDefaultColors(this, collapsingToolbar, toolbar);

        //Initialise appbar offset listener
        appBarLayout = findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(appBarOffsetHelper);

        rootLayout = findViewById(R.id.survey_layout);
        progressBar = findViewById(android.R.id.progress);
        loadingOverlay = findViewById(R.id.loading_overlay);
        hintView = findViewById(R.id.hint);
        animationView = findViewById(R.id.animation_view);

        // Get state
        SurveyState surveyState;
        // Fresh start: a state from the intent switches to UI_TYPE_NO_QUESTION. For example, an
        // intent state at position 3 gives hasSurveyState true, and with surveyType 1 also
        // forceNextQuestion true. An intent state at position -1 keeps UI_TYPE_NO_QUESTION but
        // gives hasSurveyState false.
        if (savedInstanceState == null) {
            uiType = UI_TYPE_NO_QUESTION;
            surveyState = (SurveyState) CommonUtils.getParcelableNested(intent.getExtras(),
                    EXTRA_SURVEY_STATE,
                    SurveyState.class);
            hasSurveyState = (surveyState != null && surveyState.position != -1);
            forceNextQuestion = (surveyType == 1) && hasSurveyState;
        } else {
            // Recreation: each value is read back from the keys that onSaveInstanceState wrote.
            // The state was stored there with plain putParcelable, so it is not read with the
            // nested helper.
            this.savedPageState = savedInstanceState.getBundle(EXTRA_BUILDER_STATE);
            surveyState = (SurveyState) ParcelableCompat.getParcelable(savedInstanceState,
                    EXTRA_SURVEY_STATE,
                    SurveyState.class);
            uiType = savedInstanceState.getInt(EXTRA_UI_TYPE);
            hasSurveyState = savedInstanceState.getBoolean(EXTRA_WAS_STARTED_OUTSIDE);
            forceNextQuestion = savedInstanceState.getBoolean(EXTRA_FORCE_NEXT_QUESTION);
        }
        // No state from either source, so the survey starts from a new state for this id in the
        // default UI.
        if (surveyState == null) {
            surveyState = new SurveyState(surveyId);
            uiType = UI_TYPE_DEFAULT;
        }
        this.surveyState = surveyState;

        // Created before loadSurvey. sendToHandler drops any step it is given while the handler is
        // null.
        handler = new ActivityMessageHandler(this, 0);

        loadSurvey(false);

        // Resume sync, if exists
        LoaderManager2 loaderManager = LoaderManager.getInstance(this);
        // A sync loader that still exists after recreation means a sync was running. The overlay
        // and the loading flag are set again, and syncCallbacks is attached to that loader.
        Loader loader = loaderManager.getLoader(LOADER_SURVEY_SYNC);
        if (loader != null) {
            showProgressOverlay(true);
            loading = true;
            loaderManager.initLoader(LOADER_SURVEY_SYNC, Bundle.EMPTY, syncCallbacks);
        }

        updateAnimation();

        ConsentDataHelper consentDataHelper = new ConsentDataHelper(this, 9);
        consentDataHelper.callbacks = new MiniTimerView((ViewGroup) findViewById(R.id.bottom_nav_view), null, true);
        getLifecycle().addObserver((LifecycleBinding) consentDataHelper.observer);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // The offset listener and the snackbar both hold on to this activity's views, and the
        // handler is released so no step is delivered after destruction.
        if (appBarLayout != null) {
            appBarLayout.removeOnOffsetChangedListener(appBarOffsetHelper);
        }
        if (handler != null) {
            handler.release();
        }
        BaseTransientBottomBar


                snackbar = this.snackbar;
        if (snackbar != null && snackbar.isShownOrQueued()) {
            snackbar.dismiss();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Go to home screen
            SurveyState surveyState = this.surveyState;
            // Once the user has moved past the first question (position > 0), the up button asks
            // for confirmation instead of leaving. The tag check stops a second dialog from
            // opening while one is already shown.
            if (surveyState != null && surveyState.position > 0) {
                FragmentManager fm = getSupportFragmentManager();
                if (fm.findFragmentByTag(FRAGMENT_CLOSE_WARNING_TAG) == null) {
                    Bundle args = new Bundle();
                    args.putInt(BaseDialogFragment.DIALOG_TYPE_KEY, 15);
                    args.putCharSequence(BaseDialogFragment.DESCRIPTION_KEY, getString(R.string.survey_quit_explanation));
                    args.putString(BaseDialogFragment.LEFT_BUTTON_ACTION_KEY, getString(R.string.survey_quit));
                    args.putString(BaseDialogFragment.RIGHT_BUTTON_ACTION_KEY, getString(R.string.survey_continue));
                    BaseDialogFragment fragment = new BaseDialogFragment();
                    fragment.setArguments(args);
                    fragment.show(fm, FRAGMENT_CLOSE_WARNING_TAG);
                }
            } else {
                long surveyId;
                FlowResolver helper = networkClient;
                if (helper != null) {
                    // This overwrites the local state with the resolver's state, so the result
                    // reports the state the resolver currently holds.
                    surveyState = helper.surveyState;
                    surveyId = surveyState.surveyId;
                } else {
                    Intent intent = getIntent();
                    surveyId = intent.getLongExtra(EXTRA_SURVEY_ID, -1L);
                }
                finishWithResult(RESULT_CODE_RETURN, surveyId, surveyState);
                Intent homeIntent = NavUtils.getParentActivityIntent(this);
                // Goes to the declared parent activity, or to StartupActivity when none is
                // declared.
                startActivity(homeIntent != null ? homeIntent : new Intent(this, StartupActivity.class));
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResumeFragments() {
        super.onResumeFragments();
        PausableHandler handler = this.handler;
        if (handler != null) {
            // Steps posted while the screen was not resumed are delivered from this point on.
            handler.resume();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        BaseQuestionController fragment = this.currentPage;
        if (fragment != null) {
            // Each value written here is read back by the savedInstanceState branch of onCreate
            // under the same key.
            Bundle state = fragment.saveState();
            outState.putBundle(EXTRA_BUILDER_STATE, state);
        }
        outState.putParcelable(EXTRA_SURVEY_STATE, surveyState);
        outState.putInt(EXTRA_UI_TYPE, uiType);
        outState.putBoolean(EXTRA_WAS_STARTED_OUTSIDE, hasSurveyState);
        outState.putBoolean(EXTRA_FORCE_NEXT_QUESTION, forceNextQuestion);
    }


    /**
     * Does nothing when there is no state. When force is true, restartLoader replaces any earlier
     * load for loader 0; otherwise initLoader is used.
     */
    public final void loadSurvey(boolean force) {
        SurveyState surveyState = this.surveyState;
        if (surveyState != null) {
            Bundle args = new Bundle(2);
            args.putLong(EXTRA_SURVEY_ID, surveyState.surveyId);
            args.putParcelable(IntentActions.EXTRA_ACCOUNT, getAccount());
            if (getUserProfile().syncable) {
                // The progress bar is hidden and the overlay raised; each raise adds one to
                // loadingCount.
                setProgressVisible(false);
                showProgressOverlay(true);
                LoaderManager2 loaderManager = LoaderManager.getInstance(this);
                SurveyLoaderCallbacks callbacks = surveyCallbacks;
                if (force) {
                    loaderManager.restartLoader(LOADER_SURVEY, args, callbacks);
                    return;
                }
                loaderManager.initLoader(LOADER_SURVEY, args, callbacks);
                return;
            }
            // For a profile that is not syncable, the force flag travels in the bundle. The
            // STEP_SYNC_SUCCESS branch of onStepResult reads it back and starts loader 0 the same
            // way.
            args.putBoolean(EXTRA_FORCE, force);
            sendRequest(STEP_SYNC_SUCCESS, STEP_SYNC_ANSWERS, args);
        }
    }

    public final void updateAnimation() {
        if (surveyType == 1) {
            animationView.setAnimation(R.raw.success_feedback);
        } else {
            animationView.setAnimation(R.raw.bubble_message);
        }

    }

    /**
     * Only sets the result; it does not finish the activity. Callers call finish() themselves, and
     * moveToPreviousQuestion leaves the activity open.
     */
    public final void finishWithResult(int resultCode, long surveyId, SurveyState surveyState) {
        Intent result = new Intent();
        Bundle data = new Bundle(2);
        data.putLong(EXTRA_SURVEY_ID, surveyId);
        CommonUtils.putParcelableNested(data, EXTRA_SURVEY_STATE, surveyState);
        result.putExtras(data);
        setResult(resultCode, result);
    }

    /**
     * Calls that show and hide the overlay must be paired. For example, two shows and then one
     * hide leave loadingCount at 1 with the overlay visible; the second hide brings it to 0 and
     * hides it. Extra hides are clamped at 0. Nothing is counted while the overlay view is
     * missing.
     */
    public final void showProgressOverlay(boolean show) {
        View loadingOverlay = this.loadingOverlay;
        if (loadingOverlay != null) {
            if (show) {
                ++loadingCount;
                loadingOverlay.setVisibility(View.VISIBLE);
            } else {
                if (--loadingCount <= 0) {
                    loadingCount = 0;
                    loadingOverlay.setVisibility(View.INVISIBLE);
                }
            }
        }
    }



    @Override
    public final void onStepResult(int step, Bundle result) {
        switch (step) {
            // Restarts the sync with the posted bundle as its arguments, so a sync that ran
            // earlier is replaced instead of reused.
            case STEP_SYNC_ANSWERS:
                showProgressOverlay(true);
                loading = true;
                LoaderManager2 loaderManager = LoaderManager.getInstance(this);
                loaderManager.restartLoader(
                        LOADER_SURVEY_SYNC,
                        result,
                        syncCallbacks);
                break;
            case STEP_SYNC_SUCCESS:
                // Mirrors the syncable branch of loadSurvey, with the posted bundle used as the
                // loader arguments.
                boolean forceLoad = result.getBoolean(EXTRA_FORCE);
                setProgressVisible(false);
                showProgressOverlay(true);
                LoaderManager2 lm = LoaderManager.getInstance(this);
                SurveyLoaderCallbacks callbacks = surveyCallbacks;
                if (forceLoad) {
                    lm.restartLoader(LOADER_SURVEY, result, callbacks);
                } else {
                    lm.initLoader(LOADER_SURVEY, result, callbacks);
                }
                break;
        }
    }

    public static void showQuestion(SurveyActivity activity,
                                    SurveyQuestion question,
                                    SurveyAnswers answers, int uiType) {
        // The progress bar counts from 1. For example, question index 2 sets progress 3. A null
        // question sets 0.
        int visualPosition = 0;

        if (question != null) {
            visualPosition = question.index + 1;
        }
        ProgressBar progressBar = activity.progressBar;
        if (progressBar != null) {
            progressBar.setProgress(visualPosition);
        }

        BaseQuestionController lastPage = activity.currentPage;
        if (lastPage != null) {
            // The old page is reset before the new controller is attached to the same root layout.
            lastPage.reset();
        }

        activity.uiType = uiType;

        BaseQuestionController fragment = AbstractEncoder.createSurveyFragment(uiType);
        activity.currentPage = fragment;
        fragment.attach(activity.rootLayout);

        Bundle savedPageState = activity.savedPageState;
        if (savedPageState != null) {
            fragment.savedState = savedPageState;
            activity.savedPageState = null;
        }

        fragment.setDelegate(activity.dispatchingCallback);

        UiBuilder page = fragment;
        page.question = question;
        page.answers = answers;

        // surveyContext must already be set when this runs, because its rollups and survey are
        // read here without a null check.
        SurveyResult surveyContext = activity.surveyContext;
        Rollups progressCache = surveyContext.result;
        Survey survey = surveyContext.survey;

        // Pages of either builder kind also receive the survey and its rollups before refresh()
        // draws them.
        if (page instanceof QuestionUiBuilder) {
            QuestionUiBuilder2 choiceController = (QuestionUiBuilder2) page;
            choiceController.survey = survey;
            choiceController.progressCache = progressCache;
        }
        if (page instanceof InstantAnswersUiBuilder) {
            ((InstantAnswersUiBuilder2) page).setRollups(survey, progressCache);
        }
        page.refresh();

        if (activity.loading) {
            BaseQuestionController pageController = activity.currentPage;
            if (pageController != null) {
                FooterViewHolder footerHolder = pageController.buttonHolder;
                if (footerHolder != null) {
                    footerHolder.button.setEnabled(false);
                }
            }
        }

        // The privacy hint appears only on the first question (position 0), in the default UI, and
        // only when the intent asked for it. In every other case the hint is hidden.
        boolean hint = false;
        SurveyState state = activity.surveyState;
        if (activity.showPrivacyPolicy
                && (state != null)
                && (state.position == 0)
                && (uiType == UI_TYPE_DEFAULT)) {
            hint = true;
        }
        if (hint) {
            activity.hintView.setVisibility(View.VISIBLE);
            // No action name is passed, so any #action_name# placeholder in the hint string stays
            // as it is.
            setTextWithLinks(activity.hintView,
                    null,
                    activity.getResources().getString(R.string.survey_privacy_policy_hint),
                    activity.referrerScreen,
                    "Poll_details",
                    null);
        } else {
            activity.hintView.setVisibility(View.GONE);
        }
    }


    @Override
    public final void onStepNoOp(int stepId, Bundle args) {
    }

    @Override
    public final String getScreenName() {
        return "Poll_details";
    }

    @Override
    public final String getScreenCategory() {
        return "-";
    }

    @Override
    public final void trackScreenView() {
        getTracker().trackScreenView(this,
                "Poll_details",
                referrerScreen,
                null);
    }

    @Override
    public final void trackScreenHidden() {
        setScreenTracked(false);
    }

    @Override
    public final String getScreenReferrer() {
        return referrerScreen;
    }

    @Override
    public final boolean isScreenTrackingAllowed() {
        // When the extra is absent, tracking is allowed; createIntent always writes the extra.
        return getIntent().getBooleanExtra(EXTRA_ALLOW_SCREEN_TRACKING, true);
    }

    public final void setProgressVisible(boolean visible) {
        ProgressBar progressBar = this.progressBar;
        if (progressBar != null) {
            progressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Nullable
    @Override
    public final String getSubtitle() {
        return null;
    }

    @Override
    public final void sendToHandler(int what, Bundle args) {
        // The handler is null only before onCreate creates it, or when onCreate returned early for
        // a missing id. In that case the step is dropped.
        Handler handler = this.handler;
        if (handler != null) {
            handler.obtainMessage(what, args).sendToTarget();
        }
    }

    @Override
    public final void onSurveyExit(int result, Bundle args) {
        // Same exit as the up button, but the fallback state is the activity's field instead of
        // the local variable.
        SurveyState surveyState;
        long surveyId;
        FlowResolver helper = networkClient;
        if (helper != null) {
            surveyState = helper.surveyState;
            surveyId = surveyState.surveyId;
        } else {
            surveyState = this.surveyState;
            Intent intent = getIntent();
            surveyId = intent.getLongExtra(EXTRA_SURVEY_ID, -1L);
        }
        finishWithResult(RESULT_CODE_RETURN, surveyId, surveyState);
        Intent homeIntent = NavUtils.getParentActivityIntent(this);
        startActivity(homeIntent != null ? homeIntent : new Intent(this, StartupActivity.class));
        finish();
    }

    /**
     * Turns up to three marked links into clickable spans. Each link is text enclosed by a pair of
     * markers #1, #2 or #3. The markers are recorded and then removed, so only the link text
     * remains, covered by its span.
     */
    public static void setTextWithLinks(@NonNull TextView textView,
                                        @Nullable String actionName,
                                        @NonNull String text,
                                        @Nullable String screen,
                                        @Nullable String label,
                                        @Nullable ViewPair viewPair) {
        // The placeholder is replaced only when an action name is given.
        if (!TextUtils.isEmpty(actionName)) {
            text = text.replace("#action_name#", actionName);
        }
        SpannableStringBuilder spannableStringBuilder =
                new SpannableStringBuilder(text);

        final LinkedList<Pair> spanCache = new LinkedList<>();
        applyLinkSpan(text,
                spannableStringBuilder,
                R.string.survey_alert_more,
                2132019446,
                "#1",
                spanCache,
                screen,
                label,
                viewPair);

        applyLinkSpan(text,
                spannableStringBuilder,
                R.string.survey_alert_ok,
                2132019441,
                "#2",
                spanCache,
                screen,
                label,
                viewPair);
        applyLinkSpan(text,
                spannableStringBuilder,
                R.string.survey_alert_cancel,
                2132019442,
                "#3",
                spanCache,
                screen,
                label,
                viewPair);

        // Remove the markers, starting from the rightmost one
        Collections.sort(spanCache, SPAN_ORDER);
        // Offsets were recorded against the unchanged text. Deleting from the right shifts only
        // text after each cut, so the offsets still waiting to be used stay valid. Example: in
        // "Read #1policy#1." the end marker at 13 is cut first and then the start marker at 5,
        // which leaves "Read policy." with the span on "policy".
        for (Pair key : spanCache) {
            int start = (Integer) key.first;
            spannableStringBuilder.delete(start, ((Integer) key.second) + start);
        }
        textView.setText(spannableStringBuilder);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void applyLinkSpan(@NonNull String text,
                                     @NonNull SpannableStringBuilder spannableStringBuilder,
                                     int linkLabel,
                                     int linkColor,
                                     @NonNull String linkMarker,
                                     @NonNull LinkedList<Pair> cache,
                                     @Nullable String screen,
                                     @Nullable String label,
                                     @Nullable ViewPair viewPair) {
        // Uses the last two occurrences of the marker. The span runs from the start marker up to
        // the end marker, and its leading marker is deleted later. A marker that appears only once
        // gets no span and stays in the text.
        int end = text.lastIndexOf(linkMarker);
        if (end > -1) {
            int start = text.lastIndexOf(linkMarker, end - 1);
            if (start > -1 && start < end) {
                WebUrlClickableSpan span = new WebUrlClickableSpan(linkColor, linkLabel);
                span.trackingSection = screen;
                span.trackingScreen = label;
                spannableStringBuilder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                int markerLength = linkMarker.length();
                // Both markers are stored as (offset, length) pairs for the deletion pass in
                // setTextWithLinks.
                cache.add(new Pair(Integer.valueOf(start), Integer.valueOf(markerLength)));
                cache.add(new Pair(Integer.valueOf(end), Integer.valueOf(markerLength)));
            }
        }
    }

    /**
     * Returns true only when a question was handed to the resolver's callback. In every other case
     * it sets the cancel result and returns false, without finishing the activity.
     */
    @Override
    public final boolean moveToPreviousQuestion() {
        boolean result = false;
        FlowResolver networkClient = this.networkClient;
        if (networkClient != null) {
            SurveyState state = networkClient.surveyState;
            int position = state.position;
            if (position != -1) {
                boolean back;
                // With UI_TYPE_NO_QUESTION, the question at the current position is shown again;
                // otherwise the question before it is shown. When the survey was started with a
                // state, going back is refused at position 0, or at position 1 in the default UI.
                // Example: started with a state, default UI, position 1 gives back false.
                boolean resultQuestion = (uiType == UI_TYPE_NO_QUESTION);
                if (resultQuestion) {
                    back = (position > 0) || !hasSurveyState;
                } else {
                    back = (position > 1) || !hasSurveyState;
                }
                if (back) {
                    // The UI type goes back to the default before resolving, so the next call
                    // steps back one question.
                    uiType = UI_TYPE_DEFAULT;
                    Survey survey = networkClient.survey;
                    try {
                        if (resultQuestion) {
                            if (position == -1) {
                                throw new IllegalArgumentException("Position is not set");
                            }
                            SurveyQuestion question =
                                    networkClient.resolveQuestion(position,
                                            FlowResolver::restoredIdUnsupported);
                            FlowResolver.Callback host = networkClient.callback;
                            if (host != null) {
                                host.onQuestion(survey, question);
                            }
                        } else {
                            int prev = position - 1;
                            if (prev >= 0) {
                                SurveyQuestion question =
                                        networkClient.resolveQuestion(prev,
                                                FlowResolver::previousIdUnsupported);
                                FlowResolver.Callback host = networkClient.callback;
                                if (host != null) {
                                    host.onQuestion(survey, question);
                                }
                            } else {
                                // Position 0 in the default UI has no question before it, so the
                                // move is refused.
                                back = false;
                            }
                        }
                        result = back;
                    } catch (IllegalArgumentException e) {
                        CrashLog.logErrorWithCause("com.zennezo.ui.SurveyActivity",
                                "Move to previous survey question failed." +
                                        " Survey = " + state.surveyId +
                                        ", active branch position = " + position, e);
                        CommonUtils.showToast(R.string.survey_fail_message, this);
                    }
                }
            }
        }
        // Same result as the other exit paths; the caller decides whether to close the activity.
        if (!result) {
            FlowResolver helper = this.networkClient;
            SurveyState surveyState;
            long surveyId;
            if (helper != null) {
                surveyState = helper.surveyState;
                surveyId = surveyState.surveyId;
            } else {
                surveyState = this.surveyState;
                Intent intent = getIntent();
                surveyId = intent.getLongExtra(EXTRA_SURVEY_ID, -1L);
            }
            finishWithResult(RESULT_CODE_RETURN, surveyId, surveyState);
        }
        return result;
    }

}
