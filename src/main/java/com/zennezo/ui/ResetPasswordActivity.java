/*
 * Runs a multi-step password flow in one activity by swapping fragments in a single container. The
 * mode travels as a string extra that createIntent writes. onCreate turns that string into an
 * integer in ResetPasswordState, or parcels the state back in after recreation. The mode decides
 * the first step, the next step after each tag and the code-entry screen to use. showFragment
 * pushes each new step onto the back stack and records its tag, and that tag is saved with the
 * state so that a recreated activity does not push its step again. onCreate must set up the state
 * before the layout, because the footer and the first fragment both read the mode.
 */
package com.zennezo.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.helpers.AppHelpers;
import app.consent.ConsentDataHelper;
import app.view.insets.EdgeToEdgeKt;
import app.consent.util.IntentActions;
import spans.BadgeSpan;
import app.ui.widgets.StrokeStyle;
import com.zennezo.R;
import com.zennezo.ui.feeding.LifecycleBinding;
import com.zennezo.ui.feeding.MiniTimerView;
import com.zennezo.ui.fragment.EnterCodeFragment;
import com.zennezo.ui.fragment.EnterCodeFragment2;
import com.zennezo.ui.fragment.ExpandableState;
import com.zennezo.ui.fragment.ExpandableStateProvider;
import com.zennezo.ui.fragment.GetCodeFragment;
import com.zennezo.ui.fragment.ResetPasswordEmailFragment;
import com.zennezo.ui.fragment.ResetPasswordFragment;
import com.zennezo.ui.fragment.UpdatePasswordFragment;
import com.zennezo.ui.view.BottomProgressBarLinearLayout;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.Marker2;

