/*
 * Hosts one child settings screen for a pregnancy or child profile and picks which inner editor
 * fragment to show from the current child and a set of mode flags. The flags and target child come
 * from arguments or saved state in onCreate. A loader reloads the user's children, and each reload
 * can change mChild and broadcast ACTION_CHILD_CHANGED. Show requests are posted through
 * ChildUpdateHandler, so each request runs later on the handler's thread. Inner fragments extend
 * BaseSettingsChildFragment, which reads the child back through the SettingsHost interface and
 * listens for that broadcast.
 */
package com.zennezo.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.util.ObjectsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.zennezo.auth.AccountInfo;
import com.zennezo.content.loaders.ChildUpdateOrInsertLoader;
import com.zennezo.content.loaders.GetChildrenLoader;
import com.zennezo.content.model.Child;
import com.zennezo.content.model.MemoryRecord;
import com.zennezo.content.model.community.Group;
import com.zennezo.content.model.community.UserDataCache;
import com.zennezo.net.commands.UserInsertHelper;
import com.zennezo.ui.ActionBarCreator;
import com.zennezo.ui.BaseActivity;
import com.zennezo.ui.ChildToolbarHandler;
import com.zennezo.ui.adapter.viewholder.SnackbarUtil;
import com.zennezo.ui.view.UserSelectionSpinner;
import com.zennezo.utils.CallbackUtils;
import com.zennezo.utils.DueDateUtils;
import com.zennezo.utils.FragmentUtils;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.ResourcePair;
import com.zennezo.utils.StringUtils;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.log.Log;
import com.qualalia.view.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SettingsMainPregnancyChildFragment extends BaseAccountFragment
        implements ActionBarCreator, SettingsHost {

    public static final String TAG = FragmentUtils.getTag(SettingsMainPregnancyChildFragment.class);

    public static final String FRAGMENT_TAG = TAG + ".FRAGMENT";

    /**
     * Each key below is prefixed with TAG, so it cannot clash with keys from other classes in the
     * same Bundle.
     */
    public static final String KEY_REPORT_LOSS_PENDING =
            TAG + ".WILL_REPORT_LOSS";

    public static final String KEY_REPORT_BIRTH_PENDING =
            TAG + ".WILL_REPORT_BIRTH";

    public static final String KEY_REMOVE_PROFILE_PENDING =
            TAG + ".WILL_REMOVE_PROFILE";

    public static final String KEY_REPORT_BIRTH_ENABLED =
            TAG + ".REPORT_BIRTH_ENABLED";

    public static final String KEY_ADD_CHILD_ENABLED =
            TAG + ".ADD_CHILD_ENABLED";

    public static final String KEY_ADD_PREGNANCY_ENABLED =
            TAG + ".ADD_PREGNANCY_ENABLED";

    public static final String KEY_ADD_PREGNANCY_TACTIC_MODE =
            TAG + ".ADD_PREGNANCY_TACTIC_MODE";

    public static final String KEY_REPORT_LOSS_ENABLED =
            TAG + ".REPORT_LOSS_ENABLED";

    public static final String KEY_REPORT_BIRTH_INITIAL_PLACE =
            TAG + ".REPORT_BIRTH_INITIAL_PLACE";

    public static final String KEY_CHILD =
            TAG + ".CHILD";

    public static final String KEY_USER_LOCAL_ID =
            TAG + ".USER_LOCAL_ID";

    public static final String KEY_ADD_REPORT_LOSS_TACTIC_MODE =
            TAG + ".ADD_REPORT_LOSS_TACTIC_MODE";

    public static final String KEY_ADD_REPORT_LOSS_SECTION =
            TAG + ".ADD_REPORT_LOSS_SECTION";

    public static final String KEY_ADD_REPORT_LOSS_SUB_SOURCE =
            TAG + ".ADD_REPORT_LOSS_SUB_SOURCE";

    /**
     * Message code for ChildUpdateHandler, and the only code its onHandleMessage acts on.
     */
    private static final int CHILD_UPDATE = 0;

    public static final String ACTION_CHILD_CHANGED = TAG + ".ACTION_CHILD_CHANGED";

    public ChildUpdateHandler mUpdateHandler;
    public Child mChild;
    /**
     * -1 means no target user yet; onCreate replaces it with the cached local user id when neither
     * arguments nor saved state give one.
     */
    public long mTargetUserLocalId = -1;
    /**
     * The three pending flags are set by the will... callbacks from inner fragments and read by
     * isAddingChild to hold the current inner fragment in place.
     */
    public boolean mReportLossPending;
    public boolean mReportBirthPending;
    public boolean mRemoveProfilePending;
    /**
     * The enabled flags choose the inner fragment in getFragmentClass; requestReportBirth and
     * requestReportLoss can also turn two of them on at runtime.
     */
    public boolean mReportBirthEnabled;
    public boolean mAddChildEnabled;
    public boolean mAddPregnancyEnabled;
    public boolean mReportLossEnabled;
    public PregnancySettingsHost mPregnancyHost;
    public ChildToolbarHandler mToolbarHandler;
    public HeaderAnimator mHeaderAnimator;
    public AppBarLayout mAppBarLayout;
    public Toolbar mToolbar;
    public ToolbarPainter mToolbarPainter;
    public LocalBroadcastManager mBroadcastManager;
    public String mInitialPlace;
    public String mAddReportLossSection;
    public String mAddReportLossSubSource;

    /**
     * Loader id 0 loads all children of mTargetUserLocalId, and each result is passed to
     * onChildrenLoaded.
     */
    public final LoaderManager.LoaderCallbacks<LoaderResponse<List<Child>>> mLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<LoaderResponse<List<Child>>>() {

                @Override
                @NonNull
                public Loader<LoaderResponse<List<Child>>> onCreateLoader(int id, @Nullable Bundle args) {
                    Loader<LoaderResponse<List<Child>>> loader = null;
                    if (id == 0) {
                        loader = GetChildrenLoader.getAllChildren(requireContext(), mTargetUserLocalId);
                    }
                    return loader;
                }

                @Override
                public void onLoadFinished(@NonNull Loader<LoaderResponse<List<Child>>> loader,
                                           LoaderResponse<List<Child>> response) {
                    // The user id is read back from the loader itself, which is why the loader is
                    // cast to GetChildrenLoader.
                    dispatchChildrenLoaded(SettingsMainPregnancyChildFragment.this,
                            ((GetChildrenLoader) loader).getUserLocalId(), response.getData());
                }

                @Override
                public void onLoaderReset(@NonNull Loader<LoaderResponse<List<Child>>> loader) {
                }
            };

    /**
     * Maps a child to an account status. An active child that has a reported birth gives CHILD,
     * and an active child without one gives PREGNANCY. A null or inactive child gives
     * NO_PREGNANCY.
     */
    @NonNull
    public static AccountInfo.AccountStatus getAccountStatus(@Nullable Child child) {
        if (child != null && child.isActive()) {
            return child.isReportedBirth() ?
                    AccountInfo.AccountStatus.CHILD :
                    AccountInfo.AccountStatus.PREGNANCY;
        }
        return AccountInfo.AccountStatus.NO_PREGNANCY;
    }

    @NonNull
    public static Bundle prepareAddChildArgs(String tacticMode) {
        // The Bundle size given here is only a capacity hint; the Bundle grows as values are put
        // in.
        Bundle args = new Bundle(1);
        args.putBoolean(KEY_ADD_CHILD_ENABLED, true);
        args.putString(KEY_ADD_PREGNANCY_TACTIC_MODE, tacticMode);
        return args;
    }

    @NonNull
    public static Bundle prepareAddPregnancyArgs(String tacticMode) {
        Bundle args = new Bundle(2);
        args.putBoolean(KEY_ADD_PREGNANCY_ENABLED, true);
        args.putString(KEY_ADD_PREGNANCY_TACTIC_MODE, tacticMode);
        return args;
    }

    @NonNull
    public static Bundle prepareDueDateCalculatorArgs() {
        Bundle args = new Bundle(1);
        // The action type codes 3 and 2 are read by PregnancyEditFragment under ACTION_TYPE_KEY.
        args.putInt(PregnancyEditFragment.ACTION_TYPE_KEY, 3);
        return args;
    }

    @NonNull
    public static Bundle prepareDueDatePickerArgs() {
        Bundle args = new Bundle(1);
        args.putInt(PregnancyEditFragment.ACTION_TYPE_KEY, 2);
        return args;
    }

    @NonNull
    public static Bundle prepareReportALossArgs(String tacticMode) {
        Bundle args = new Bundle(4);
        args.putBoolean(KEY_REPORT_LOSS_ENABLED, true);
        args.putString(KEY_ADD_REPORT_LOSS_TACTIC_MODE, tacticMode);
        return args;
    }

    @NonNull
    public static Bundle prepareReportBirthArgs(String preselectedGender, String initialPlace) {
        Bundle args = new Bundle(2);
        args.putString(KEY_REPORT_BIRTH_INITIAL_PLACE, initialPlace);
        args.putBoolean(KEY_REPORT_BIRTH_ENABLED, true);
        args.putString(PregnancyReportBirthFragment.KEY_PRESELECTED_GENDER, preselectedGender);
        return args;
    }

    /**
     * Selects the option whose SimplePair key equals key. If nothing matches, it falls back to
     * position 0, and an empty spinner is left alone. With keys "a", "b", "c", the key "b" selects
     * 1 and the key "z" selects 0. Every item must be a ResourcePair.SimplePair, or the cast
     * fails.
     */
    public static void selectSpinner(@NonNull Spinner spinner, Object key) {
        int selection = spinner.getCount() > 0 ? 0 : -1;
        for (int i = 0, n = spinner.getCount(); i < n; ++i) {
            ResourcePair.SimplePair option = (ResourcePair.SimplePair) spinner.getItemAtPosition(i);
            if (option.getKey().equals(key)) {
                selection = i;
                break;
            }
        }
        if (selection != -1) {
            // A UserSelectionSpinner is set through setSelectionAndNotify with false as its second
            // argument; other spinners use the plain setSelection.
            if (spinner instanceof UserSelectionSpinner) {
                ((UserSelectionSpinner) spinner).setSelectionAndNotify(selection, false);
            } else {
                spinner.setSelection(selection);
            }
        }
    }

    /**
     * Writes the keys that onCreate reads to fix which user and child this screen edits.
     */
    public static void setTargetChild(@NonNull Bundle args, long userLocalId, @NonNull Child child) {
        args.putLong(KEY_USER_LOCAL_ID, userLocalId);
        args.putParcelable(KEY_CHILD, child);
    }

    @Override
    public void onAccountChanged(@NonNull AccountInfo info, @NonNull UserDataCache cache) {
        super.onAccountChanged(info, cache);
        // When the account's local user differs from the target user, a fresh show of the current
        // child is scheduled through onUnsupportedMode.
        if (mTargetUserLocalId != cache.getLocalUserId()) {
            onUnsupportedMode(AccountInfo.AccountStatus.NO_DATA);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both callbacks are resolved here, before any view exists, because onCreateView and
        // several host callbacks use them without a null check.
        mToolbarHandler = CallbackUtils.getCallback(this, ChildToolbarHandler.class);
        mPregnancyHost = CallbackUtils.getCallback(this, PregnancySettingsHost.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state wins over the arguments, so after recreation the runtime flags and the
        // child are restored rather than reset from the arguments.
        if (savedInstanceState != null) {
            mReportLossPending = savedInstanceState.getBoolean(KEY_REPORT_LOSS_PENDING, false);
            mReportBirthPending = savedInstanceState.getBoolean(KEY_REPORT_BIRTH_PENDING, false);
            mRemoveProfilePending = savedInstanceState.getBoolean(KEY_REMOVE_PROFILE_PENDING, false);
            mReportBirthEnabled = savedInstanceState.getBoolean(KEY_REPORT_BIRTH_ENABLED, false);
            mAddPregnancyEnabled = savedInstanceState.getBoolean(KEY_ADD_PREGNANCY_ENABLED, false);
            mAddChildEnabled = savedInstanceState.getBoolean(KEY_ADD_CHILD_ENABLED, false);
            mReportLossEnabled = savedInstanceState.getBoolean(KEY_REPORT_LOSS_ENABLED, false);
            mChild = savedInstanceState.getParcelable(KEY_CHILD);
            mTargetUserLocalId = savedInstanceState.getLong(KEY_USER_LOCAL_ID, -1);
            mInitialPlace = savedInstanceState.getString(KEY_REPORT_BIRTH_INITIAL_PLACE);
        } else {
            Bundle args = getArguments();
            if (args != null) {
                mReportBirthEnabled = args.getBoolean(KEY_REPORT_BIRTH_ENABLED, false);
                mAddPregnancyEnabled = args.getBoolean(KEY_ADD_PREGNANCY_ENABLED, false);
                mAddChildEnabled = args.getBoolean(KEY_ADD_CHILD_ENABLED, false);
                mReportLossEnabled = args.getBoolean(KEY_REPORT_LOSS_ENABLED, false);
                mChild = args.getParcelable(KEY_CHILD);
                mTargetUserLocalId = args.getLong(KEY_USER_LOCAL_ID, -1);
                mInitialPlace = args.getString(PregnancyReportBirthFragment.KEY_INITIAL_PLACE);
                mAddReportLossSection = args.getString(KEY_ADD_REPORT_LOSS_SECTION);
                mAddReportLossSubSource = args.getString(KEY_ADD_REPORT_LOSS_SUB_SOURCE);
            }

            AccountInfo accountInfo = getAccountInfo();
            // The account's active child is taken only when this screen is not creating a new
            // profile and no child was passed in.
            if (!mAddPregnancyEnabled && !mAddChildEnabled && mChild == null) {
                mChild = AccountInfo.getActiveChild(accountInfo);
            }

            if (mTargetUserLocalId == -1L) {
                mTargetUserLocalId = getCached().getLocalUserId();
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings_pregnancy_details, container, false);
        mToolbar = v.findViewById(R.id.toolbar);
        // The toolbar goes to the ChildToolbarHandler host found in onAttach.
        mToolbarHandler.attachToolbar(mToolbar);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mAppBarLayout and mUpdateHandler are set in onViewCreated, so these calls need that
        // method to have run for this view.
        mAppBarLayout.removeOnOffsetChangedListener(mToolbarPainter);
        // Drops any posted show request so it does not run after the view is gone.
        mUpdateHandler.cancelChildUpdate();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the handler react to resume; what FragmentHandler does here is defined in that
        // class.
        mUpdateHandler.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save some internal states.
        outState.putBoolean(KEY_REPORT_LOSS_PENDING, mReportLossPending);
        outState.putBoolean(KEY_REPORT_BIRTH_PENDING, mReportBirthPending);
        outState.putBoolean(KEY_REMOVE_PROFILE_PENDING, mRemoveProfilePending);
        outState.putBoolean(KEY_REPORT_BIRTH_ENABLED, mReportBirthEnabled);
        outState.putBoolean(KEY_ADD_PREGNANCY_ENABLED, mAddPregnancyEnabled);
        outState.putBoolean(KEY_ADD_CHILD_ENABLED, mAddChildEnabled);
        outState.putBoolean(KEY_REPORT_LOSS_ENABLED, mReportLossEnabled);
        outState.putParcelable(KEY_CHILD, mChild);
        outState.putLong(KEY_USER_LOCAL_ID, mTargetUserLocalId);
        outState.putString(PregnancyReportBirthFragment.KEY_INITIAL_PLACE, mInitialPlace);
    }

    /**
     * The mode argument is not used. Any mode posts a show of the current child with isFirstShow
     * false, and nothing happens before mUpdateHandler exists.
     */
    @Override
    public void onUnsupportedMode(@NonNull AccountInfo.AccountStatus mode) {
        if (mUpdateHandler != null) {
            mUpdateHandler.scheduleChildUpdate(mChild, false);
        }
    }

    public void setHeaderAnimationEnabled(boolean enabled) {
        mHeaderAnimator.setHeaderAnimationEnabled(enabled);
    }

    @Override
    public void playHeaderAnimation(int resId, @Nullable String url) {
        mHeaderAnimator.playHeaderAnimation(resId, url);
    }

    @Override
    public void playHeaderAnimation(int resId, @Nullable String url,
                                    @NonNull AnimatedHeaderHost.Options options) {
        mHeaderAnimator.playHeaderAnimation(resId, url, options);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppBarLayout appBar = view.findViewById(R.id.appbar);
        // The app bar is expanded with no animation each time the view is created.
        appBar.setExpanded(true, false);
        // initUI runs first because it creates the ToolbarPainter and HeaderAnimator that the
        // header methods and onDestroyView depend on.
        initUI(view);

        // Create the update handler.
        mUpdateHandler = new ChildUpdateHandler(this);

        // The first show runs directly instead of through the handler. savedInstanceState == null
        // marks a first show, which lets this fragment's arguments be handed to the inner
        // fragment.
        showChildFragment(mChild, savedInstanceState == null);

        mBroadcastManager = LocalBroadcastManager.getInstance(requireContext());

        // Starts or reconnects loader 0. Its result may replace mChild and broadcast a change to
        // the inner fragment.
        LoaderManager.getInstance(this).initLoader(0, null, mLoaderCallbacks);
    }

    public final void initUI(View v) {
        Context context = v.getContext();

        CollapsingToolbarLayout collapsingToolbar = v.findViewById(R.id.collapsing_toolbar_layout);

        // ToolbarPainter listens to app bar offsets, and the two colors are passed to it for the
        // toolbar as the bar collapses.
        mToolbarPainter =
                ToolbarPainter.getInstance(
                        collapsingToolbar,
                        mToolbar,
                        UIUtils.getColor(context, R.color.inverse1_5),
                        UIUtils.getColor(context, R.color.neutral2_5));

        mAppBarLayout = v.findViewById(R.id.appbar);
        mAppBarLayout.addOnOffsetChangedListener(mToolbarPainter);

        LottieAnimationView animView = collapsingToolbar.findViewById(R.id.animation_view);
        mHeaderAnimator = HeaderAnimator.create(animView);
    }

    /**
     * Picks the inner fragment type in fixed order. Adding a pregnancy wins, then adding a child.
     * For an active child, report loss wins, then ChildEditFragment if a birth is reported.
     * Otherwise it is PregnancyReportBirthFragment when report birth is enabled, or
     * PregnancyEditFragment when it is not. For example, an active child with no reported birth
     * and only mReportBirthEnabled set gives PregnancyReportBirthFragment.
     */
    public final Class<? extends Fragment> getFragmentClass(@Nullable Child child) {
        if (mAddPregnancyEnabled) {
            return PregnancyCreateFragment.class;
        }
        if (mAddChildEnabled) {
            return ChildCreateFragment.class;
        }
        if (child != null && child.isActive()) {
            if (mReportLossEnabled) {
                return ReportLossFragment.class;
            }
            return child.isReportedBirth() ?
                    ChildEditFragment.class :
                    (mReportBirthEnabled
                            ? PregnancyReportBirthFragment.class
                            : PregnancyEditFragment.class);
        }
        // No fragment fits the current state.
        return null;
    }

    /**
     * Flow: leave the screen alone during a pending flow, skip if the current inner fragment
     * already has the expected type, else create and swap in the new one. If no type fits, the
     * host is told the account status instead.
     */
    public final void showChildFragment(@Nullable Child child, boolean isFirsShow) {
        // While a birth report, loss report or profile removal is pending, the current inner
        // fragment is kept even if the child changes.
        if (isAddingChild(child)) {
            return;
        }

        FragmentManager fm = getChildFragmentManager();

        Fragment fragment = fm.findFragmentByTag(FRAGMENT_TAG);
        // Comparing by class avoids replacing an inner fragment, and losing its state, when only
        // the child data changed.
        if (fragment != null && isFragmentOfChild(fragment, child)) {
            return;
        }

        Fragment f = createFragment(child);
        // The report birth fragment gets "unknown" as its preselected gender and the stored
        // initial place, or "pregnancy_details" when none is stored.
        if (f instanceof PregnancyReportBirthFragment) {
            String initialPlace;
            if (mInitialPlace != null) {
                initialPlace = mInitialPlace;
            } else {
                initialPlace = "pregnancy_details";
            }
            f.setArguments(prepareReportBirthArgs("unknown", initialPlace));
        }

        if (f != null) {
            // On the first show, this fragment's own arguments are set on the inner fragment after
            // the step above.
            if (isFirsShow && getArguments() != null) {
                f.setArguments(getArguments());
            }

            fm.beginTransaction()
                    .replace(R.id.content, f, FRAGMENT_TAG)
                    .commit();
        } else {
            // No fragment type fits, for example an inactive child in plain edit mode, so the host
            // decides what to do with the status from getAccountStatus.
            mPregnancyHost.onUnsupportedMode(getAccountStatus(child));
        }
    }

    public final void sendChildChangedBroadcast(@Nullable Child child) {
        // The intent carries only the action and no child data; receivers read the child again
        // through SettingsHost.getChild.
        mBroadcastManager.sendBroadcast(new Intent(ACTION_CHILD_CHANGED));
    }

    /**
     * Returns the hold-in-place flag used by showChildFragment. An active child with no reported
     * birth holds while a birth report is pending. An active child with a reported birth never
     * holds. A null or inactive child holds while a loss report or profile removal is pending.
     */
    public final boolean isAddingChild(@Nullable Child child) {
        boolean isAdding;
        if (child != null && child.isActive()) {
            if (!child.isReportedBirth()) {
                isAdding = mReportBirthPending;
            } else {
                isAdding = false;
            }
        } else {
            isAdding = mReportLossPending || mRemoveProfilePending;
        }
        return isAdding;
    }

    public final boolean isFragmentOfChild(@NonNull Fragment fragment, @Nullable Child child) {
        Class<?> fragmentClass = fragment.getClass();
        Class<?> expectedFragmentClass = getFragmentClass(child);
        // ObjectsCompat.equals treats two nulls as equal, so a null expected type matches only a
        // null class.
        return ObjectsCompat.equals(expectedFragmentClass, fragmentClass);
    }

    public final void refreshChild() {
        mUpdateHandler.scheduleChildUpdate(mChild, false);
    }

    /**
     * userLocalId is not used here. The new child is the match for the previous child that
     * UserInsertHelper.find returns from the loaded list, and a null list clears mChild.
     */
    public final void onChildrenLoaded(long userLocalId, @Nullable List<Child> children) {
        Child newChild;
        Child prevChild = mChild;
        if (children != null) {
            newChild = UserInsertHelper.find(prevChild, children.toArray(new Child[children.size()]));
        } else {
            newChild = null;
        }
        mChild = newChild;
        // The broadcast goes out only on a real change, so a reload that returns an equal child
        // does not wake the inner fragments.
        if (!ObjectsCompat.equals(newChild, prevChild)) {
            sendChildChangedBroadcast(newChild);
        }
    }

    @Nullable
    public final Fragment createFragment(@Nullable Child child) {
        Class<? extends Fragment> fragmentClass = getFragmentClass(child);
        if (fragmentClass != null) {
            try {
                // Class.newInstance needs a public no-argument constructor; if that fails, the
                // error is logged and null is returned as if no type fit.
                return fragmentClass.newInstance();
            } catch (IllegalAccessException | java.lang.InstantiationException e) {
                Log.crashlytics(TAG, "Unable to instantiate fragment for type: " + child, e);
            }
        }
        return null;
    }

    @Override
    public void onTrackPage() {
        getTrackingManager().trackScreenSettings(getActivity(), getTrackingSection());
    }

    @Nullable
    @Override
    public Child getChild() {
        return mChild;
    }

    @Nullable
    @Override
    public String getTrackingSection() {
        return "Update_profile";
    }

    @Nullable
    @Override
    public String getTrackingScreen() {
        return "Settings";
    }

    @Override
    public void onChildCreated(@NonNull Child child) {
        mPregnancyHost.onChildCreated(child);
    }

    @Override
    public void onPregnancyCreated(@NonNull Child child) {
        mPregnancyHost.onPregnancyCreated(child);
    }

    @Override
    public void onReportedABirth(@NonNull Child child) {
        mPregnancyHost.onReportedABirth(child);
    }

    @Override
    public void onRemovedProfile() {
        mPregnancyHost.onRemovedProfile();
    }

    @Override
    public void willRemoveProfile(boolean willRemove) {
        mRemoveProfilePending = willRemove;
    }

    @Override
    public void willReportBirth(boolean willReport) {
        mReportBirthPending = willReport;
    }

    @Override
    public void requestReportBirth() {
        // The initial place falls back to "pregnancy_details", as in showChildFragment, before it
        // is tracked.
        String initialPlace;
        if (mInitialPlace != null) {
            initialPlace = mInitialPlace;
        } else {
            initialPlace = "pregnancy_details";
        }
        getTrackingManager().trackReportBirthTap(getTrackingScreen(), getTrackingSection(), initialPlace);
        // With this flag set and the pending flag off, the scheduled refresh has getFragmentClass
        // pick PregnancyReportBirthFragment for an active unborn child.
        mReportBirthEnabled = true;
        refreshChild();
    }

    @Override
    public void willReportLoss(boolean willReport) {
        mReportLossPending = willReport;
    }

    @Override
    public void requestReportLoss() {
        getTrackingManager().trackReportALossTap(
                getTrackingScreen(),
                "report_loss",
                mAddReportLossSubSource != null ? mAddReportLossSubSource : "settings",
                "pregnancy_details",
                mAddReportLossSection != null ? mAddReportLossSection : "settings",
                "pregnancy_details",
                "pregnancy_details",
                getString(R.string.action_report_a_loss));

        // For an active child, this flag makes the scheduled refresh pick ReportLossFragment ahead
        // of every edit type.
        mReportLossEnabled = true;
        refreshChild();
    }

    @Override
    public void onReportedALoss(@NonNull Child child, @Nullable MemoryRecord memoryRecord,
                                String targetTrackingSection) {
        mPregnancyHost.onReportedALoss(child, memoryRecord, targetTrackingSection);
    }

    @Override
    public void onLeaveGroups(@Nullable ArrayList<Group> groups, int redirectTabPosition) {
        mPregnancyHost.onLeaveGroups(groups, redirectTabPosition);
    }

    /**
     * Posts show requests as messages and runs each one later against the fragment given to
     * FragmentHandler.
     */
    public static class ChildUpdateHandler extends FragmentHandler<SettingsMainPregnancyChildFragment> {

        public ChildUpdateHandler(@NonNull SettingsMainPregnancyChildFragment f) {
            super(f);
        }

        @Override
        public void onHandleMessage(SettingsMainPregnancyChildFragment f, Message msg) {
            switch (msg.what) {
                case CHILD_UPDATE: {
                    Child child = (Child) msg.obj;
                    // arg1 carries the isFirstShow flag as 1 or 0, and obj carries the child.
                    dispatchShowChild(f, child, msg.arg1 == 1);
                    break;
                }
                default:
                    break;
            }
        }

        public void scheduleChildUpdate(Child child, boolean isFirstShow) {
            // Any earlier request still waiting is removed first, so at most one show is pending
            // and the latest child wins.
            removeMessages(CHILD_UPDATE);
            sendMessage(obtainMessage(CHILD_UPDATE, isFirstShow ? 1 : 0, 0, child));
        }

        public void cancelChildUpdate() {
            removeMessages(CHILD_UPDATE);
        }
    }

    public static long getTargetUserLocalId(SettingsMainPregnancyChildFragment f) {
        return f.mTargetUserLocalId;
    }

    /**
     * These static dispatchers are the entry points that the loader callbacks and
     * ChildUpdateHandler use to reach instance methods.
     */
    public static void dispatchChildrenLoaded(SettingsMainPregnancyChildFragment f, long userLocalId,
                                              List<Child> children) {
        f.onChildrenLoaded(userLocalId, children);
    }

    public static String getChildChangedAction() {
        return ACTION_CHILD_CHANGED;
    }

    public static void dispatchShowChild(SettingsMainPregnancyChildFragment f, Child child, boolean isFirstShow) {
        f.showChildFragment(child, isFirstShow);
    }

    /**
     * Base for the inner editor fragments. It finds its SettingsHost on attach, listens for
     * ACTION_CHILD_CHANGED while its view exists, and reads the target child from the host on
     * demand.
     */
    public abstract static class BaseSettingsChildFragment extends BaseAccountFragment {

        public SettingsHost mSettingsHost;

        public SimpleDateFormat mDueDateDateFormat;

        public int mDueDateMonthIndex;

        public final BroadcastReceiver mSettingsChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The host check skips broadcasts that arrive after this fragment has left its
                // host.
                if (getChildChangedAction().equals(intent.getAction())
                        && getHost() != null) {
                    onTargetChildChanged();
                }
            }
        };

        /**
         * setUiEnabled and onTargetChildChanged do nothing here, so subclasses override them to
         * react.
         */
        public void setUiEnabled(boolean enabled) {
            // Empty.
        }

        public void onTargetChildChanged() {
            // Empty.
        }

        /**
         * The enabled flag is passed straight to BaseActivity.setMenuVisible; other activities get
         * no call.
         */
        public void setProgressEnabled(boolean enabled) {
            FragmentActivity activity = getActivity();
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).setMenuVisible(enabled);
            }
        }

        /**
         * The Helper argument is not used. The snackbar is shown only while a view exists, with
         * the saved text on success and the retry text on failure.
         */
        public void showSavedSnackbar(boolean success, ChildUpdateOrInsertLoader.Helper h) {
            View v = getView();
            if (v != null) {
                SnackbarUtil.show(v, success,
                        success ? R.string.saved_snackbar_saved : R.string.saved_snackbar_retry, null);
            }
        }

        public final String formatDueDate(long dueDate) {
            // The pattern and formatter are built once and then reused. mDueDateMonthIndex is the
            // position of the first M in the pattern, or -1 when it has none.
            if (mDueDateDateFormat == null) {
                String format = DueDateUtils.getDueDateFormat(getContext());
                mDueDateMonthIndex = format.indexOf("M");
                mDueDateDateFormat = new SimpleDateFormat(format, Locale.getDefault());
            }
            // The pattern index of the first M and a length of 1 are passed with the formatted
            // text to StringUtils.symbolsToUppercase.
            return StringUtils.symbolsToUppercase(mDueDateMonthIndex, 1, mDueDateDateFormat.format(dueDate));
        }

        /**
         * Re-attaches the given callbacks to the loader with the given id, if that loader already exists.
         *
         * @param id       loader id.
         * @param callback loader callbacks.
         */
        public final void reconnectLoader(int id, @NonNull LoaderManager.LoaderCallbacks<?> callback) {
            LoaderManager lm = LoaderManager.getInstance(this);
            Loader<?> loader = lm.getLoader(id);
            // The check keeps a loader that was never started from being created here; initLoader
            // reuses an existing loader and only swaps in the new callbacks.
            if (loader != null) {
                lm.initLoader(id, Bundle.EMPTY, callback);
            }
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            mSettingsHost = CallbackUtils.getCallback(this, SettingsHost.class);
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Pairs with the registration in onViewCreated, so no broadcast reaches this fragment
            // after its view is gone.
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mSettingsChangeReceiver);
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getContext());
            // Unregistering first keeps a view recreated without onDestroyView from getting the
            // same receiver twice.
            broadcastManager.unregisterReceiver(mSettingsChangeReceiver);
            broadcastManager.registerReceiver(mSettingsChangeReceiver, new IntentFilter(getChildChangedAction()));
        }

        @Override
        @Nullable
        public String getTrackingScreen() {
            return "Settings";
        }

        @Override
        @Nullable
        public String getTrackingSection() {
            return "Update_profile";
        }

        @NonNull
        public final Child requireTargetChild() {
            // Throws when the host has no child, so callers may use the result without a null
            // check.
            return onValidateTargetChild(getTargetChild());
        }

        @NonNull
        public Child onValidateTargetChild(@Nullable Child child) {
            if (child == null) {
                // The host hears NO_DATA before the exception is thrown, so it can react to the
                // missing child.
                getSettingsHost().onUnsupportedMode(AccountInfo.AccountStatus.NO_DATA);
                throw new IllegalStateException("Child is null");
            }
            return child;
        }

        @Nullable
        public final Child getTargetChild() {
            // The child always comes from the host, so it reflects the host's latest mChild after
            // each reload.
            return getSettingsHost().getChild();
        }

        public final SettingsHost getSettingsHost() {
            return mSettingsHost;
        }
    }
}
