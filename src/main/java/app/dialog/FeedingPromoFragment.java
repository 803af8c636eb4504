/*
 * Promo article screen for the feeding tracker that lets the user start tracking for one of their
 * children. Once the view exists it starts a loader for the signed-in user, and syncParentTab
 * pushes the selection's status into the promo adapter's action holder after the article loads.
 * Taps routed through onResult either open a settings screen or start child selection. Selection
 * goes straight to the tracker for a single child, or shows a picker whose answer returns in
 * onResultReceived. The target activity type decides whether the tracker or the feeding history
 * opens.
 */
package app.dialog;

import app.helpers.AppHelpers;

import app.article.adapter.FeedAdapterBuilder;
import app.article.adapter.TaskFeedAdapter;
import app.article.adapter.TaskFeedBuilder;
import app.article.adapter.ArticleAdapter;

import app.feed.ui.ActionsHolder;

import app.loaders.SpannableHolder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;

import com.google.android.material.appbar.AppBarLayout;
import com.zennezo.R;
import com.zennezo.ui.ActionBarHelper;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.ui.SettingsActivity;
import com.zennezo.ui.feeding.TrackerIntentBuilder;
import com.zennezo.ui.fragment.NativeArticleFragment;
import com.zennezo.ui.fragment.FragmentMessageHandler;
import com.zennezo.ui.fragment.HeaderProvider;
import com.zennezo.ui.fragment.ResultListener;
import com.zennezo.utils.CommonUtils;

import app.delegate2.ViewCallbacks;

import content.articles.Article;

import app.ads2.Child;

import app.consent.util.IntentActions;

import app.error.MappingUtils;

import app.util3.FormatUtils;

