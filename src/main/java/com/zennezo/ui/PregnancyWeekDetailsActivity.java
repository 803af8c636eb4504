/*
 * Shows one pregnancy-week detail screen. The fragment, layout and shared-element transitions are
 * chosen from TransitionData.type. Callers pack a TransitionData under EXTRA_DATA with the static
 * put*Args helpers, holding type, title, week, progress and fragment extras. onCreate reads it
 * back, configures the window transitions, creates the fragment and passes the extras on as its
 * arguments. The launch orientation and the disabled flag survive recreation and decide in
 * finishAfterTransition whether the return animation plays. For types whose enter transition is
 * postponed, onSharedElement resumes it.
 */
package com.zennezo.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.ChangeBounds;
import android.transition.ChangeImageTransform;
import android.transition.TransitionSet;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.account.AccountProfile;
import app.account.AccountUtil;
import app.ads2.WeekItem;
import app.consent.ConsentDataHelper;
import app.error.MappingUtils;
import com.zennezo.tracking.NativeArticleTrackingData;
import app.consent.util.IntentActions;

import com.google.android.material.appbar.AppBarLayout;
import com.zennezo.R;
import com.zennezo.ui.feeding.LifecycleBinding;
import com.zennezo.ui.feeding.MiniTimerView;
import com.zennezo.ui.fragment.BabySizeComparisonCategoryCardFragment;
import com.zennezo.ui.fragment.BabySizeComparisonLegacyFragment;
import com.zennezo.ui.fragment.NativeArticleFragment2;
import com.zennezo.ui.fragment.SizeComparisonCategoryFragment;
import com.zennezo.ui.fragment.StageDetailFragment;
import com.zennezo.ui.view.CircleDrawable;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.CustomTabsLifecycleObserver;
import com.zennezo.utils.CustomTabsProvider;
import com.zennezo.utils.ParcelWebUriUtils;

import java.util.ArrayList;

