/*
 * Shows an address capture form for the saved account and starts syncing that account's data. On
 * first creation onCreate requests a sync for the "com.zennezo.provider" authority. It then adds
 * one PostalAddressFragment, with the launch intent's extras as its arguments, and binds a consent
 * observer to the lifecycle. The fragment restores its own state and drives an AuthFlow. While
 * hasRequestedSync is set it runs loader 6 and keeps the form busy. When showMessage receives
 * POSTAL_ADDRESS_EXTRA, the activity requests syncs for four authorities and finishes.
 */
package com.zennezo.ui;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.account.AccountHelper;
import app.account.AccountProfile;
import app.account.AuthCallback;
import app.account.AuthFlow;
import app.account.ComponentHost;
import app.ads2.ContentWrapper;
import app.ui.bridge.DispatchingCallback;
import app.consent.ConsentDataHelper;
import app.feed.model.AccountSettings;
import app.helpers.AppHelpers;
import app.sync.SyncSettings;
import app.tasks.AcpPrompt;

import com.zennezo.R;
import com.zennezo.abtest.RemoteConfigReader;
import com.zennezo.ui.feeding.LifecycleBinding;
import com.zennezo.ui.feeding.MiniTimerView;
import com.zennezo.ui.fragment.ExpandableState;
import com.zennezo.ui.fragment.ExpandableStateProvider;
import com.zennezo.ui.fragment.FragmentMessageHandler;
import com.zennezo.ui.fragment.HeaderProvider;
import com.zennezo.ui.fragment.PostalAddressCaptureFragment;
import com.zennezo.ui.fragment.ResultListener;
import com.zennezo.ui.view.LinearLayoutWithInterceptTouchEventCallback;
import com.zennezo.utils.SessionHost;

