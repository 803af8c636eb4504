/*
 * Shows a settings screen with a collapsing toolbar and one child fragment chosen from the current
 * record. onAttach takes the ActionBarHelper and ContentActionListener hosts, and onCreate
 * restores the flags, record and user id from saved state or arguments. onViewCreated wires the
 * toolbar tint, the animation holder and the message handler, then calls showRecordFragment. That
 * method shows AddTtcFormFragment in add mode or TtcDetailFragment for an active record; otherwise
 * it hands the record to the listener. The handler and app bar listener set up in onViewCreated
 * are required by onResume, onDestroyView and onItemSelected.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.zennezo.ui.ActionBarHelper;
import com.zennezo.ui.ContentMarker;
import com.zennezo.ui.feeding.FeedingDispatcher;
import com.zennezo.utils.CommonUtils;

import app.account.AccountProfile;
import app.helpers.AppHelpers;
import app.ads2.ConceptionAttempt;
import app.feed.model.AccountSettings;
import app.view.insets.EdgeToEdgeKt;
import app.view.insets.PaddingInsets;
import app.view.insets.PaddingsInsetsListener;
import app.log.CrashLog;

import java.lang.reflect.InvocationTargetException;
import java.util.Objects;

public class SettingsFragment4 extends BaseCallbackFragment implements ContentMarker, FormPageContract {
    static {
        String name = SettingsFragment4.class.getName();
        FRAGMENT_KEY = name + ".FRAGMENT";
        WILL_DISABLE_RECORD_KEY = name + ".WILL_DISABLE_RECORD";
        ADD_RECORD_ENABLED_KEY = name + ".ADD_RECORD_ENABLED";
        RECORD_KEY = name + ".RECORD";
        USER_LOCAL_ID_KEY = name + ".USER_LOCAL_ID";
        ACTION_RECORD_CHANGED_KEY = name + ".ACTION_RECORD_CHANGED";
    }
    public static final String FRAGMENT_KEY;
    public static final String ACTION_RECORD_CHANGED_KEY;
    public static final String RECORD_KEY;
    public static final String WILL_DISABLE_RECORD_KEY;
    public static final String ADD_RECORD_ENABLED_KEY;
    public static final String USER_LOCAL_ID_KEY;
    
    public ActionBarHelper host;

    public ContentActionListener presenter5;
    public FragmentMessageHandler handler;
    public Toolbar toolbar;
    public AppBarLayout appBarLayout;
    public CollapsingToolbarTinter appBarListener;
    public LottieAnimationHolder animationHolder;
    public LocalBroadcastManager userRepository;
    public ConceptionAttempt record;
    public boolean addRecordEnabled;
    public boolean willDisableRecord;
    /**
     * -1 marks "not set"; onCreate replaces it with the auth state's userId when neither saved
     * state nor arguments supply one.
     */
    public long userLocalId = -1;
    
    public final FeedingDispatcher loaderCallbacks = new FeedingDispatcher(this, 18);

    @Override
    public final String getSubtitle() {
        return "Settings";
    }

    @Override
    public final String getLabel() {
        return "settings";
    }

    @Override
    public final String getDescription() {
        return "Update_profile";
    }

    @Override
    public final void onFirstScreenView() {
        getTracker().trackScreenView(getActivity(), "Settings", "Update_profile", null);
    }

    public final void showRecordFragment(ConceptionAttempt record, boolean addAttachVisitor) {
        // An active record always proceeds. Without one, the call proceeds only if
        // willDisableRecord is false. Example: a null record with willDisableRecord true returns
        // without any change.
        if (!Boolean.TRUE.equals(record != null && record.active ? false : this.willDisableRecord)) {
            FragmentManager childFragmentManager = getChildFragmentManager();
            Fragment fragment = childFragmentManager.findFragmentByTag(FRAGMENT_KEY);
            if (fragment != null) {
                // The expected class is computed with the same rule as below. If the existing
                // child already has that class, nothing is replaced, which avoids recreating it on
                // repeated calls.
                Class<?> cls = this.addRecordEnabled ? AddTtcFormFragment.class
                        : record != null && record.active ? TtcDetailFragment.class : null;
                if (Objects.equals(cls, fragment.getClass())) {
                    return;
                }
            }
            Fragment fragmentCreateInstance = null;
            Class<?> cls3;
            if (this.addRecordEnabled) {
                cls3 = AddTtcFormFragment.class;
            } else if (record == null || !record.active) {
                cls3 = null;
            } else {
                cls3 = TtcDetailFragment.class;
            }
            if (cls3 != null) {
                try {
                    // Both form classes are built through their no-argument constructor. A failure
                    // is logged and leaves the instance null, which falls through to
                    // presenter5.onItemSelected.
                    fragmentCreateInstance = (Fragment) cls3.getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
                } catch (IllegalAccessException | java.lang.InstantiationException | NoSuchMethodException | InvocationTargetException e) {
                    CrashLog.logErrorWithCause("com.zennezo.ui.fragment.g3", "Unable to instantiate fragment for record: " + record, e);
                }
            }
            if (fragmentCreateInstance != null) {
                // The fragment's arguments are forwarded only when the caller asks for it;
                // onViewCreated asks only when there is no saved state.
                if (addAttachVisitor && getArguments() != null) {
                    fragmentCreateInstance.setArguments(getArguments());
                }
                FragmentTransaction transaction = childFragmentManager.beginTransaction();
                // The FRAGMENT_KEY tag is what findFragmentByTag looks up on later calls.
                transaction.replace(2131427909, fragmentCreateInstance, FRAGMENT_KEY);
                transaction.commit();
                return;
            }
            // Reached when neither add mode nor an active record applies, or when instantiation
            // failed; the record then goes to the host listener instead of a child fragment.
            this.presenter5.onItemSelected(record);
        }
    }

    @Override
    public final void onAccountValidated(AccountProfile accountProfile, AccountSettings accountSettings) {
        // When the validated settings belong to a different user than userLocalId, a refresh is
        // queued through onItemSelected.
        if (this.userLocalId != accountSettings.userId) {
            onItemSelected(null);
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Both hosts must be set here because onCreateView calls host.setupToolbar and several
        // callbacks forward to presenter5.
        ActionBarHelper actionBarHelper = CommonUtils.requireCallbackHost(this, ActionBarHelper.class);
        this.host = actionBarHelper;
        this.presenter5 = CommonUtils.requireCallbackHost(this, ContentActionListener.class);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over arguments. willDisableRecord is only ever restored from
        // saved state, never read from arguments.
        if (savedInstanceState != null) {
            this.willDisableRecord = savedInstanceState.getBoolean(WILL_DISABLE_RECORD_KEY, false);
            this.addRecordEnabled = savedInstanceState.getBoolean(ADD_RECORD_ENABLED_KEY, false);
            this.record = AppHelpers.getParcelableCompat(savedInstanceState, RECORD_KEY, ConceptionAttempt.class);
            this.userLocalId = savedInstanceState.getLong(USER_LOCAL_ID_KEY, -1L);
        } else {
            Bundle arguments = getArguments();
            if (arguments != null) {
                this.addRecordEnabled = arguments.getBoolean(ADD_RECORD_ENABLED_KEY, false);
                this.record = AppHelpers.getParcelableCompat(arguments, RECORD_KEY, ConceptionAttempt.class);
                this.userLocalId = arguments.getLong(USER_LOCAL_ID_KEY, -1L);
            }
            AccountProfile accountProfile = getAccountProfile();
            // The record is loaded from the account profile only when the fragment is not in add
            // mode and no record was passed in.
            if (!this.addRecordEnabled && this.record == null) {
                this.record = AccountProfile.loadTryingToConceive(accountProfile);
            }
            if (this.userLocalId == -1) {
                this.userLocalId = presenter.getAuthState().userId;
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(2131624232, container, false);
        Toolbar toolbar = (Toolbar) v.findViewById(2131429462);
        this.toolbar = toolbar;
        this.host.setupToolbar(toolbar);
        return v;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Depends on onViewCreated having set appBarLayout and handler, and drops any message
        // still queued.
        this.appBarLayout.removeOnOffsetChangedListener(this.appBarListener);
        this.handler.removeMessages(0);
    }

    @Override
    public final void onItemRemoved(ConceptionAttempt record) {
        this.presenter5.onItemRemoved(record);
    }

    @Override
    public final void onItemSelected(ConceptionAttempt record) {
        Handler handler = this.handler;
        if (handler != null) {
            // Always posts the currently held record
            ConceptionAttempt current = this.record;
            // The argument is ignored. Removing the pending message 0 first means only the latest
            // request stays queued; before onViewCreated the handler is null and the call is
            // dropped.
            handler.removeMessages(0);
            handler.sendMessage(handler.obtainMessage(0, 0, 0, current));
        }
    }

    @Override
    public final void onItemUpdated(ConceptionAttempt record) {
        this.presenter5.onItemUpdated(record);
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.handler.register();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(WILL_DISABLE_RECORD_KEY, this.willDisableRecord);
        outState.putBoolean(ADD_RECORD_ENABLED_KEY, this.addRecordEnabled);
        // The record may be null here, and onCreate then restores it as null.
        outState.putParcelable(RECORD_KEY, this.record);
        outState.putLong(USER_LOCAL_ID_KEY, this.userLocalId);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This first lookup only expands the app bar without animation; the same view is looked up
        // again below and kept.
        AppBarLayout appBarLayout = (AppBarLayout) view.findViewById(2131427514);
        appBarLayout.setExpanded(true, false);
        view.getContext();
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) view.findViewById(2131427823);
        this.appBarListener = CollapsingToolbarTinter.attachWithDefaultColors(requireActivity(), collapsingToolbarLayout, this.toolbar);
        AppBarLayout appBarLayout2 = (AppBarLayout) view.findViewById(2131427514);
        this.appBarLayout = appBarLayout2;
        appBarLayout2.addOnOffsetChangedListener(this.appBarListener);
        this.animationHolder = new LottieAnimationHolder((LottieAnimationView) collapsingToolbarLayout.findViewById(2131427509));
        // The handler must exist before showRecordFragment and any onItemSelected call, and before
        // onResume registers it.
        this.handler = new FragmentMessageHandler(this, 6);
        // Arguments are forwarded to the child only on a fresh creation; after a restore, the
        // child manager's own saved state is used.
        showRecordFragment(this.record, savedInstanceState == null);
        this.userRepository = LocalBroadcastManager.getInstance(requireContext());
        androidx.loader.app.LoaderManager.getInstance(this).initLoader(0, null, this.loaderCallbacks);
    }

    @Override
    public final void applyInsets(View root) {
        // The toolbar and the edge-to-edge view get their inset handling, and the header's current
        // paddings are captured here as the base that its insets listener adds to.
        EdgeToEdgeKt.setupToolbarInsets((Toolbar) root.findViewById(2131429462));
        EdgeToEdgeKt.setupEdgeToEdge(root.findViewById(2131429201));
        final View header = root.findViewById(2131427823);
        EdgeToEdgeKt.addInsetsListener(header, new PaddingsInsetsListener(new PaddingInsets(header.getPaddingLeft(),
                header.getPaddingTop(), header.getPaddingRight(), header.getPaddingBottom()), 1));
    }
}