public class PregnancyWeekDetailsActivity extends BaseMenuActivity
        implements ActionBarHelper, AppBarProvider, SharedElementListener, CustomTabsProvider {

    /**
     * Key for the nested TransitionData written by putTransitionData and read first in onCreate.
     */
    public static final String EXTRA_DATA = PregnancyWeekDetailsActivity.class.getName() + ".DATA";

    /**
     * Also the instance-state key for sharedElementTransitionDisabled, so the flag persists across
     * recreation.
     */
    public static final String EXTRA_SHARED_ELEMENT_TRANSITION_DISABLED = PregnancyWeekDetailsActivity.class.getName() +
            ".SHARED_ELEMENT_TRANSITION_DISABLED";

    /**
     * Also the instance-state key, so the orientation from the first creation survives rotations.
     */
    public static final String EXTRA_INITIAL_ORIENTATION = PregnancyWeekDetailsActivity.class.getName() +
            ".INITIAL_ORIENTATION";

    public TransitionData transitionData;
    public CustomTabsLifecycleObserver transitionHelper;

    public AppBarLayout appBarLayout;

    public final static String FRAGMENT_TAG = PregnancyWeekDetailsActivity.class.getName() +
            ".FRAGMENT";

    /**
     * Taken from the configuration only on a fresh launch and restored afterwards. A rotation
     * after launch therefore makes it differ from the current orientation.
     */
    public int initialOrientation;
    public boolean sharedElementTransitionDisabled;

    public boolean isSharedElementEnabled;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every later step reads transitionData, including type, progress, title and extras, so
        // this must run first.
        transitionData = (TransitionData) CommonUtils.getParcelableNested(getIntent().getExtras(), EXTRA_DATA, TransitionData.class);

        if (savedInstanceState != null) {
            sharedElementTransitionDisabled = savedInstanceState.getBoolean(EXTRA_SHARED_ELEMENT_TRANSITION_DISABLED);
            initialOrientation = savedInstanceState.getInt(EXTRA_INITIAL_ORIENTATION);
        } else {
            initialOrientation = getResources().getConfiguration().orientation;
        }

        Window w = getWindow();
        // requestFeature has to run before setContentView, which this method calls further down.
        w.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);

        // The short animation duration is used for types 2 and 3. Types 1 and 4 use the long and
        // medium durations.
        int duration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        TransitionSet sharedEnter = new TransitionSet();
        TransitionSet sharedReturn = new TransitionSet();

        // Stays true for every type except 1 and 4. For those types the window waits until
        // onSharedElement calls startPostponedEnterTransition.
        boolean postponeTransition = true;

        // Types outside 1 to 4 configure no transitions here, and the sets stay empty.
        switch (transitionData.type) {
            // The enter scale runs from transitionData.progress to 0 and the return scale from 0
            // back to progress. With progress 0.4 the enter is ScaleTransition(0.4, 0) and the
            // return ScaleTransition(0, 0.4).
            case 2: {
                sharedEnter.addTransition(new ChangeBounds());
                sharedEnter.addTransition(new ScaleTransition(transitionData.progress, 0));
                sharedEnter.setOrdering(TransitionSet.ORDERING_TOGETHER);
                sharedEnter.setDuration(duration);

                sharedReturn.addTransition(new ScaleTransition(0, transitionData.progress));
                sharedReturn.addTransition(new ChangeBounds());
                sharedReturn.setOrdering(TransitionSet.ORDERING_TOGETHER);
                sharedReturn.setDuration(duration);
                break;
            }
            // Configured the same way as type 2.
            case 3: {
                sharedEnter.addTransition(new ChangeBounds());
                sharedEnter.addTransition(new ScaleTransition(transitionData.progress, 0));
                sharedEnter.setOrdering(TransitionSet.ORDERING_TOGETHER);
                sharedEnter.setDuration(duration);

                sharedReturn.addTransition(new ScaleTransition(0, transitionData.progress));
                sharedReturn.addTransition(new ChangeBounds());
                sharedReturn.setOrdering(TransitionSet.ORDERING_TOGETHER);
                sharedReturn.setDuration(duration);
                break;
            }
            case 1:
            case 4: {
                    // The enter set holds no transitions, only ordering, the long duration and a
                    // SharedTransitionListener. It is not postponed.
                    postponeTransition = false;
                    sharedEnter.setOrdering(TransitionSet.ORDERING_TOGETHER);
                    sharedEnter.setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));
                    sharedEnter.addListener(new SharedTransitionListener(this));

                    // Animate change bounds *only* between elements with the same ID - science image
                    sharedReturn.addTransition(new ChangeBounds().addTarget("babysizessciencedetailsimage"));
                    // ChangeImageTransform is limited to the same named view as ChangeBounds, so
                    // both animate only that image on return.
                    sharedReturn.addTransition(new ChangeImageTransform().addTarget("babysizessciencedetailsimage"));
                    sharedReturn.setOrdering(TransitionSet.ORDERING_TOGETHER);
                    sharedReturn.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
                    break;
            }
        }

        // Both sets are installed even when empty, which replaces the window's default
        // shared-element transitions.
        w.setSharedElementEnterTransition(sharedEnter);
        w.setSharedElementReturnTransition(sharedReturn);

        if (postponeTransition) {
            postponeEnterTransition();
        }

        // The same observer is handed out by getCustomTabsConnector.
        transitionHelper = new CustomTabsLifecycleObserver(this);

        FragmentManager fm = getSupportFragmentManager();
        // A fragment restored under FRAGMENT_TAG is reused, and no new fragment is created or
        // added.
        Fragment fragment = fm.findFragmentByTag(FRAGMENT_TAG);

        boolean addFragment = false;
        if (fragment == null) {
            switch (transitionData.type) {
                case 1: {
                    fragment = new BabySizeComparisonLegacyFragment();
                    break;
                }
                case 2:
                case 3: {
                    fragment = new NativeArticleFragment2();
                    break;
                }
                case 4: {
                    fragment = new StageDetailFragment();
                    break;
                }
                case 5: {
                    fragment = new SizeComparisonCategoryFragment();
                    break;
                }
                case 6: {
                    fragment = new BabySizeComparisonCategoryCardFragment();
                    break;
                }
                // Types outside 1 to 6 have no fragment, so the screen cannot be shown and
                // onCreate throws.
                default: {
                    throw new IllegalArgumentException(MappingUtils.concatIntAndString(transitionData.type, "Type is not supported:"));
                }
            }
            // The extras packed by the put*Args helpers become the fragment's arguments.
            fragment.setArguments(transitionData.extras);
            addFragment = true;
        }

        // Fragments marked with ContentMarker get a layout without a toolbar, so appBarLayout
        // stays null and setupToolbar is not called.
        if (fragment instanceof ContentMarker) {
            setContentView(R.layout.activity_content);
        } else {
            setContentView(R.layout.activity_toolbar);

            appBarLayout = findViewById(R.id.appTheme_appbar);

            Toolbar toolbar = findViewById(R.id.appTheme_toolbar);
            setupToolbar(toolbar);
        }

        // The transaction runs only for a newly created fragment, after setContentView has put
        // R.id.appTheme_content in place.
        if (addFragment) {
            fm.beginTransaction()
                    .replace(R.id.appTheme_content, fragment, FRAGMENT_TAG)
                    .commit();
        }

        // The consent observer is bound to this activity's lifecycle in the same way as in the
        // address prompt screen.
        ConsentDataHelper consentDataHelper = new ConsentDataHelper(this, 9);
        consentDataHelper.callbacks = new MiniTimerView((ViewGroup) findViewById(R.id.anchor_view), null, true);
        getLifecycle().addObserver((LifecycleBinding) consentDataHelper.observer);

    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_SHARED_ELEMENT_TRANSITION_DISABLED, sharedElementTransitionDisabled);
        outState.putInt(EXTRA_INITIAL_ORIENTATION, initialOrientation);
    }

    @Override
    public final boolean handleBackPressed() {
        return isSharedElementEnabled;
    }


    @Override
    public final AppBarLayout getAppBarLayout() {
        return appBarLayout;
    }

    @Override
    public final void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        // The title comes from TransitionData, as computed by getToolbarTitle in the put*Args
        // helpers.
        ab.setTitle(transitionData.title);
        ab.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up leaves through finishAfterTransition, so it makes the same choice between the
            // return animation and a plain finish.
            finishAfterTransition();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void finishAfterTransition() {
        // A plain finish is used when transitions are disabled or the orientation differs from the
        // launch orientation. Otherwise the shared-element return transition plays.
        if (sharedElementTransitionDisabled || initialOrientation != getResources()
                .getConfiguration().orientation) {
            finish();
        } else {
            super.finishAfterTransition();
        }
    }

    @Override
    public void onSharedElement(@NonNull View sharedElement) {
        // Resumes the enter transition that onCreate postponed for types other than 1 and 4.
        startPostponedEnterTransition();
    }

    @Override
    public final CustomTabsLifecycleObserver getCustomTabsConnector() {
        return transitionHelper;
    }

    /**
     * Only types 1 to 4 have a title, and any other type throws. Helpers that call this therefore
     * cannot be used for types 5 and 6.
     */
    public static String getToolbarTitle(Context context, int type, int weeksAndDays) {
        switch (type) {
            case 1:
            case 4: {
                return ParcelWebUriUtils.formatWeeksAndDays(context.getResources(), weeksAndDays, -1);
            }
            // Uses the profile's baby name only for a pregnancy profile, and otherwise the name
            // starts as null.
            case 2: {
                AccountProfile account = AccountUtil.getProfile(context);
                String babyName = NativeArticleFragment2.isPregnancy(account) ?
                        account.getBabyName() : null;
                // Generic placeholder names are replaced by the default title
                if ("Baby-To-Be".equalsIgnoreCase(babyName) || "Baby".equalsIgnoreCase(babyName)) {
                    babyName = null;
                }
                // Empty or generic names fall back to the default string, so the title always
                // contains some name.
                if (TextUtils.isEmpty(babyName)) {
                    babyName = context.getString(R.string.mybaby2);
                }
                return context.getString(R.string.baby_growth, babyName);
            }
            case 3: {
                return context.getString(R.string.size_screen_title);
            }
        }
        throw new UnsupportedOperationException(MappingUtils.concatIntAndString(type, "Not supported type: "));
    }

    /**
     * Builds the TransitionData that onCreate reads. The type selects the fragment and
     * transitions, and progress is used only for the scale transitions of types 2 and 3.
     */
    public static void putTransitionData(Bundle args, int weekOrDays,
            int type, String toolbarTitle, float progress, Bundle extras) {
        TransitionData transitionData = new TransitionData();
        transitionData.type = type;
        transitionData.title = toolbarTitle;
        transitionData.week = weekOrDays;
        transitionData.progress = progress;
        transitionData.extras = extras;

        CommonUtils.putParcelableNested(args, EXTRA_DATA, transitionData);
    }

    public static void putWeekArgs(Bundle args, Context context, int weekOrDays, int sourceType,
                                   String focusCategoryType, @Nullable Boolean isCardsUiEnabled) {
        Bundle extras = new Bundle();
        String key = BabySizeComparisonLegacyFragment.SAVED_ACTIVE_SIZE_POSITION_KEY;
        extras.putInt(IntentActions.EXTRA_WEEK, weekOrDays);
        extras.putString(BabySizeComparisonLegacyFragment.FOCUS_CATEGORY_TYPE_KEY, focusCategoryType);
        // The cards flag is written only when given. A null leaves the key absent, so the fragment
        // sees no value at all.
        if (isCardsUiEnabled != null) {
            extras.putBoolean(BabySizeComparisonLegacyFragment.IS_CARDS_UI_ENABLED_KEY, isCardsUiEnabled);
        }
        // Progress is 0, and sourceType must be 1 to 4 or the title lookup throws.
        putTransitionData(args, weekOrDays, sourceType, getToolbarTitle(context, sourceType, weekOrDays), 0.0f, extras);
    }

    public static void putImageArgs(Bundle args, Context context, int weekOrDays,
            WeekItem[] items, NativeArticleTrackingData tracking) {
        Bundle extras = new Bundle();
        String key = StageDetailFragment.DATA_KEY;
        extras.putInt(IntentActions.EXTRA_WEEK, weekOrDays);
        extras.putParcelableArray(key, items);
        extras.putParcelable(StageDetailFragment.TRACKING_DATA_KEY, tracking);

        // Always type 4, so the screen opens StageDetailFragment. Progress 1.0 is stored but not
        // read for this type.
        putTransitionData(args, weekOrDays, 4,
                getToolbarTitle(context, 4, weekOrDays), 1.0f, extras);
    }

    /**
     * Packs a type 2 or 3 launch, carrying the image URL and cached skin-tone URLs for
     * NativeArticleFragment2 and a scale start value taken from the source icon.
     */
    public static void putCircleArgs(Bundle args, Context context, int weekOrDays,
            int sourceType, String imageUrl, @Nullable View iconSource,
            ArrayList cachedImageUrls) {
        Bundle extras = new Bundle();
        String key = NativeArticleFragment2.TYPE_KEY;
        extras.putInt(IntentActions.EXTRA_WEEK, weekOrDays);
        extras.putInt(key, sourceType);
        extras.putString(NativeArticleFragment2.IMAGE_URL_KEY, imageUrl);
        extras.putParcelableArrayList(NativeArticleFragment2.SKIN_TONE_IMAGE_URLS_KEY,
                cachedImageUrls);

        // Stays 0 unless the icon is an ImageView showing a CircleDrawable.
        float progress = 0.0f;

        if (iconSource instanceof ImageView) {
            ImageView imageView = (ImageView) iconSource;
            if (imageView.getDrawable() instanceof CircleDrawable) {
                // The drawable's percentage becomes the progress. Example: 0.75 makes the enter
                // scale run from 0.75 to 0.
                progress = ((CircleDrawable)imageView.getDrawable()).getPercentage();
            }
        }

        putTransitionData(args, weekOrDays, sourceType,
                getToolbarTitle(context, sourceType, weekOrDays), progress, extras);
    }
}
