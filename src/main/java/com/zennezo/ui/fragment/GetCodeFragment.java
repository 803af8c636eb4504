/*
 * Screen inside ResetPasswordActivity that starts loader 0 for the account name held in the
 * activity's state. While a load is running, the host's expandable state is expanded and the
 * submit button is disabled. When the view is recreated, an existing loader 0 is re-attached and
 * the loading state restored. The second button finishes the activity with a result that carries
 * REQUEST_LOGIN. The host and state provider resolved in onAttach are used by every later step.
 */
package com.zennezo.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.ui.ResetPasswordActivity;
import com.zennezo.ui.feeding.FeedingDispatcher;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.Marker2;
import loader2.LoaderManager;
import app.tracking4.TrackingManager;

public class GetCodeFragment extends BaseFragment implements View.OnClickListener {
    public static final String ACCOUNT_NAME_KEY = GetCodeFragment.class.getSimpleName() +
            ".ACCOUNT_NAME";

    public View submitButton;
    public Marker2 host;
    public ExpandableStateProvider stateProvider;
    /**
     * One callbacks instance for loader 0, used both when the loader is restarted on click and
     * when it is re-attached in onViewCreated.
     */
    public final FeedingDispatcher loaderCallbacks = new FeedingDispatcher(this, 14);

    @Override
    public final @NonNull String getSubtitle() {
        return "Get_code";
    }

    @Override
    public final void onFirstScreenView() {
        final Activity activity = requireActivity();
        getTracker().trackScreenView(activity, "Get_code", getDescription(), null);
    }

    @Override
    public final void onScreenTracked() {
        final TrackingManager tracker = getTracker();
        tracker.sendEvent("registration_get_code_screen_view", TrackingManager.buildPageViewParams(this), null);
    }

    public final void setLoading(boolean loading) {
        // Needs a created view: submitButton is only set in onViewCreated, so calling this earlier
        // throws NullPointerException.
        stateProvider.getExpandableState().setExpanded(loading);
        this.submitButton.setEnabled(!loading);
    }

    @NonNull
    @Override
    public final String getLabel() {
        return "e62531ee01f44768b80020d0e5f3140a";
    }

    @NonNull
    @Override
    public final String getLink() {
        return "verify_account";
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Resolved at attach time so that onClick, setLoading and onDestroyView can use them
        // without null checks.
        this.host = CommonUtils.requireCallbackHost(this, Marker2.class);
        this.stateProvider = CommonUtils.requireCallbackHost(this, ExpandableStateProvider.class);
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case android.R.id.button1: {
                final Bundle args = new Bundle(1);
                // The host must be a ResetPasswordActivity; any other Marker2 host fails here with
                // ClassCastException.
                final ResetPasswordActivity host = (ResetPasswordActivity)this.host;
                final String accountName = host.state.accountName;
                args.putString(ACCOUNT_NAME_KEY, accountName);
                // Restarting rather than initialising makes each click run loader 0 with the
                // arguments just built.
                LoaderManager.create(this).restartLoader(0, args, this.loaderCallbacks);
                break;
            }
            case android.R.id.button2: {
                // The same cast is required here; the result carries REQUEST_LOGIN set to true
                // before the activity finishes.
                final Activity activity = (ResetPasswordActivity) this.host;
                final Intent intent = new Intent();
                intent.putExtra(ResetPasswordActivity.REQUEST_LOGIN, true);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                break;
            }
            default:
                break;
        }
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(2131624214, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Collapses the host's state when the view goes, so an indicator set by setLoading does
        // not outlive this screen.
        this.stateProvider.getExpandableState().setExpanded(false);
    }

    @Override
    public final void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.submitButton = view.findViewById(android.R.id.button1);
        this.submitButton.setOnClickListener(this);
        view.findViewById(android.R.id.button2).setOnClickListener(this);

        // Reconnect to the loader if it exists.
        final LoaderManager loaders = LoaderManager.create(this);
        // Re-attaches only when loader 0 already exists. With no loader there was no pending
        // request, and the screen starts idle.
        if (loaders.getLoader(0) != null) {
            setLoading(true);
            loaders.initLoader(0, Bundle.EMPTY, this.loaderCallbacks);
        }
    }
}
