/*
 * Drives a chain of in-app snackbars that ask the user for a review, then for feedback or an app
 * rating. showReviewSnackBar shows the review snackbar; its button 0 leads to the feedback
 * snackbar and button 1 to the rate snackbar, while button 2 on any snackbar tracks a dismissal,
 * disables the review prompt and resets. Every snackbar is bound with clickListener, so each tap
 * comes back through onSnackbarAction, which routes by snackbar type. The shown type lives in a
 * static field shared by all instances so showCurrentSnackbar can show it again, and the snackbar
 * itself in an instance field that reset dismisses and clears.
 */
package com.zennezo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.zennezo.auth.AccountInfo;
import com.zennezo.content.model.IntelligentSnackbarType;
import com.zennezo.tracking.TrackingManager2;
import com.zennezo.ui.CustomSnackbar;
import com.zennezo.ui.adapter.viewholder.IntelligentViewHolder;
import com.zennezo.utils.prompts.IntelligentReviewPrompt;
import com.zennezo.utils.prompts.PromptsManager;
import com.qualalia.view.R;

public class IntelligentUtil {

    /**
     * Callback supplied by the host to open a titled URL outside this class; sendFeedback uses it
     * for the feedback page.
     */
    public interface OpenLinkExternally {
        void openLinkExternally(@NonNull String title, @NonNull String url);
    }

    /**
     * CHILD selects the parenting variant in each of the three get...Type methods; any other
     * status selects the pregnancy variant.
     */
    public final AccountInfo.AccountStatus accountStatus;

    /**
     * Index 1 of this manager must hold an IntelligentReviewPrompt, because consumeReviewPrompt
     * and disableReviewPrompt cast it without a check and a different type throws
     * ClassCastException.
     */
    public final PromptsManager promptsManager;

    @NonNull
    public final OpenLinkExternally linkOpener;

    public final IntelligentViewHolder.OnClickListener clickListener;

    public final View anchorView;

    public final String userName;

    /**
     * Static, so it is shared by every IntelligentUtil and outlives this instance; null means no
     * intelligent snackbar is in the chain.
     */
    @Nullable
    public static IntelligentSnackbarType currentSnackbarType;

    /**
     * The snackbar last shown by this instance; showSnackbar overwrites the reference and reset
     * dismisses it and sets it to null.
     */
    public CustomSnackbar currentSnackbar;

    @NonNull
    public final TrackingManager2 trackingManager;

    public IntelligentUtil(@NonNull AccountInfo.AccountStatus accountStatus,
                           @NonNull TrackingManager2 trackingManager,
                           @NonNull PromptsManager promptsManager,
                           @NonNull View anchorView,
                           @Nullable String userName,
                           @NonNull OpenLinkExternally linkOpener) {
        this.linkOpener = linkOpener;
        // The method reference adapts the private handler to the view holder's listener, so a tap
        // on any bound snackbar returns here with its button index and type.
        clickListener = this::onSnackbarAction;
        this.trackingManager = trackingManager;
        this.anchorView = anchorView;
        this.accountStatus = accountStatus;
        this.userName = userName;
        this.promptsManager = promptsManager;
    }

    /**
     * The type-specific handler runs first, then button 2 also takes the dismissal path for every
     * type. For a feedback or rate snackbar, button 2 reaches neither branch of its handler but
     * still uses up that handler's first-launch flag and resets; onRatingDismissed then resets
     * again, which does nothing further to the snackbar because currentSnackbar is already null.
     */
    private void onSnackbarAction(CustomSnackbar snackbar, int buttonIndex, IntelligentSnackbarType snackbarType) {
        Context context = snackbar.getContext();
        switch (snackbarType) {
            case INTELLIGENT_REVIEW_PARENTING:
            case INTELLIGENT_REVIEW_PREGNANCY:
                handleReviewAction(buttonIndex);
                break;
            case INTELLIGENT_FEEDBACK_PARENTING:
            case INTELLIGENT_FEEDBACK_PREGNANCY:
                handleFeedbackAction(context, buttonIndex);
                break;
            case INTELLIGENT_RATE_PREGNANCY:
            case INTELLIGENT_RATE_PARENTING:
                handleRateAction(context, buttonIndex);
                break;
            // Any other type gets no type-specific handling, though button 2 still leads to the
            // dismissal below.
            default:
                break;
        }

        if (buttonIndex == 2) {
            onRatingDismissed();
        }
    }