public class PostalAddressPromptActivity extends BaseMenuActivity implements
        SessionHost, ExpandableStateProvider, ActionBarHelper {

    /**
     * Looked up from the layout in onCreate, so it is null until then.
     */
    public View progressView;
    // Signals that we should dismiss ACP prompt
    public boolean isAddressCapturePrompt;
    // A/B test variant.
    public String abTestVariant;
    /**
     * Returned by getExpandableState, so the same instance serves every caller for the activity's
     * lifetime.
     */
    public final DispatchingCallback activityCallbacks = new DispatchingCallback(this, 19);

    /**
     * Used both as the fragment tag and as the message that showMessage reacts to, so changing it
     * changes both.
     */
    public static final String POSTAL_ADDRESS_EXTRA = PostalAddressFragment.class.getName() +
            ".POSTAL_ADDRESS";

    public PostalAddressPromptActivity() {
        super(0);
    }

    /**
     * The Bundle from createArguments becomes the fragment's arguments, because onCreate passes
     * getIntent().getExtras() to PostalAddressFragment.
     */
    public static Intent createIntent(Context context, EntryPoint entryPoint) {
        Intent intent = new Intent(context, PostalAddressPromptActivity.class);
        Bundle extras = PostalAddressCaptureFragment.createArguments(null, entryPoint, false, 1, 1);
        intent.putExtras(extras);
        return intent;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_postal_address_prompt);

        // When the extra is absent this is false, and neither Up nor back dismisses the AcpPrompt.
        isAddressCapturePrompt = getIntent().getBooleanExtra("IS_ADDRESS_CAPTURE_PROMPT", false);

        progressView = findViewById(android.R.id.progress);

        // Stored once per creation, and getProperty returns it whatever key is asked for.
        abTestVariant = RemoteConfigReader.getRegistrationStagePickerWelcome(this).getAdditionalTactic();

        // A null savedInstanceState means a fresh launch, so a rotation or other recreation does
        // not request another sync.
        if (savedInstanceState == null) {
            Account account = AccountHelper.getInstance(this).loadSavedAccount();
            if (account != null) {
                Bundle extras = new Bundle(2);
                // The expedited flag is added only when no sync is running yet, while the manual
                // flag is always set. A sync already in progress is therefore not pushed ahead
                // again.
                boolean active = ContentResolver.isSyncActive(account, "com.zennezo.provider");
                extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                if (!active) {
                    extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
                }
                ContentResolver.requestSync(account, "com.zennezo.provider", extras);
            }
        }


        FragmentManager fm = getSupportFragmentManager();

        // After recreation the FragmentManager has already restored the tagged fragment, and this
        // check keeps a second copy from being added.
        if (fm.findFragmentByTag(POSTAL_ADDRESS_EXTRA) == null) {
            Fragment newFragment = new PostalAddressFragment();
            newFragment.setArguments(getIntent().getExtras());
            androidx.fragment.app.FragmentTransaction tr = fm.beginTransaction();
            tr.replace(R.id.fragment_details, newFragment, POSTAL_ADDRESS_EXTRA);
            tr.commit();
        }

        // The helper's observer is cast to LifecycleBinding and registered on this activity's
        // lifecycle, so it follows the activity's start and stop events.
        ConsentDataHelper consentDataHelper = new ConsentDataHelper(this, 9);
        consentDataHelper.callbacks = new MiniTimerView((ViewGroup) findViewById(R.id.anchor_view), null, true);
        getLifecycle().addObserver((LifecycleBinding) consentDataHelper.observer);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Up dismisses the prompt first when this screen was opened as the address capture prompt,
        // then takes the same path as back.
        if (item.getItemId() == android.R.id.home) {
            if (isAddressCapturePrompt) {
                AcpPrompt.create(getApplicationContext()).dismiss();
            }
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The address form's toolbar becomes the action bar, with Up (handled above) and no title.
     */
    @Override
    public final void setupToolbar(Toolbar toolbar) {
        // Toolbar setup happens when the form calls setupToolbar, not in onCreate. The activity's
        // action bar exists only after that call.
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setTitle(null);
        ab.setDisplayHomeAsUpEnabled(true);
    }

    @NonNull
    @Override
    public final String getProperty(@NonNull String key) {
        return abTestVariant;
    }

    /**
     * The form behind this screen. It persists hasRequestedSync and userData across recreation,
     * forwards auth results and child activity results to AuthFlow, and starts loader 6 through
     * loaderCallbacks.
     */
    public static class PostalAddressFragment extends PostalAddressCaptureFragment implements AuthCallback, HeaderProvider, ResultListener {
        public static final int INITIAL_STATE;

        /**
         * Saved and restored with the instance state. While it is true, isBusy reports true.
         */
        public boolean hasRequestedSync;
        /**
         * Replaced by the restored copy in onCreate only when a non-null one was saved. Otherwise
         * the empty instance created here remains.
         */
        public ContentWrapper userData = new ContentWrapper();
        public final UserDataSessionHost userDataProvider = new UserDataSessionHost(this);
        public FragmentMessageHandler lifecycleHelper;
        public AuthFlow loaderController;
        public final AccountLoaderCallbacks loaderCallbacks = new AccountLoaderCallbacks(this);

        static {
            INITIAL_STATE = 0;
        }

        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            if (savedInstanceState != null) {
                // A missing key yields false, so a state saved without it leaves the form not
                // busy.
                hasRequestedSync = savedInstanceState.getBoolean("HAS_REQUESTED_SYNC");
                // Restore user's data
                ContentWrapper userState = AppHelpers.getParcelableCompat(
                        savedInstanceState, "USER_DATA", ContentWrapper.class);
                if (userState != null) {
                    this.userData = userState;
                }
            }

            // Init Loader controller
            AuthFlow authFlow = new AuthFlow(
                    new ComponentHost(this, 5)
            );
            // The callback is set and the state restored before the view exists. restoreState
            // reads the request code and extras written by onSaveInstanceState.
            loaderController = authFlow;
            authFlow.callback = this;
            authFlow.feature = null;
            authFlow.restoreState(savedInstanceState);
        }

        @Override
        public final void completeCapture(boolean force) {
            // The force argument is ignored, and the capture always completes with true.
            super.completeCapture(true);
        }

        @Override
        public final int getFlowStepCount() {
            return 6;
        }

        @Override
        public final void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);


            // One listener instance is attached to every input field, the country spinner, the
            // skip view and the submit button.
            com.amazon.aps.ads.util.adview.e_2 clickListener = new com.amazon.aps.ads.util.adview.e_2(this, 1);
            line1Layout.getEditText().setOnTouchListener(clickListener);
            line2Layout.getEditText().setOnTouchListener(clickListener);
            addressLayout.getEditText().setOnTouchListener(clickListener);
            unitLayout.getEditText().setOnTouchListener(clickListener);
            districtLayout.getEditText().setOnTouchListener(clickListener);
            postalLayout.getEditText().setOnTouchListener(clickListener);
            cityLayout.getEditText().setOnTouchListener(clickListener);
            stateLayout.getEditText().setOnTouchListener(clickListener);
            countrySpinner.setOnTouchListener(clickListener);
            skipView.setOnTouchListener(clickListener);
            submitButton.setOnTouchListener(clickListener);

            // The intercept callback is installed only when the hint container is that custom
            // layout type. For any other type it gets none.
            if (hintContainer instanceof LinearLayoutWithInterceptTouchEventCallback)
            ((LinearLayoutWithInterceptTouchEventCallback) hintContainer).setOnInterceptTouchEventCallback(

                    new com.google.firebase.crashlytics.internal.concurrency.b_2(clickListener, 9));

            // Created here rather than in onCreate, so onResume, onDestroyView and
            // onAuthResultReceived must run after onViewCreated.
            lifecycleHelper = new FragmentMessageHandler(this, 0);

            // The flag is set before updateFormEnabled runs, so the form already sees isBusy as
            // true. The loader starts on first creation and is re-attached after recreation while
            // still requested.
            if (savedInstanceState == null) {
                if (!hasRequestedSync) {
                    hasRequestedSync = true;
                    updateFormEnabled();
                }
                // Loader id 6 and loaderCallbacks are the same ones onResult passes to
                // restartLoader, so both paths feed one loader.
                loader2.LoaderManager.getInstance(this).initLoader(6, null, loaderCallbacks);
            } else if (hasRequestedSync) {
                updateFormEnabled();
                loader2.LoaderManager.getInstance(this).initLoader(6, null, loaderCallbacks);
            }
        }

        @Override
        public final void onDestroyView() {
            super.onDestroyView();
            // Released together with the view, while register runs in onStart. The pair follows
            // the view and start cycle.
            loaderController.release();
            lifecycleHelper.clearPendingMessages();
        }

        @Override
        public final void onStart() {
            super.onStart();
            loaderController.register();
        }

        @Override
        public final void onResume() {
            super.onResume();
            // Resumed on every onResume, and cleared when the view is destroyed.
            lifecycleHelper.resume();
        }

        @Override
        public final void onSaveInstanceState(Bundle outState) {
            // AuthFlow's pending request code and extras are written under its own keys, so
            // restoreState can pick them up after recreation.
            super.onSaveInstanceState(outState);
            AuthFlow authFlow = loaderController;
            // Saved under AuthFlow's own keys so restoreState in onCreate can read them
            // back.
            outState.putInt(AuthFlow.REQUEST_CODE_KEY, authFlow.pendingRequestCode);
            outState.putBundle(AuthFlow.PENDING_EXTRAS_KEY, authFlow.pendingExtras);
            // Save user's data
            outState.putParcelable("USER_DATA", userData);
            outState.putBoolean("HAS_REQUESTED_SYNC", hasRequestedSync);
        }

        @Override
        public final boolean isBusy() {
            // Stays true from the moment hasRequestedSync is set, even if the superclass reports
            // idle.
            return super.isBusy() || hasRequestedSync;
        }

        @Override
        public final void onChildActivityResult(int requestCode, int resultCode, Intent data) {
            // Only the request and result codes reach AuthFlow, and the data Intent is dropped.
            loaderController.onActivityResult(requestCode, resultCode);
        }

        @Override
        public final void onAccountValidated(AccountProfile profile,
                                       AccountSettings settings) {
        }

        @Override
        public final void onAccountReady(final AccountProfile profile) {
        }

        /**
         * Only code 1 is handled. It marks the sync as requested, refreshes the form when the flag
         * was newly set, and restarts loader 6. Any other code is ignored.
         */
        @Override
        public final void onResult(int what, Bundle extras) {
            switch (what) {
                case 1: {
                    if (!hasRequestedSync) {
                        hasRequestedSync = true;
                        updateFormEnabled();
                    }
                    loader2.LoaderManager.getInstance(this).restartLoader(6, null, loaderCallbacks);
                    break;
                }
            }
        }

        @Override
        public final void onAuthError(int errorCode) {
        }

        @Override
        public final void onAuthResultReceived(int result, Bundle extras) {
            // Results are handed to lifecycleHelper instead of being handled here, so they go
            // through the helper created in onViewCreated.
            lifecycleHelper.sendWithBundle(result, extras);
        }

        @Override
        public final void onRetryScheduled(long nextTime, boolean isFatal) {

        }

        @Override
        public final SessionHost getSessionHost() {
            // The same UserDataSessionHost built at field initialisation is returned on every
            // call.
            return userDataProvider;
        }

        @Override
        public final String getDescription() {
            return "Update_profile";
        }

        @Override
        public final String getImageUrl() {
            return "settings";
        }

        @Override
        public final void selectDefaultCountry() {
            // The country comes from the name field of the userData reached through
            // userDataProvider.
            String country = userDataProvider.fragment.userData.name;

            // If the name is empty, or selectCountry returns false for it, the superclass default
            // is selected instead.
            if (!TextUtils.isEmpty(country) && selectCountry(country)) {
                return;
            }

            super.selectDefaultCountry();
        }
    }

    @Override
    public final void clearSession() {

    }

    @Override
    public final void setUser(ContentWrapper newUser) {
        // The new user value is ignored, and receiving one only marks the activity result as
        // RESULT_OK.
        setResult(RESULT_OK);
    }

    @Override
    public final void setAccount(Account account) {

    }

    @Override
    public final ContentWrapper getUserData() {
        // Callers must not ask this activity for user data, because the call always throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public final void showMessage(String message) {
        // Any message other than POSTAL_ADDRESS_EXTRA is ignored and the activity stays open.
        if (POSTAL_ADDRESS_EXTRA.equals(message)) {
            Account account = AccountHelper.getInstance(this).loadSavedAccount();
            if (account != null) {
                // Begin full sync manually.
                String[] authorities = SyncSettings.authorities;
                // Only the first four entries of SyncSettings.authorities are synced. Each gets
                // the same manual flag and the expedited flag when idle, as in onCreate.
                for (int i = 0; i < 4; i++) {
                    String authority = authorities[i];
                    Bundle extras = new Bundle(2);
                    boolean active = ContentResolver.isSyncActive(account, authority);
                    extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                    if (!active) {
                        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
                    }
                    ContentResolver.requestSync(account, authority, extras);
                }
            }

            // The activity finishes once the message matches, even when no account is saved and no
            // sync was requested.
            finish();
        }
    }

    @Override
    public final void restoreState(Bundle savedInstanceState) {
    }

    @Override
    public final ContentCategory getNavigation() {
        return null;
    }

    @Override
    public final boolean handleBackPressed() {
        if (isAddressCapturePrompt) {
            AcpPrompt.create(getApplicationContext()).dismiss();
        }
        // Returning false after the optional dismissal leaves the back press to the default
        // handling.
        return false;
    }

    @NonNull
    @Override
    public final ExpandableState getExpandableState() {
        return activityCallbacks;
    }


}
