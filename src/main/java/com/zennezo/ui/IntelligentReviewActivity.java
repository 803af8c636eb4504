/*
 * Hosts a review prompt as one of two fragments chosen by ReviewState. It starts in FEEDBACK and
 * moves to REVIEW when showReviewFragment is called. The current state's name is saved under
 * "last_fragment" and restored on recreation. On finish, a condition set through setApplyCondition
 * is written to the review preferences.
 */
package com.zennezo.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import com.zennezo.ui.fragment.ReviewCallbacks;
import com.zennezo.ui.fragment.ReviewPositiveFragment;
import com.zennezo.ui.fragment.ReviewPromptFragment;
import com.zennezo.utils.ImageLoader;
import com.zennezo.utils.ReviewCondition;
import com.zennezo.utils.ReviewSettings;
import com.qualalia.view.R;

public class IntelligentReviewActivity extends BaseActivity implements
        ReviewCallbacks {
    private static final String logTag = IntelligentReviewActivity.class
            .getSimpleName();

    private ReviewCondition applyCondition;
    private ReviewState reviewState;
    private ReviewSettings reviewSettings;

    /**
     * Finds a fragment by the state's tag first, so recreation reuses the existing fragment
     * instead of adding a duplicate; only when none is found is a new one built and handed to the
     * fragment manager under that tag.
     */
    private void showFragment(final ReviewState newState) {
        // Change fragments
        reviewState = newState;
        String fragTag = reviewState.toString();
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(fragTag);
        if (fragment == null) {
            switch (newState) {
                case FEEDBACK:
                    fragment = new ReviewPromptFragment();
                    break;
                case REVIEW:
                    fragment = new ReviewPositiveFragment();
                    break;
            }
            fm.a().b(R.id.content, fragment, fragTag)
                    .b();
        }
    }

    @Override
    public final void setApplyCondition(final ReviewCondition condition) {
        applyCondition = condition;
    }

    @Override
    public final void showReviewFragment() {
        showFragment(ReviewState.REVIEW);
    }

    @Override
    public void finish() {
        new StringBuilder("finish: applyCondition = ").append(applyCondition);
        if (applyCondition != null) {
            // reset() runs before the two keys are written; a NONE condition stores
            // ir_review_enabled as false and "NONE" as the condition name.
            reviewSettings.reset();
            // Any condition other than NONE keeps the review prompt enabled
            boolean enabled = applyCondition != ReviewCondition.NONE;
            // Each key goes through its own editor and apply().
            reviewSettings.preferences.edit().putBoolean("ir_review_enabled", enabled).apply();
            reviewSettings.preferences.edit().putString("ir_review_condition", applyCondition.name()).apply();
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // The dismissal is tracked before the default back handling runs.
        getAnalytics().trackAction("dismissed");
        super.onBackPressed();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);
        reviewSettings = new ReviewSettings(this);
        ImageView bg = (ImageView) findViewById(android.R.id.background);
        ImageLoader.with(this)
                .load(R.drawable.intelligentreviewprompt_bg).fit()
                .centerCrop().into(bg);
        ReviewState defaultState = ReviewState.FEEDBACK;
        // A restored state with no saved tag falls back to FEEDBACK; valueOf throws if the saved
        // name matches no ReviewState.
        if (savedInstanceState != null) {
            String tag = savedInstanceState.getString("last_fragment");
            if (tag != null) {
                defaultState = ReviewState.valueOf(tag);
            }
        } else {
            // "Appeared" is tracked only on first creation, not after recreation.
            getAnalytics().trackAction("Appeared");
        }
        showFragment(defaultState);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores null when no state is set yet, which onCreate treats as FEEDBACK.
        outState.putString("last_fragment",
                reviewState != null ? reviewState.name() : null);
    }
}