import app.tracking4.ScreenSourceContext;
import app.tracking4.TrackingManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FeedingPromoFragment extends NativeArticleFragment implements HeaderProvider, ResultListener {

    /**
     * Used to find a picker dialog that is already showing, so a second one is not added.
     */
    public static final String DIALOG_CHOOSE_CHILD_TAG =
            FeedingPromoFragment.class.getName() + ".DIALOG_CHOOSE_CHILD";

    public static final String TARGET_ACTIVITY_TYPE_ARG =
            FeedingPromoFragment.class.getName() + ".TARGET_ACTIVITY_TYPE";

    /**
     * Saved-state key for pendingStartTracking; it is written in onSaveInstanceState and read back
     * in onCreate.
     */
    public static final String PENDING_START_TRACKING_KEY =
            FeedingPromoFragment.class.getName() + ".PENDING_START_TRACKING";

    public TrackingSelection selection;
    /**
     * Set from the result of a settings screen launched with request 49378, and true only when
     * that screen returned RESULT_OK.
     */
    public boolean pendingStartTracking;

    // 0 means no specific activity: the feeding history is opened instead.
    public int targetActivityType = 0;

    public ActionBarHelper toolbarController;

    public FragmentMessageHandler promoController;

    public FeedingPromoFragment() {
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Resolved on attach because onCreateView needs it to set up the toolbar.
        toolbarController = CommonUtils.requireCallbackHost(this, ActionBarHelper.class);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            int feedingType =
                    args.getInt(
                            TARGET_ACTIVITY_TYPE_ARG,
                            0);
            // Only values 1 through 8 are kept, so 5 stays 5 while 9 or a missing argument becomes
            // 0. Without arguments at all, the field keeps its initial 0.
            switch (feedingType) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    targetActivityType = feedingType;
                    break;
                default:
                    targetActivityType = 0;
                    break;
            }
        }

        // Restores the flag across recreation; on a first creation it stays false.
        if (savedInstanceState != null) {
            pendingStartTracking =
                    savedInstanceState.getBoolean(PENDING_START_TRACKING_KEY);
        }
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_with_toolbar, container, false);
        Toolbar toolbar = v.findViewById(R.id.toolbar);
        toolbarController.setupToolbar(toolbar);
        return v;
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppBarLayout appBar = view.findViewById(R.id.app_bar);
        appBar.setExpanded(true, false);
        // Created here and cleared in onDestroyView, so it lives with the view. onResume and
        // onAuthResultReceived rely on it already existing.
        promoController = new FragmentMessageHandler(this, 0);
        Bundle args = new Bundle(1);
        long userId = presenter.getAuthState().userId;
        args.putLong(IntentActions.EXTRA_ACCOUNT_ID, userId);
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        // A user id of 0 or less means there is no signed-in account, so any loader with id 0 is
        // destroyed instead of started.
        if (userId > 0) {
            loaderManager.initLoader(
                    0,
                    args,
                    loaderCallbacks);
        } else {
            NavigationUtils.destroyLoader(loaderManager, 0);
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        promoController.clearPendingMessages();
    }

    @Override
    public final void onResume() {
        super.onResume();
        promoController.resume();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(PENDING_START_TRACKING_KEY, pendingStartTracking);
    }

    @Override
    public final FeedAdapterBuilder createArticleBuilder(@NonNull Context context, int articleType, @Nullable SpannableHolder holder) {
        FeedAdapterBuilder articleBuilder;
        // Only the bits above the low 16 select the builder. For example, 0x10003 masks to 0x10000
        // and gets the promo builder, while 0x20001 masks to 0x20000 and throws.
        switch (articleType & ~0xffff) {
            case 0x10000: {
                TaskFeedBuilder promoBuilder = new TaskFeedBuilder(context);
                // Footer, body and header each get a different listener instance, told apart by
                // the second constructor argument.
                promoBuilder.footerStyle = readListener;
                promoBuilder.bodyStyle = dismissListener;
                promoBuilder.headerStyle = actionListener;
                articleBuilder = promoBuilder;
                break;
            }
            default:
                throw new IllegalArgumentException(MappingUtils.concatIntAndString(articleType, "No feeding promo article builder for type: "));
        }
        return articleBuilder;
    }

    @Override
    public final ScreenSourceContext getTrackingInfo() {
        String tool;
        // Mode ordinals 3 to 6 each map to a tool name; any other ordinal leaves the name empty.
        switch (getCurrentRequest().getMode().ordinal()) {
            case 3: {
                tool = "healing";
                break;
            }
            case 4: {
                tool = "ttc";
                break;
            }
            case 5: {
                tool = "pregnancy";
                break;
            }
            case 6: {
                tool = "baby";
                break;
            }
            default: {
                tool = "";
                break;
            }
        }
        // The return value is unused, but requireContext throws IllegalStateException when the
        // fragment is detached. Tracking info is therefore only built while attached.
        requireContext();
        // For ordinal 6, the key baby_tracker_promo_baby is joined with tracker_dashboard_v2. An
        // empty tool uses tracker_dashboard_v2 alone.
        String tactic = !TextUtils.isEmpty(tool)
                ? FormatUtils.joinKeys(String.format(Locale.US, "baby_tracker_promo_%1$s", tool), "tracker_dashboard_v2")
                : "tracker_dashboard_v2";

        ScreenSourceContext tracking = new ScreenSourceContext(super.getTrackingInfo());
        tracking.subSource = "tools";
        tracking.tactic = tactic;
        tracking.section = "tools";
        tracking.pageType = "baby_tracker";
        return tracking;
    }

    @Override
    public final String getLink() {
        return "baby_tracker_promo";
    }

    @Override
    public final void onScreenTracked() {
        getTracker().trackScreenViewPage(this);
    }

    @Override
    public final String getDescription() {
        return "Feeding_promo";
    }

    @Override
    public final String getSubtitle() {
        return "Feeding_tracker_promo";
    }

    @Override
    public final String getLabel() {
        return "8692447bf9174cbcb81a427c94b6041f";
    }

    @Override
    public final String getImageUrl() {
        return "tool";
    }

    @Override
    public final void onResult(int viewId, Bundle data) {
        // Each of these view ids maps to one action, and unknown ids are ignored.
        if (viewId == 49375) {
            openTrackerSettings();
        } else if (viewId == 49376) {
            openTrackerSettingsAlt();
        } else if (viewId == 49377) {
            chooseChild();
        }
    }

    @Override
    public final void onAuthResultReceived(int viewId, Bundle data) {
        // Handed to promoController rather than handled here, so the result goes through that
        // handler.
        promoController.sendWithBundle(viewId, data);
    }

    @Override
    public final void onChildActivityResult(int requestCode, int resultCode, Intent data) {
        // Both settings screens use request code 49378, so either one returning RESULT_OK sets the
        // flag. Other codes go to the superclass.
        if (requestCode == 49378) {
            pendingStartTracking = resultCode == Activity.RESULT_OK;
        } else {
            super.onChildActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final boolean applyAdSettings(Article article) {
        return false;
    }

    @Override
    public final void putVideoAdExtras(@NonNull Bundle args, @NonNull Article article) {
        // NOOP.
    }

    @Override
    public final void notifyArticleLoaded(@NonNull SpannableHolder holder) {
        super.notifyArticleLoaded(holder);
        // The status is pushed again here because the promo adapter may only exist once the
        // article has loaded.
        syncParentTab();
    }

    @Override
    public final void onResultReceived(int id, @Nullable Bundle args) {
        if (id == 35) {
            // Only result id 35 carries a picked child, and a bundle without a child is ignored.
            Child child = AppHelpers.getParcelableCompat(args, ChildPickerDialog.CHOSEN_CHILD_KEY, Child.class);
            if (child != null) {
                startTrackerForActivity(child);
            }
        }
    }

    @Override
    public final void onResultCancelled(int id, @Nullable Bundle args) {
        // NOOP.
    }

    public final void syncParentTab() {
        ArticleAdapter adapter = articleBuilder;
        TrackingSelection selection = this.selection;
        // Does nothing until a selection is set and the adapter is a TaskFeedAdapter.
        if (selection != null
                && adapter instanceof TaskFeedAdapter) {
            // Push the tracking status to the promo actions when it changed.
            TaskFeedAdapter taskAdapter = (TaskFeedAdapter) adapter;
            int status = selection.status;
            // Comparing first avoids rebinding the holder when the status has not changed.
            // progressPosition is still updated when no holder is bound.
            if (taskAdapter.progressPosition != status) {
                taskAdapter.progressPosition = status;
                ActionsHolder actionsHolder = taskAdapter.progressHolder;
                if (actionsHolder != null) {
                    actionsHolder.setActionType(status);
                }
            }
        }
    }

    public final void openTrackerSettings() {
        // The click is reported only while the fragment is displayable, but the settings screen
        // opens either way.
        if (isDisplayable()) {
            TrackingManager tracker = getTracker();
            tracker.trackAddChildLinkClick(
                    this,
                    getString(R.string.it_asks_payload),
                    null);
        }
        Context context = requireContext();
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.putExtras(SettingsActivity.buildFragmentArgsWithFlag("feeding_tracker"));
        // Launched with request code 49378 so that onChildActivityResult records whether it
        // returned RESULT_OK.
        handleActivityResult(49378, intent);
    }

    public final void openTrackerSettingsAlt() {
        if (isDisplayable()) {
            TrackingManager tracker = getTracker();
            tracker.trackReportBirthLinkClick(
                    this,
                    "feeding_tracker");
        }
        Context context = requireContext();
        Intent intent = new Intent(context, SettingsActivity.class);
        // Differs from openTrackerSettings only in the extras it builds and the event it reports.
        intent.putExtras(SettingsActivity.buildArgsWithTwoStrings("m", "feeding_tracker"));
        handleActivityResult(49378, intent);
    }

    public final void startTrackerForActivity(Child child) {
        // A nonzero type opens the tracker for that activity. A type of 0 opens screen type 16 and
        // reports a history tap event.
        if (targetActivityType != 0) {
            TrackerIntentBuilder builder = new TrackerIntentBuilder();
            builder.setActivityType(targetActivityType);
            // The tracker receives both the signed-in user id and the child's local id.
            TrackerIntentBuilder.putChild(builder.extras, presenter.getAuthState().userId, child.localId);
            startActivity(builder.buildIntent(requireContext()));
        } else {
            if (isDisplayable()) {
                TrackingManager tracker = getTracker();
                tracker.dispatchEvent(null,
                        "Feeding_history_tap",
                        tracker.buildScreenParams(
                                "Feeding_promo",
                                "Feeding_tracker_promo"));
            }
            TrackerIntentBuilder builder = new TrackerIntentBuilder();
            builder.setScreenType(16);
            TrackerIntentBuilder.putChild(builder.extras, presenter.getAuthState().userId, child.localId);
            startActivity(builder.buildIntent(requireContext()));
        }
    }

    public final void chooseChild() {
        TrackingSelection selection = this.selection;
        // Children come from the keys of the selection's feeding map, which the loader fills only
        // with live children that have a reported birth.
        List<Child> children = new ArrayList<>(selection.childrenFeedings.keySet());
        if (!children.isEmpty()) {
            if (children.size() == 1) {
                // Start tracking right away.
                Child child = children.get(0);
                startTrackerForActivity(child);
            } else {
                FragmentManager fragmentManager = getChildFragmentManager();
                // If a picker with this tag already exists, nothing is shown, so repeated taps add
                // no duplicate dialog.
                if (fragmentManager.findFragmentByTag(DIALOG_CHOOSE_CHILD_TAG) == null) {
                    Bundle args = new Bundle(1);
                    args.putParcelableArrayList(
                            ChildPickerDialog.CHILDREN_KEY,
                            new ArrayList<>(this.selection.childrenFeedings.keySet())
                    );
                    ChildPickerDialog f = new ChildPickerDialog();
                    // Not cancelable, so back presses and outside touches do not close the picker.
                    f.setCancelable(false);
                    f.setArguments(args);
                    f.show(fragmentManager, DIALOG_CHOOSE_CHILD_TAG);
                }
            }
        }
    }

    /**
     * Field initializers run before the constructor body, so these listeners exist before
     * createArticleBuilder uses them.
     */
    public final ChildActionListener actionListener = new ChildActionListener(this, 0);

    public final ChildActionListener dismissListener = new ChildActionListener(this, 2);

    public final ChildActionListener readListener = new ChildActionListener(this, 1);

    /**
     * Passed to initLoader in onViewCreated.
     */
    public final ViewCallbacks loaderCallbacks = new ViewCallbacks(this, 24);
}
