/*
 * Lists the snackbar variants, each fixing a raw animation resource, a message string and the
 * texts of its left and right buttons. Review, feedback and rate variants each come in a pregnancy
 * and a parenting form. The feedback and rate pairs share their texts and differ only in
 * animation, while the review pair also differs in its message. The getters only return the stored
 * ids.
 */
package com.zennezo.content.model;

import androidx.annotation.RawRes;
import androidx.annotation.StringRes;

import com.qualalia.view.R;

public enum IntelligentSnackbarType {

    INTELLIGENT_REVIEW_PREGNANCY(
            R.raw.intelligent_pregnancy_feedback,
            R.string.intelligent_review_pregnancy,
            R.string.intelligent_could_be_better,
            R.string.intelligent_i_love_it
    ),

    INTELLIGENT_REVIEW_PARENTING(
            R.raw.intelligent_parenting_feedback,
            R.string.intelligent_tracking_child,
            R.string.intelligent_could_be_better,
            R.string.intelligent_i_love_it
    ),

    /**
     * Uses the same animation as INTELLIGENT_REVIEW_PREGNANCY but its own message and button
     * strings.
     */
    INTELLIGENT_FEEDBACK_PREGNANCY(
            R.raw.intelligent_pregnancy_feedback,
            R.string.intelligent_feedback,
            R.string.intelligent_no_thanks,
            R.string.intelligent_ok_sure
    ),

    INTELLIGENT_FEEDBACK_PARENTING(
            R.raw.intelligent_parenting_feedback,
            R.string.intelligent_feedback,
            R.string.intelligent_no_thanks,
            R.string.intelligent_ok_sure
    ),

    INTELLIGENT_RATE_PREGNANCY(
            R.raw.intelligent_pregnancy_rate,
            R.string.intelligent_rating,
            R.string.intelligent_another_time,
            R.string.intelligent_i_ll_rate
    ),

    INTELLIGENT_RATE_PARENTING(
            R.raw.intelligent_parenting_rate,
            R.string.intelligent_rating,
            R.string.intelligent_another_time,
            R.string.intelligent_i_ll_rate
    );

    public final int animationRawJsonResId;
    public final int textResId;
    public final int btLeftTextResId;
    public final int btRightTextResId;

    IntelligentSnackbarType(@RawRes int animationRawJsonResId,
                            @StringRes int textResId,
                            @StringRes int btLeftTextResId,
                            @StringRes int btRightTextResId) {
        this.animationRawJsonResId = animationRawJsonResId;
        this.textResId = textResId;
        this.btLeftTextResId = btLeftTextResId;
        this.btRightTextResId = btRightTextResId;
    }

    /**
     * Returns the raw resource id, not the animation's contents; the caller has to load the
     * resource itself.
     */
    public int getAnimationRawJson() {
        return animationRawJsonResId;
    }

    public int getBtLeftTextResId() {
        return btLeftTextResId;
    }

    public int getBtRightTextResId() {
        return btRightTextResId;
    }

    public int getTextResId() {
        return textResId;
    }
}
