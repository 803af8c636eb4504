/*
 * Requests a password-reset verification code for the account name held by the
 * ResetPasswordListener. The submit button restarts loader 0 with that name. onCreateLoader turns
 * progress on, and onLoadFinished turns it off, then either tracks the event and reports the
 * fragment finished, or shows the response message in a snackbar. The loader is destroyed after
 * each result. onAttach must resolve both callbacks, and initUI must run before setLoading,
 * because both are used without null checks.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zennezo.net.loaders.ResetPasswordGetCodeLoader;
import com.zennezo.ui.LoaderUtils;
import com.zennezo.ui.adapter.viewholder.SnackbarUtil;
import com.zennezo.utils.CallbackUtils;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.ResetPasswordListener;
import com.qualalia.view.R;

public class ResetPasswordGetCodeFragment
    extends BaseFragment
    implements View.OnClickListener {
    public static final String TAG =
        ResetPasswordGetCodeFragment.class.getSimpleName();

    private static final String KEY_ACCOUNT_NAME =
        TAG.concat(".ACCOUNT_NAME");

    private ResetPasswordListener listener;
    private ProgressProvider progressProvider;

    private View submitButton;


    public static final ResetPasswordGetCodeFragment getInstance() {

        ResetPasswordGetCodeFragment fragment = new ResetPasswordGetCodeFragment();
        return fragment;
    }

    /**
     * Loader 0 carries the account name in its args only when requestCode starts it.
     */
    private LoaderManager.LoaderCallbacks<LoaderResponse<Boolean>> loaderCallbacks =
        new LoaderManager.LoaderCallbacks<LoaderResponse<Boolean>>() {

            @Override
            @NonNull
            public Loader<LoaderResponse<Boolean>> onCreateLoader(int id, @Nullable Bundle args) {
                // Read only when a loader is actually created, which happens through restartLoader
                // in requestCode.
                String emailAddress = args.getString(KEY_ACCOUNT_NAME);
                setLoading(true);
                return new ResetPasswordGetCodeLoader(requireContext(), emailAddress);
            }

            @Override
            public void onLoadFinished(
                @NonNull Loader<LoaderResponse<Boolean>> loader, LoaderResponse<Boolean> response) {
                setLoading(false);
                // Success needs no exception and a data value of true; a null or false value falls
                // to the snackbar.
                if (response.getException() == null &&
                    response.getData() != null &&
                    response.getData()) {
                    getTrackingManager().trackVerificationCodeSent(getTrackingSection(), getTrackingScreen());
                    listener.onFragmentFinished(getTag());
                } else {
                    SnackbarUtil.make(requireView(), response.getMessage(), 0,
                        R.color.secondary4_5).show();
                }
                // Destroying the loader after each result means onViewCreated only finds one that
                // is still running.
                LoaderUtils.destroyLoader(LoaderManager.getInstance(ResetPasswordGetCodeFragment.this), loader.getId());
            }

            @Override
            public void onLoaderReset(
                @NonNull Loader<LoaderResponse<Boolean>> loader) {
            }

        };

    @Nullable
    @Override
    public View onCreateView(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        return (inflater.inflate(R.layout.fragment_reset_password_get_code, container, false));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = CallbackUtils.getCallback(this, ResetPasswordListener.class);
        progressProvider = CallbackUtils.getCallback(this, ProgressProvider.class);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initUI(view);

        LoaderManager loaderManager = LoaderManager.getInstance(this);

        // A loader that still exists here was started before the view was recreated, so progress
        // is restored and the callbacks are reattached. initLoader reuses the existing loader, so
        // the empty bundle is never read by onCreateLoader.
        Loader<LoaderResponse<Boolean>> loader =
            loaderManager.<LoaderResponse<Boolean>>getLoader(0);
        if (loader != null) {
            setLoading(true);
            loaderManager.initLoader(
                 0, Bundle.EMPTY, loaderCallbacks);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the progress indicator when the view goes away, so it does not stay on screen
        // after this fragment.
        progressProvider.getProgressCallback().showProgress(false);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case android.R.id.button1: {
                requestCode();
                break;
            }
            case android.R.id.button2: {
                listener.onRequestLogin();
                break;
            }
        }
    }

    private void requestCode() {
        Bundle args = new Bundle(1);
        // The account name comes from the listener's profile data, and restartLoader replaces any
        // earlier request that was still running.
        args.putString(KEY_ACCOUNT_NAME, listener.getProfileData().accountName);
        LoaderManager.getInstance(this).restartLoader(
            0, args, loaderCallbacks);
    }

    private void initUI(@NonNull View view) {
        submitButton = view.findViewById(android.R.id.button1);
        submitButton.setOnClickListener(this);
        view.findViewById(android.R.id.button2).setOnClickListener(this);
    }

    @Override
    @Nullable
    public String getTrackingScreen() {
        return "Get_code";
    }

    @Override
    public void onTrackPage() {
        getTrackingManager().trackScreenGetCode(requireActivity(), getTrackingSection());
        getTrackingManager().trackScreenGetCodeSnowPlow(getTrackingSection());
    }

    /**
     * The button is disabled while progress shows, so a second request cannot start during a load.
     */
    public void setLoading(boolean loading) {
        progressProvider.getProgressCallback().showProgress(loading);
        submitButton.setEnabled(!loading);
    }


}