    /**
     * Only the two review types are personalised: with a name such as "Ann" the result is the
     * intelligent_named string formatted with that name followed by the type's own text. A null or
     * empty name, or the literal text "null", falls back to the plain text, as do all other types
     * whatever the name.
     */
    public static String getNamedText(@NonNull IntelligentSnackbarType snackbarType, @Nullable String userName, Context context) {
        String currentTemplate;
        if (snackbarType == IntelligentSnackbarType.INTELLIGENT_REVIEW_PREGNANCY
                || snackbarType == IntelligentSnackbarType.INTELLIGENT_REVIEW_PARENTING
        ) {
            if (TextUtils.isEmpty(userName) || userName.equals("null")) {
                currentTemplate = context.getString(snackbarType.getTextResId());
            } else {
                currentTemplate = context.getString(R.string.intelligent_named, userName) + context.getString(snackbarType.getTextResId());
            }
        } else {
            currentTemplate = context.getString(snackbarType.getTextResId());
        }
        return currentTemplate;
    }

    public final void consumeReviewPrompt() {
        IntelligentReviewPrompt prompt = (IntelligentReviewPrompt) promptsManager.get(1);
        prompt.consumeCondition();
    }

    public final void disableReviewPrompt() {
        IntelligentReviewPrompt prompt = (IntelligentReviewPrompt) promptsManager.get(1);
        prompt.setEnabled(false);
    }

    /**
     * Reads the flag with a default of true and writes false straight away, so only the first call
     * for a given key ever returns true; apply() saves to disk asynchronously, but the in-memory
     * value changes at once.
     */
    public final boolean isFirstLaunch(@NonNull Context context, @NonNull String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean firstLaunch = preferences.getBoolean(key, true);
        preferences.edit().putBoolean(key, false).apply();
        return firstLaunch;
    }

    /**
     * Shared dismissal path: tracks first, then disables the prompt, then dismisses and clears the
     * snackbar.
     */
    public final void onRatingDismissed() {
        trackingManager.trackRatingPromptDismiss();
        disableReviewPrompt();
        reset();
    }

    public final void handleFeedbackAction(@NonNull Context context, int buttonIndex) {
        // Evaluated before the button is checked, so any tap, including button 1 or 2, uses up the
        // one-time feedback flag.
        boolean isFirstLaunch = isFirstLaunch(context, "sp_feedback_first_launch");
        if (buttonIndex == 0) {
            // On the first button-0 tap the prompt is only consumed and stays enabled; on any
            // later button-0 tap it is disabled.
            if (isFirstLaunch) {
                consumeReviewPrompt();
            } else {
                disableReviewPrompt();
            }

        } else if (buttonIndex == 1) {
            sendFeedback(context);
        }
        reset();
    }

    public final void handleRateAction(@NonNull Context context, int buttonIndex) {
        // Same pattern as handleFeedbackAction but with its own preference key, so the feedback
        // and rate flags are used up independently.
        boolean isFirstLaunch = isFirstLaunch(context, "sp_rate_first_launch");
        if (buttonIndex == 0) {
            if (isFirstLaunch) {
                consumeReviewPrompt();
            } else {
                disableReviewPrompt();
            }
        } else if (buttonIndex == 1) {
            rateApp(context);
        }
        reset();
    }

    /**
     * Does not call reset; showing the next snackbar replaces currentSnackbar and
     * currentSnackbarType directly.
     */
    public final void handleReviewAction(int buttonIndex) {
        if (buttonIndex == 0) {
            trackingManager.trackRatingPromptNo();
            showFeedbackSnackbar();
        } else if (buttonIndex == 1) {
            trackingManager.trackRatingPromptYes();
            showRateSnackbar();
        }
    }

    @NonNull
    public final IntelligentSnackbarType getFeedbackType() {
        return accountStatus == AccountInfo.AccountStatus.CHILD ?
                IntelligentSnackbarType.INTELLIGENT_FEEDBACK_PARENTING
                : IntelligentSnackbarType.INTELLIGENT_FEEDBACK_PREGNANCY;
    }

    @NonNull
    public final IntelligentSnackbarType getRateType() {
        return accountStatus == AccountInfo.AccountStatus.CHILD ?
                IntelligentSnackbarType.INTELLIGENT_RATE_PARENTING
                : IntelligentSnackbarType.INTELLIGENT_RATE_PREGNANCY;
    }

