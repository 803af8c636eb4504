package com.zennezo.ui.feeding;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.account.AccountProfile;
import state.StateStore;
import statebuilder.StateStoreBuilder;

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

    public void onDataReady() {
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
        host = (HOST) CommonUtils.requireCallbackHost(this, clazz);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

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
