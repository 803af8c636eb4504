/*
 * Runs account creation as a skipped registration: the view stays hidden, attemptSkipRegistration
 * starts on the first view creation, and a failed sign-in posts a back press through
 * SkipBackHandler. The handler is created in onCreate and is passed the fragment's onResume and
 * onDestroyView calls.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.zennezo.utils.LoaderResponse;

public class SkippedCreateAccountFragment extends CreateAccountFragment {

    public SkipBackHandler backHandler;

    @Override
    @Nullable
    public String getTrackingScreen() {
        return "Additional_info";
    }

    @Override
    public void onTrackPage() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backHandler = new SkipBackHandler(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        backHandler.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        backHandler.onResume();
    }

    @Override
    public void onSignInFail(@Nullable Account account,
                             @NonNull Loader<LoaderResponse<Account>> loader,
                             @NonNull LoaderResponse<Account> response) {
        super.onSignInFail(account, loader, response);
        // Posting defers the back press until the current callback has returned, instead of
        // leaving the screen in the middle of it.
        backHandler.scheduleBackPress();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view stays hidden while registration is skipped.
        view.setVisibility(View.INVISIBLE);
        // Only on first creation; after recreation the skip attempt is not started again.
        if (savedInstanceState == null) {
            attemptSkipRegistration();
        }
    }

    /**
     * scheduleBackPress removes any queued message before sending, so at most one back press is
     * pending; handling it calls the activity's onBackPressed.
     */
    public static class SkipBackHandler extends FragmentHandler<SkippedCreateAccountFragment> {
        public SkipBackHandler(SkippedCreateAccountFragment fragment) {
            super(fragment);
        }

        @Override
        public void onHandleMessage(SkippedCreateAccountFragment fragment, Message msg) {
            switch (msg.what) {
                case 0:
                    fragment.getActivity().onBackPressed();
                    break;
            }
        }

        public void scheduleBackPress() {
            removeMessages(0);
            sendEmptyMessage(0);
        }
    }
}
