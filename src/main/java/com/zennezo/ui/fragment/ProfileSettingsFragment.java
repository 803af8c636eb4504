/*
 * Settings screen for a profile that picks one child fragment for a child record and a set of mode
 * flags, and keeps those flags across recreation. onCreate fills the flags, the child and the user
 * id from saved state, or else from arguments. onViewCreated wires the collapsing toolbar and the
 * message handler, then calls showContent. getFragmentClass maps the flags and the child to the
 * fragment class placed in the container under FRAGMENT_KEY. When no fragment fits, the matching
 * state is posted to the EntryActionListener host instead, and list and entry callbacks are
 * forwarded to that host unchanged.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.zennezo.R;
import com.zennezo.ui.ActionBarHelper;
import com.zennezo.ui.ContentMarker;
import com.zennezo.ui.feeding.FragmentCallbackHolder;
import com.zennezo.ui.view.UserSelectionSpinner;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.LabeledValue;

import app.account.AccountProfile;
import app.account.UserState;
import app.ads2.Child;
import app.ads2.MemoryRecord;
import app.helpers.AppHelpers;
import app.view.insets.EdgeToEdgeKt;
import app.view.insets.PaddingInsets;
import app.view.insets.PaddingsInsetsListener;
import app.log.CrashLog;
import app.feed.model.AccountSettings;
import app.tracking4.ScreenSourceContext;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Objects;

public class ProfileSettingsFragment extends BaseCallbackFragment
        implements ContentMarker, ReportBirthContract {
    // Fragment tag
    public static final String FRAGMENT_KEY = ProfileSettingsFragment.class.getName()
            + ".FRAGMENT";

    /**
     * Every key is prefixed with this class's name. WILL_* keys live only in saved state. The
     * *_ENABLED, CHILD, USER_LOCAL_ID and TACTIC keys come from saved state, or on first creation
     * from arguments.
     */
    public static final String WILL_REPORT_LOSS_KEY = ProfileSettingsFragment.class.getName()
            + ".WILL_REPORT_LOSS";
    /**
     * This key stores the onListLoaded field.
     */
    public static final String WILL_REPORT_BIRTH_KEY = ProfileSettingsFragment.class.getName()
            + ".WILL_REPORT_BIRTH";

    public static final String WILL_REMOVE_PROFILE_KEY = ProfileSettingsFragment.class.getName()
            + ".WILL_REMOVE_PROFILE";

    public static final String REPORT_BIRTH_ENABLED_KEY = ProfileSettingsFragment.class.getName()
            + ".REPORT_BIRTH_ENABLED";

    public static final String ADD_CHILD_ENABLED_KEY = ProfileSettingsFragment.class.getName()
            + ".ADD_CHILD_ENABLED";

    public static final String ADD_PREGNANCY_ENABLED_KEY = ProfileSettingsFragment.class.getName()
            + ".ADD_PREGNANCY_ENABLED";

    public static final String TACTIC_INITIAL_PLACE_KEY = ProfileSettingsFragment.class.getName()
            + ".TACTIC_INITIAL_PLACE";

    public static final String REPORT_LOSS_ENABLED_KEY = ProfileSettingsFragment.class.getName()
            + ".REPORT_LOSS_ENABLED";

    public static final String CHILD_KEY = ProfileSettingsFragment.class.getName() + ".CHILD";

    public static final String USER_LOCAL_ID_KEY = ProfileSettingsFragment.class.getName() + ".USER_LOCAL_ID";

    public static final String ACTION_CHILD_CHANGED_KEY = ProfileSettingsFragment.class.getName() + ".ACTION_CHILD_CHANGED";

    /**
     * Set in onAttach from the callback host; onCreateView calls setupToolbar on it.
     */
    public ActionBarHelper viewModel;
    /**
     * Also resolved in onAttach. It receives every forwarded entry callback and the fallback state
     * that showContent posts.
     */
    public EntryActionListener presenter4;
    public LottieAnimationHolder lottieController;

    public Toolbar toolbar;
    public AppBarLayout appBarLayout;
    /**
     * Both are created in onViewCreated and used again in onDestroyView, so they stay null until
     * the first view exists.
     */
    public CollapsingToolbarTinter collapsingHelper;
    /**
     * postMessage skips sending while this is null.
     */
    public FragmentMessageHandler handler;

    public LocalBroadcastManager localBroadcastManager;

    public Child child;
    public boolean addChildEnabled;
    public boolean addPregnancyEnabled;
    public boolean reportBirthEnabled;
    public boolean reportLossEnabled;

    /**
     * Pending-action flag. When the child is null or not live, showContent keeps the current
     * content while this or willRemoveProfile is set.
     */
    public boolean willReportLoss;
    /**
     * Keeps the current content for a live child with no reported birth.
     */
    public boolean onListLoaded;

    public boolean willRemoveProfile;

    /**
     * Tactic string from TACTIC_INITIAL_PLACE_KEY. It is reported as the tracking tactic and
     * handed to ReportBirthFragment.
     */
    public String onChildUpdated;

    /**
     * Callbacks for loader 0, which starts in onViewCreated.
     */
    public final FragmentCallbackHolder loaderCallbacks =
            new FragmentCallbackHolder(this, 19);
    /**
     * -1 means unset; on first creation onCreate then uses the signed-in user's id.
     */
    public long userLocalId = -1L;

    // Selects the entry whose value equals the given one, otherwise the first entry.
    public static void selectSpinnerItem(Spinner spinner, Object value) {
        // Example: with items valued a, b and c, value b gives position 1 and value z stays at 0.
        // An empty spinner keeps -1, so nothing is selected. Every item must be a LabeledValue
        // with a non-null value, or the cast or the equals call throws.
        int position = spinner.getCount() > 0 ? 0 : -1;
        final int count = spinner.getCount();
        for (int i = 0; i < count; i++) {
            if (((LabeledValue) spinner.getItemAtPosition(i)).value.equals(value)) {
                position = i;
                break;
            }
        }
        if (position != -1) {
            // A UserSelectionSpinner is set through setSelectionAndNotify with false, and the
            // plain setSelection call is skipped.
            if (spinner instanceof UserSelectionSpinner) {
                ((UserSelectionSpinner) spinner).setSelectionAndNotify(position, false);
                return;
            }
            spinner.setSelection(position);
        }
    }

    @NonNull
    @Override
    public final String getImageUrl() {
        return "settings";
    }

    @NonNull
    @Override
    public final String getDescription() {
        return "Update_profile";
    }

    @Override
    public final void applyInsets(@NonNull View screenView) {
        final Toolbar toolbar = screenView.findViewById(R.id.toolbar);
        EdgeToEdgeKt.setupToolbarInsets(toolbar);
        EdgeToEdgeKt.setupEdgeToEdge(screenView.findViewById(2131429201));
        final View header = screenView.findViewById(R.id.collapsing_toolbar_layout);
        // The header's padding at the time of this call is captured once and passed as the base
        // padding for the listener.
        EdgeToEdgeKt.addInsetsListener(header, new PaddingsInsetsListener(new PaddingInsets(header.getPaddingLeft(),
                header.getPaddingTop(), header.getPaddingRight(), header.getPaddingBottom()), 1));
    }

    @Override
    public final void onFirstScreenView() {
        getTracker().trackScreenView(getActivity(), "Settings", "Update_profile", null);
    }

    @NonNull
    @Override
    public final String getSubtitle() {
        return "Settings";
    }

    @Override
    public final void onAccountValidated(
            @NonNull final AccountProfile ui,
            @NonNull final AccountSettings userInfo) {
        // A validated account for a different user than the one this screen was opened for posts
        // NO_DATA through postMessage.
        if (userLocalId != userInfo.userId) {
            postMessage(UserState.NO_DATA);
        }
    }

    @NonNull
    @Override
    public final ScreenSourceContext getTrackingInfo() {
        final ScreenSourceContext payload = new ScreenSourceContext(getParentTrackingInfo());
        // The tactic is null when neither saved state nor arguments held one.
        payload.tactic = onChildUpdated;
        return payload;
    }

    @Override
    public final void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Resolved on attach, so both are set before onCreateView and the forwarding methods use
        // them without null checks.
        viewModel = CommonUtils.requireCallbackHost(this, ActionBarHelper.class);
        presenter4 = CommonUtils.requireCallbackHost(this, EntryActionListener.class);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored state takes priority. The argument reads and the fallbacks below run only on
        // first creation.
        if (savedInstanceState != null) {
            willReportLoss = savedInstanceState.getBoolean(
                    WILL_REPORT_LOSS_KEY,
                    false);

            onListLoaded = savedInstanceState.getBoolean(
                    WILL_REPORT_BIRTH_KEY,
                    false);

            willRemoveProfile = savedInstanceState.getBoolean(
                    WILL_REMOVE_PROFILE_KEY,
                    false);

            reportBirthEnabled = savedInstanceState.getBoolean(
                    REPORT_BIRTH_ENABLED_KEY,
                    false);

            addPregnancyEnabled = savedInstanceState.getBoolean(
                    ADD_PREGNANCY_ENABLED_KEY,
                    false);

            addChildEnabled = savedInstanceState.getBoolean(
                    ADD_CHILD_ENABLED_KEY,
                    false);

            reportLossEnabled = savedInstanceState.getBoolean(
                    REPORT_LOSS_ENABLED_KEY,
                    false);

            // The child may come back null, which showContent and getFragmentClass treat the same
            // as a child that is not live.
            child = AppHelpers.getParcelableCompat(
                    savedInstanceState,
                    CHILD_KEY,
                    Child.class);

            // Restored as saved: a saved -1 is kept here, unlike on first creation.
            userLocalId = savedInstanceState.getLong(USER_LOCAL_ID_KEY, -1);

            onChildUpdated = savedInstanceState.getString(TACTIC_INITIAL_PLACE_KEY);
        } else {
            final Bundle args = getArguments();
            // With no arguments, every flag stays false, child stays null and userLocalId stays -1
            // until the fallbacks below.
            if (args != null) {
                reportBirthEnabled = args.getBoolean(
                        REPORT_BIRTH_ENABLED_KEY,
                        false);

                addPregnancyEnabled = args.getBoolean(
                        ADD_PREGNANCY_ENABLED_KEY,
                        false);

                addChildEnabled = args.getBoolean(
                        ADD_CHILD_ENABLED_KEY,
                        false);

                reportLossEnabled = args.getBoolean(
                        REPORT_LOSS_ENABLED_KEY,
                        false);

                child = AppHelpers.getParcelableCompat(
                        args,
                        CHILD_KEY,
                        Child.class);
                userLocalId = args.getLong(USER_LOCAL_ID_KEY, -1);

                onChildUpdated = args.getString(TACTIC_INITIAL_PLACE_KEY);
            }
            final AccountProfile ui = getAccountProfile();
            // No child is loaded from the account profile in add-pregnancy or add-child mode, or
            // when the arguments already supplied one.
            if (!addPregnancyEnabled && !addChildEnabled && null == child) {
                child = AccountProfile.loadChild(ui);
            }
            // Example: arguments without USER_LOCAL_ID_KEY give -1, so the id is taken from the
            // current auth state.
            if (userLocalId == -1) {
                userLocalId = presenter.getAuthState().userId;
            }
        }
    }

    @Override
    public final View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        final View screenView = inflater.inflate(R.layout.screen_tta_settings, container, false);
        toolbar = screenView.findViewById(R.id.toolbar);
        viewModel.setupToolbar(toolbar);
        return screenView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Both were set in onViewCreated. Removing message 0 drops any message that postMessage
        // left pending.
        appBarLayout.removeOnOffsetChangedListener(collapsingHelper);
        handler.removeMessages(0);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // handler was created in onViewCreated.
        handler.register();
    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        // Mirrors onCreate's restore branch key for key, so a recreated screen rebuilds the same
        // flags and child.
        super.onSaveInstanceState(outState);
        outState.putBoolean(
                WILL_REPORT_LOSS_KEY,
                willReportLoss);

        outState.putBoolean(
                WILL_REPORT_BIRTH_KEY,
                onListLoaded);

        outState.putBoolean(
                WILL_REMOVE_PROFILE_KEY,
                willRemoveProfile);

        outState.putBoolean(
                REPORT_BIRTH_ENABLED_KEY,
                reportBirthEnabled);

        outState.putBoolean(
                ADD_PREGNANCY_ENABLED_KEY,
                addPregnancyEnabled);

        outState.putBoolean(
                ADD_CHILD_ENABLED_KEY,
                addChildEnabled);

        outState.putBoolean(
                REPORT_LOSS_ENABLED_KEY,
                reportLossEnabled);

        outState.putParcelable(
                CHILD_KEY,
                child);

        outState.putLong(USER_LOCAL_ID_KEY, userLocalId);

        outState.putString(TACTIC_INITIAL_PLACE_KEY, onChildUpdated);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final AppBarLayout appBarLayout = view.findViewById(R.id.app_bar_layout);
        // Expanded without animation each time the view is created.
        appBarLayout.setExpanded(true, false);

        final CollapsingToolbarLayout collapsingLayout = view.findViewById(R.id.collapsing_toolbar_layout);
        // The tinter follows the app bar offset through the listener added below and is removed
        // again in onDestroyView.
        collapsingHelper = CollapsingToolbarTinter.attachWithDefaultColors(requireActivity(),
                collapsingLayout,
                toolbar);
        // The same app bar is looked up again and stored in the field that onDestroyView uses.
        this.appBarLayout = view.findViewById(R.id.app_bar_layout);
        this.appBarLayout.addOnOffsetChangedListener(collapsingHelper);

        lottieController = new LottieAnimationHolder(
                collapsingLayout.findViewById(R.id.lottie_animation_view));

        // Created before showContent, so any later postMessage call finds a handler.
        handler = new FragmentMessageHandler(this, 5);

        // On first creation restartFlow is true, so a newly built child fragment can take this
        // fragment's arguments. On restore it is false, and a fragment already restored under
        // FRAGMENT_KEY with the matching class is left in place.
        showContent(child, savedInstanceState == null);

        localBroadcastManager = LocalBroadcastManager.getInstance(requireContext());
        Bundle args = null;
        // Loader 0 starts with no arguments.
        loader2.LoaderManager.getInstance(this).initLoader(
                0,
                args,
                loaderCallbacks);
    }

    @Override
    public final void postMessage(@NonNull UserState status) {
        // Copied to a local so the null check and the calls below use the same handler.
        final FragmentMessageHandler handler = this.handler;
        if (handler != null) {
            final Child child = this.child;
            // Any pending message 0 is removed first, so rapid calls collapse into one message
            // carrying the child as it was at the last call.
            handler.removeMessages(0);
            handler.sendMessage(handler.obtainMessage(0, 0, 0, child));
        }
    }

    /**
     * Takes the child that a finished update left (the report-birth form's result) and shows the
     * content for it: a reported birth moves on to the child's details.
     */
    public final void setChild(Child child) {
        this.child = child;
        postMessage(UserState.CHILD);
    }

    @Override
    public final void onListUpdated(int count, @Nullable ArrayList list) {
        // Each forwarding method below passes its arguments to presenter4 unchanged.
        presenter4.onListUpdated(count, list);
    }

    @Override
    public final void onRefresh() {
        presenter4.onRefresh();
    }

    @Override
    public final void onEntryAction(
            @Nullable Child child,
            @Nullable MemoryRecord memory,
            @NonNull String actionType) {
        presenter4.onEntryAction(child, memory, actionType);
    }

    @Override
    public final void onEntryEdited(@NonNull Child child) {
        presenter4.onEntryEdited(child);
    }

    @Override
    public final void onEntryRemoved(@NonNull Child child) {
        presenter4.onEntryRemoved(child);
    }

    @Override
    public final void onEntrySelected(@NonNull Child child) {
        presenter4.onEntrySelected(child);
    }

    public final void showContent(Child child, boolean restartFlow) {
        // A pending birth report, loss report or profile removal keeps the current content.
        final boolean keepCurrent;
        // A live child with no reported birth is kept only if onListLoaded is set. A live child
        // with a reported birth is never kept. A null or non-live child is kept while a loss
        // report or a profile removal is pending.
        if (child != null && child.isLive) {
            keepCurrent = !child.hasReportedBirth ? onListLoaded : false;
        } else {
            keepCurrent = willReportLoss || willRemoveProfile;
        }
        if (!keepCurrent) {
            final FragmentManager fm = getChildFragmentManager();
            final Fragment existingFragment = fm.findFragmentByTag(FRAGMENT_KEY);
            // A fragment of the same class is already in the container, so nothing is replaced.
            if (existingFragment != null
                    && Objects.equals(getFragmentClass(child), existingFragment.getClass())) {
                return;
            }

            final Class<? extends Fragment> clazz = getFragmentClass(child);
            Fragment fragment;
            if (clazz != null) {
                try {
                    // Reflective no-argument construction. Any failure is logged and treated as no
                    // fragment, which leads to the fallback state post below.
                    fragment = clazz.getDeclaredConstructor().newInstance();
                } catch (IllegalAccessException | java.lang.InstantiationException | NoSuchMethodException | InvocationTargetException e) {
                    CrashLog.logErrorWithCause(
                            "com.zennezo.ui.fragment.e3",
                            "Unable to instantiate fragment for type: " + child,
                            e);
                    fragment = null;
                }
            } else {
                fragment = null;
            }

            // The tactic defaults to pregnancy_details when neither saved state nor arguments
            // supplied one.
            if (fragment instanceof ReportBirthFragment) {
                String tactic = onChildUpdated;
                if (tactic == null) {
                    tactic = "pregnancy_details";
                }
                Bundle args = new Bundle(2);
                args.putString(TACTIC_INITIAL_PLACE_KEY, tactic);
                args.putBoolean(REPORT_BIRTH_ENABLED_KEY, true);
                args.putString(ReportBirthFragment.PRESELECTED_GENDER_KEY, "unknown");
                fragment.setArguments(args);
            }

            if (null != fragment) {
                // When restartFlow is set and this fragment has arguments, those replace any
                // arguments set above, including the ReportBirthFragment bundle.
                if (restartFlow && null != getArguments()) {
                    fragment.setArguments(getArguments());
                }

                final androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
                ft.replace(
                        R.id.fragment_container_view,
                        fragment,
                        FRAGMENT_KEY);
                // commit is asynchronous, so an immediate second call may not yet find this
                // fragment by its tag.
                ft.commit();
            } else {
                // Example: a null child posts NO_PREGNANCY. A live child with a reported birth
                // whose fragment could not be built posts CHILD.
                presenter4.postMessage((null == child || !child.isLive)
                        ? UserState.NO_PREGNANCY
                        : (child.hasReportedBirth ? UserState.CHILD : UserState.PREGNANCY));
            }
        }
    }

    public final Class<? extends Fragment> getFragmentClass(Child child) {
        // Checked in priority order: the add flags win even without a child. After them, a null or
        // non-live child yields null whatever the other flags are. Example: a live child with a
        // reported birth and reportLossEnabled set gets ReportLossFragment; with only the reported
        // birth it gets ChildDetailFragment.
        if (addPregnancyEnabled) {
            return ActivePregnancyFragment.class;
        } else if (addChildEnabled) {
            return AddChildFragment.class;
        }
        final boolean isAlive = (child != null && child.isLive);
        if (!isAlive) {
            return null;
        } else if (reportLossEnabled) {
            return ReportLossFragment.class;
        } else if (child.hasReportedBirth) {
            return ChildDetailFragment.class;
        } else if (reportBirthEnabled) {
            return ReportBirthFragment.class;
        } else {
            return PregnancyDetailFragment.class;
        }
    }
}