public class ResetPasswordActivity extends BaseMenuActivity
        implements Marker2, ExpandableStateProvider {

    public static final String PROFILE_DATA =
            "ResetPasswordActivity" + ".PROFILE_DATA";
    public static final String MODE =
            "ResetPasswordActivity" + ".MODE";
    public static final String ACCOUNT_NAME =
            "ResetPasswordActivity" + ".ACCOUNT_NAME";
    public static final String REQUEST_LOGIN =
            "ResetPasswordActivity" + ".REQUEST_LOGIN";
    public static final String CURRENT_FRAGMENT_TAG =
            "ResetPasswordActivity" + ".CURRENT_FRAGMENT_TAG";
    public static final String GET_CODE =
            "ResetPasswordActivity" + ".GET_CODE";
    public static final String VERIFY_CODE =
            "ResetPasswordActivity" + ".VERIFY_CODE";
    public static final String NEW_PASSWORD =
            "ResetPasswordActivity" + ".NEW_PASSWORD";
    public static final String PASSWORD_ASSISTANCE =
            "ResetPasswordActivity" + ".PASSWORD_ASSISTANCE";
    public static final String HAVENT_RECEIVED_CODE =
            "ResetPasswordActivity" + ".HAVENT_RECEIVED_CODE";

    public static final String[] FRAGMENT_TAGS = {GET_CODE, VERIFY_CODE, NEW_PASSWORD};

    public final com.lansano.otpublishers.headless.UI.fragment.d_2 presenter =
            new com.lansano.otpublishers.headless.UI.fragment.d_2(this, 7);
    public final RegisterBackStackListener backStackListener = new RegisterBackStackListener(this, 1);

    public NestedScrollView scrollView;
    public View progressView;
    public BottomProgressBarLinearLayout bottomProgressBar;
    public View footerView;

    /**
     * Holds the mode (1, 2 or 3) and the account name. It is parcelled under PROFILE_DATA so that
     * it survives recreation.
     */
    public ResetPasswordState state;
    /**
     * Tag of the last fragment that showFragment created. It is null on a fresh start, which makes
     * onCreate ask resolveFragmentTag for the first step.
     */
    public String currentFragmentTag;

    /**
     * Both fields come from intent extras, with defaults filled in by onCreate, and are returned
     * by getDescription and getImageUrl.
     */
    public String entryPoint;
    public String imageUrl;

    /**
     * Maps value2 to the name of a mode: 1 gives COMPLETE_PROFILE, 2 gives CHANGE_PASSWORD and 3
     * gives RESET_PASSWORD. onCreate parses this string back into the same integer.
     */
    public static Intent createIntent(
            @NonNull Context context,
            @Nullable String account,
            String description,
            String value,
            int value2) {
        Intent intent = new Intent(context, ResetPasswordActivity.class);

        String mode = switch (value2) {
            case 1 -> "COMPLETE_PROFILE";
            case 2 -> "CHANGE_PASSWORD";
            case 3 -> "RESET_PASSWORD";
            // Any value outside 1 to 3 throws here, before an intent is built.
            default -> throw new NullPointerException();
        };

        intent.putExtra(MODE, mode);
        intent.putExtra(ACCOUNT_NAME, account);
        intent.putExtra(IntentActions.EXTRA_ENTRY_POINT, description);
        intent.putExtra(IntentActions.EXTRA_SECTION, value);

        return intent;
    }

    /**
     * Chooses the step that follows fragmentTag. In mode 1, an empty tag gives GET_CODE, GET_CODE
     * gives VERIFY_CODE and any other tag gives NEW_PASSWORD. In mode 2, an empty tag gives
     * VERIFY_CODE and anything else gives NEW_PASSWORD. In mode 3, an empty tag gives
     * PASSWORD_ASSISTANCE and anything else gives NEW_PASSWORD. Any other mode throws
     * IllegalStateException.
     */
    public final String resolveFragmentTag(String fragmentTag) {
        int mode = state.mode;

        switch ((mode)) {
            case 1:
                if (TextUtils.isEmpty(fragmentTag)) {
                    return GET_CODE;
                } else if (TextUtils.equals(fragmentTag, GET_CODE)) {
                    return VERIFY_CODE;
                }
                break;
            case 2:
                if (TextUtils.isEmpty(fragmentTag)) {
                    return VERIFY_CODE;
                }
                break;
            case 3:
                if (TextUtils.isEmpty(fragmentTag)) {
                    return PASSWORD_ASSISTANCE;
                }
                break;
            default:
                throw new IllegalStateException("Unknown mode - "
                        + (mode == 1 ? "COMPLETE_PROFILE"
                        : mode == 2 ? "CHANGE_PASSWORD"
                        : mode == 3 ? "RESET_PASSWORD"
                        : "null"));
        }

        // Each break above reaches this line, so every tag that the mode does not handle leads to
        // the new-password step.
        return NEW_PASSWORD;
    }

    /**
     * The step footer and the bottom progress bar are shown only in mode 1 and are hidden in modes
     * 2 and 3.
     */
    public final void setFooterVisibility(int mode) {
        int visibility = mode == 1 ? View.VISIBLE : View.GONE;

        bottomProgressBar.setVisibility(visibility);
        footerView.setVisibility(visibility);
    }

    /**
     * Does nothing when a fragment with this tag already exists, or when the tag matches no known
     * step. In both cases currentFragmentTag keeps its old value.
     */
    public final void showFragment(String fragmentTag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment res = fragmentManager.findFragmentByTag(fragmentTag);

        if (res == null) {
            if (GET_CODE.equals(fragmentTag)) {
                res = new GetCodeFragment();
            } else if (PASSWORD_ASSISTANCE.equals(fragmentTag)) {
                res = new ResetPasswordEmailFragment();
            } else if (VERIFY_CODE.equals(fragmentTag)) {
                // The code-entry step uses EnterCodeFragment only in mode 3; modes 1 and 2 use
                // EnterCodeFragment2.
                if (state.mode == 3) {
                    res = new EnterCodeFragment();
                } else {
                    res = new EnterCodeFragment2();
                }
            } else if (HAVENT_RECEIVED_CODE.equals(fragmentTag)) {
                // resolveFragmentTag never returns this tag, so this step opens only when the tag
                // is passed in directly.
                res = new ResetPasswordFragment();
            } else if (NEW_PASSWORD.equals(fragmentTag)) {
                res = new UpdatePasswordFragment();
            }

            if (res != null) {
                // The tag is recorded before the commit, so it stays updated even if the commit
                // below throws.
                currentFragmentTag = fragmentTag;

                final FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.fragment, res, fragmentTag);
                // Even the first step goes onto the back stack, and handleBackPressed relies on
                // that count.
                transaction.addToBackStack(fragmentTag);

                // Any exception from the commit is dropped, and the scroll back to the top is then
                // skipped.
                try {
                    transaction.commit();
                    scrollView.scrollTo(0, 0);
                } catch (Exception e) {
                    // no op.
                }
            }
        }
    }

    @Override
    public final String getDescription() {
        return entryPoint;
    }

    @Override
    public final String getImageUrl() {
        return imageUrl;
    }

    @NonNull
    @Override
    public final ExpandableState getExpandableState() {
        return presenter;
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        entryPoint = intent.getStringExtra(IntentActions.EXTRA_ENTRY_POINT);
        if (TextUtils.isEmpty(entryPoint)) {
            entryPoint = "Initial_registration";
        }
        imageUrl = intent.getStringExtra(IntentActions.EXTRA_SECTION);
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = "registration";
        }

        // On a fresh start, a missing or empty mode falls back to 2 (CHANGE_PASSWORD), while an
        // unrecognised name throws IllegalArgumentException.
        if (savedInstanceState == null) {
            String modeStr = intent.getStringExtra(MODE);
            int mode = 2;
            if (!TextUtils.isEmpty(modeStr)) {
                mode = switch (modeStr) {
                    case "COMPLETE_PROFILE" -> 1;
                    case "CHANGE_PASSWORD" -> 2;
                    case "RESET_PASSWORD" -> 3;
                    default -> throw new IllegalArgumentException(
                            "No enum constant com.zennezo.ui.ResetPasswordActivity.Mode." +
                                    modeStr
                    );
                };
            }

            this.state = new ResetPasswordState();
            state.mode = mode;
            this.state.accountName = intent.getStringExtra(ACCOUNT_NAME);
            this.currentFragmentTag = null;
        } else {
            // After recreation, the parcelled state and the last tag replace the intent values.
            this.state = AppHelpers.getParcelableCompat(
                    savedInstanceState,
                    PROFILE_DATA,
                    ResetPasswordState.class
            );
            this.currentFragmentTag = savedInstanceState.getString(CURRENT_FRAGMENT_TAG);
        }

        // The layout comes after the state setup because setFooterVisibility below reads
        // state.mode.
        setContentView(R.layout.reset_password_container);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setTitle((CharSequence) null);
        ab.setDisplayHomeAsUpEnabled(true);

        int color = ContextCompat.getColor(this, R.color.colorAccent);
        final Drawable upArrow = CommonUtils.getDrawableCompat(this, R.drawable.ic_arrow_back);
        CommonUtils.tintDrawable(upArrow, color);
        ab.setHomeAsUpIndicator(upArrow);

        scrollView = findViewById(R.id.scroll_view);
        progressView = findViewById(android.R.id.progress);
        bottomProgressBar = findViewById(R.id.bottom_progress);
        bottomProgressBar.setActiveTextSpan(new BadgeSpan(this, 2131296261));
        final Resources res = getResources();
        bottomProgressBar.setConnectionLine(
                new StrokeStyle(
                        ContextCompat.getColor(this, R.color.divider),
                        res.getDimensionPixelSize(R.dimen.progress_stroke_thickness),
                        res.getDimensionPixelSize(R.dimen.progress_stroke_dash_size),
                        res.getDimensionPixelOffset(R.dimen.progress_stroke_dash_gap)
                )
        );
        footerView = findViewById(R.id.bottom_container);
        setFooterVisibility(state.mode);

        getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);

        // On a fresh start this opens the first step of the mode. After recreation, the fragment
        // manager has already restored the fragment under the saved tag in super.onCreate, so
        // showFragment finds it and pushes nothing.
        final String fragmentTag = currentFragmentTag == null
                ? resolveFragmentTag(null)
                : currentFragmentTag;
        showFragment(fragmentTag);

        // The helper gets a MiniTimerView built on the miniTimerView container as its callbacks,
        // and its observer is tied to this activity's lifecycle.
        ConsentDataHelper timerHelper = new ConsentDataHelper(this, 9);
        ViewGroup timerContainer = (ViewGroup) this.findViewById(R.id.miniTimerView);
        timerHelper.callbacks = new MiniTimerView(timerContainer, null, true);
        this.getLifecycle().addObserver((LifecycleBinding) timerHelper.observer);
    }

    /**
     * The up arrow closes the whole flow instead of stepping back through the fragments.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        return switch (item.getItemId()) {
            case android.R.id.home -> {
                finish();
                yield true;
            }
            default -> super.onOptionsItemSelected(item);
        };
    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(PROFILE_DATA, state);
        outState.putString(CURRENT_FRAGMENT_TAG, currentFragmentTag);
    }

    @Override
    public final void applyWindowInsets() {
        EdgeToEdgeKt.setupToolbarInsets(findViewById(R.id.toolbar));
        EdgeToEdgeKt.setupEdgeToEdge(findViewById(R.id.scroll_view));
    }

    /**
     * With more than one back-stack entry, returns false so that the default handling runs. Otherwise the back
     * press closes the whole activity.
     */
    @Override
    public final boolean handleBackPressed() {
        final FragmentManager manager = getSupportFragmentManager();
        // One entry means the first step is on screen, because its own transaction is on the
        // stack. Popping it would undo that replace and leave the container empty, so the activity
        // finishes instead.
        if (manager.getBackStackEntryCount() > 1) {
            return false;
        }
        finish();
        return true;
    }
}