    public final IntelligentSnackbarType getReviewType() {
        return accountStatus == AccountInfo.AccountStatus.CHILD ?
                IntelligentSnackbarType.INTELLIGENT_REVIEW_PARENTING
                : IntelligentSnackbarType.INTELLIGENT_REVIEW_PREGNANCY;
    }

    /**
     * Tracking comes first, then the prompt is disabled, and only then is the external feedback
     * page opened through the host callback.
     */
    public final void sendFeedback(@NonNull Context context) {
        trackingManager.trackRatingPromptProvideFeedback();
        disableReviewPrompt();
        linkOpener.openLinkExternally(context.getString(R.string.feedback), context.getString(R.string.url_send_feedback_prompt));
    }

    /**
     * Consumes the review prompt before showing, and stores the type in the static field so
     * showCurrentSnackbar can rebuild this snackbar.
     */
    public final void showFeedbackSnackbar() {
        consumeReviewPrompt();
        currentSnackbarType = getFeedbackType();
        showSnackbar(currentSnackbarType);
    }


    public final void showSnackbar(@NonNull IntelligentSnackbarType snackbarType) {
        // LENGTH_INDEFINITE keeps the snackbar on screen until reset dismisses it; the text is
        // then built with the snackbar's own context.
        currentSnackbar = CustomSnackbar.make(anchorView, R.layout.view_snackbar_intelligent, BaseTransientBottomBar.LENGTH_INDEFINITE);
        IntelligentViewHolder.bind(currentSnackbar, snackbarType,
                getNamedText(snackbarType, userName, currentSnackbar.getContext()),
                clickListener
        );
        currentSnackbar.show();
    }

    /**
     * Tracks and disables the prompt before handing the context to RateUtils.rateApp.
     */
    public final void rateApp(@NonNull Context context) {
        trackingManager.trackRatingPromptReview();
        disableReviewPrompt();
        RateUtils.rateApp(context);
    }

    public final void showRateSnackbar() {
        consumeReviewPrompt();
        currentSnackbarType = getRateType();
        showSnackbar(currentSnackbarType);
    }

    /**
     * The static type is always cleared, even when another instance set it; a second call skips
     * dismiss because of the null check.
     */
    public void reset() {
        currentSnackbarType = null;
        if (currentSnackbar != null) {
            currentSnackbar.dismiss();
            currentSnackbar = null;
        }
    }

    /**
     * Re-showing a feedback or rate snackbar consumes the review prompt again through its show
     * method. The stored type must be non-null, since a switch on a null enum throws
     * NullPointerException.
     */
    public void showCurrentSnackbar() {
        switch (currentSnackbarType) {
            case INTELLIGENT_REVIEW_PARENTING:
            case INTELLIGENT_REVIEW_PREGNANCY: {
                showReviewSnackBar();
                break;
            }
            case INTELLIGENT_FEEDBACK_PARENTING:
            case INTELLIGENT_FEEDBACK_PREGNANCY: {
                showFeedbackSnackbar();
                break;
            }
            case INTELLIGENT_RATE_PREGNANCY:
            case INTELLIGENT_RATE_PARENTING: {
                showRateSnackbar();
                break;
            }
        }
    }

    @DimenRes
    public static int getAnimationHeightResId(IntelligentSnackbarType snackbarType) {
        // Starts at 0, which is what any type not listed below returns; review and feedback use
        // the small height and rate the big one.
        @DimenRes int heightResId = 0;
        switch (snackbarType) {
            case INTELLIGENT_REVIEW_PARENTING:
            case INTELLIGENT_REVIEW_PREGNANCY:
            case INTELLIGENT_FEEDBACK_PARENTING:
            case INTELLIGENT_FEEDBACK_PREGNANCY: {
                heightResId = R.dimen.intelligent_animation_height_small;
                break;
            }
            case INTELLIGENT_RATE_PREGNANCY:
            case INTELLIGENT_RATE_PARENTING: {
                heightResId = R.dimen.intelligent_animation_height_big;
                break;
            }
        }
        return heightResId;
    }

    @Nullable
    public static IntelligentSnackbarType getCurrentSnackbarType() {
        return currentSnackbarType;
    }

    /**
     * Entry point of the chain; unlike the feedback and rate show methods, it does not consume the
     * review prompt.
     */
    public void showReviewSnackBar() {
        currentSnackbarType = getReviewType();
        showSnackbar(currentSnackbarType);
    }
}
