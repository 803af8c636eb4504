package com.zennezo.ui.feeding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.account.AccountProfile;
import state.StateStore;
import statebuilder.StateStoreBuilder;

import com.zennezo.auth.AccountInfo;
import com.zennezo.content.model.Child;
import com.zennezo.auth.AccountLifecycleHelper;
import com.zennezo.content.model.community.UserDataCache;
import com.zennezo.tracking.TrackingManager2;
import com.zennezo.ui.fragment.BaseCallbackFragment;
import com.zennezo.utils.CommonUtils;

/**
 * Base for feeding screens: resolves a HOST on attach, reads record and child ids from arguments
 * and two account settings.
 */
public abstract class BaseFeedingFragment<HOST extends Host2>
extends BaseCallbackFragment {

    public HOST host;
    /**
     * -1 means the id was not in the arguments.
     */
    public long recordId = -1L;
    public long childId = -1L;
    /**
     * "i" is the fallback when there is no account or the setting is missing.
     */
    public String msysValue = "i";
    public String lqdSetting = "i";

    /**
     * The older feeding screens' account layer (getCached, getAccountInfo, requestAuthPrompt and
     * the account callbacks below). It is created on first use only, so screens that never call
     * those members run without it. 1001 is its loader id and request code: AuthFlow uses 1000.
     */
    @Nullable
    public AccountLifecycleHelper accountLifecycleHelper;
    @Nullable
    public Bundle accountState;
    public final AccountLifecycleHelper.Callback accountCallback = new AccountLifecycleHelper.Callback() {
        @Override
        public void onAccountChanged(@NonNull AccountInfo account, @NonNull UserDataCache userDataCache) {
            BaseFeedingFragment.this.onAccountChanged(account, userDataCache);
        }

        @Override
        public void onAccountDataChanged(@NonNull AccountInfo account) {
            BaseFeedingFragment.this.onAccountDataChanged(account);
        }

        @Override
        public void onDueDateChanged(long dueDate, boolean reported) {
        }

        @Override
        public void onAuthorizationComplete(int requestCode, @Nullable Bundle extras) {
            BaseFeedingFragment.this.onAuthorizationComplete(requestCode, extras);
        }

        @Override
        public void onAuthorizationCancelled(int requestCode, @Nullable Bundle extras) {
            BaseFeedingFragment.this.onAuthorizationCancelled(requestCode, extras);
        }
    };

    public void onDataReady() {
    }

    @NonNull
    public final AccountLifecycleHelper getAccountLifecycleHelper() {
        AccountLifecycleHelper helper = accountLifecycleHelper;
        if (helper == null) {
            helper = accountLifecycleHelper = new AccountLifecycleHelper(this, 1001);
            helper.setCallback(accountCallback);
            helper.onCreate(accountState);
            // Created after onStart: start it now, as onStart would have.
            if (isAdded() && getLifecycle().getCurrentState().isAtLeast(
                    androidx.lifecycle.Lifecycle.State.STARTED)) {
                helper.start();
            }
        }
        return helper;
    }

    /**
     * All user data of the current account.
     */
    public final UserDataCache getCached() {
        return getAccountLifecycleHelper().getCached();
    }

    public final AccountInfo getAccountInfo() {
        return getAccountLifecycleHelper().getAccountInfo();
    }

    /**
     * Asks the user to sign in. When the user is (or becomes) authorized, onAuthorizationComplete
     * gets the same request code and extras.
     */
    public void requestAuthPrompt(int requestCode, @Nullable Bundle extras) {
        getAccountLifecycleHelper().requestAuthPrompt(requestCode, extras,
                AccountLifecycleHelper.TYPE_DEFAULT);
    }

    public void onAccountChanged(@NonNull AccountInfo account, @NonNull UserDataCache data) {
    }

    public void onAccountDataChanged(@NonNull AccountInfo account) {
    }

    public void onAuthorizationComplete(int requestCode, @Nullable Bundle extras) {
    }

    public void onAuthorizationCancelled(int requestCode, @Nullable Bundle extras) {
    }

    public final FeedingHost.OnChildChangedListener childChangedListener = this::onChildChanged;

    /**
     * The target child of a FeedingHost changed (older feeding screens only).
     */
    public void onChildChanged(@Nullable Child child) {
    }

    /**
     * The host under the older screens' name for it.
     */
    public final HOST getFeedingHost() {
        return host;
    }

    /**
     * Target user and child of the older feeding screens (FeedingActivity.setTargetChild); -1 when
     * the arguments don't carry them.
     */
    public final long getUserLocalId() {
        Bundle args = getArguments();
        return args != null ? args.getLong(FeedingActivity.EXTRA_TARGET_USER_LOCAL_ID, -1L) : -1L;
    }

    public final long getChildLocalId() {
        Bundle args = getArguments();
        return args != null ? args.getLong(FeedingActivity.EXTRA_TARGET_CHILD_LOCAL_ID, -1L) : -1L;
    }

    /**
     * The liquid measurement setting ("m" for millilitres), as the account holds it.
     */
    @NonNull
    public final String getMeasurementSystem() {
        return lqdSetting;
    }

    /**
     * Events are tracked only while this screen is the one on screen.
     */
    public boolean isTrackingAllowed() {
        return isAdded() && isScreenTrackable();
    }

    @Nullable
    public String getTrackingSection() {
        return "Feeding Tracker";
    }

    @Nullable
    public String getTrackingScreen() {
        return null;
    }

    @Nullable
    public String getSnowplowTrackingScreenId() {
        return null;
    }

    /**
     * The older screens' page view (TrackingManager2); they call it where they track the page.
     */
    public void onTrackPage() {
    }

    @Override
    public void onStart() {
        super.onStart();
        if (accountLifecycleHelper != null) {
            accountLifecycleHelper.start();
        }
    }

    @Override
    public void onActivityResultCompat(int requestCode, int resultCode, Intent data) {
        AccountLifecycleHelper helper = accountLifecycleHelper;
        if (helper == null && accountState != null) {
            // The result carries the request's own code, not 1001: a request saved before
            // recreation is matched by the helper it is restored into.
            helper = getAccountLifecycleHelper();
        }
        if (helper == null
                || !helper.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResultCompat(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AccountLifecycleHelper helper = accountLifecycleHelper;
        if (helper != null) {
            // Keeps a pending request for the helper created next time.
            Bundle state = new Bundle();
            helper.onSaveInstanceState(state);
            accountState = state;
            helper.onDestroy();
            accountLifecycleHelper = null;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        AccountLifecycleHelper helper = accountLifecycleHelper;
        if (helper == null && accountState != null) {
            // Carries a pending request over without starting a helper: onCreate reads and
            // onSaveInstanceState writes only the helper's own keys.
            helper = new AccountLifecycleHelper(this, 1001);
            helper.onCreate(accountState);
        }
        if (helper != null) {
            helper.onSaveInstanceState(outState);
        }
    }

    @Nullable
    @Override
    public final StateStore getAuthFeature() {
        StateStoreBuilder builder = new StateStoreBuilder(2);
        builder.add("m_msys");
        builder.add("m_msys_lqd");
        return builder.build();
    }

    @Override
    public final void onAccountReady(@NonNull AccountProfile value) {
        AccountProfile profile = getCurrentRequest();
        // The same read as onViewCreated; onDataReady runs only after both fields are updated.
        if (profile.hasAccount()) {
            msysValue = profile.getString("m_msys", "i");
            lqdSetting = profile.getString("m_msys_lqd", "i");
        } else {
            lqdSetting = msysValue = "i";
        }
        onDataReady();
    }

    public abstract Class<HOST> getHostClass();

    @Override
    public void onFirstScreenView() {
        getTracker().trackScreenView(requireActivity(), getSubtitle(), getDescription(), null);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Class<HOST> clazz = getHostClass();
        // The cast is unchecked, so getHostClass must return the class HOST stands for.
        host = CommonUtils.requireCallbackHost(this, clazz);
        // The older feeding screens follow the host's target child.
        if (host instanceof FeedingHost) {
            ((FeedingHost) host).registerOnChildChangedListener(childChangedListener);
        }
    }

    @Override
    public void onDetach() {
        if (host instanceof FeedingHost) {
            ((FeedingHost) host).unregisterOnChildChangedListener(childChangedListener);
        }
        super.onDetach();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountState = savedInstanceState;

        Bundle args = getArguments();
        // getArguments must not be null here; missing ids fall back to -1.
        recordId = args.getLong(TrackerActivity.EXTRA_USER_LOCAL_ID, -1L);
        childId = args.getLong(TrackerActivity.EXTRA_CHILD_LOCAL_ID, -1L);
    }

    @CallSuper
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AccountProfile profile = getCurrentRequest();
        // Re-read on every view creation so a recreated view uses the current account values.
        if (profile.hasAccount()) {
            msysValue = profile.getString("m_msys", "i");
            lqdSetting = profile.getString("m_msys_lqd", "i");
        } else {
            lqdSetting = msysValue = "i";
        }
    }
}
