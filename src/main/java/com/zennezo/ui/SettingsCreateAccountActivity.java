/*
 * Hosts the profile-completion form shown from settings and returns the resulting account to the
 * caller. On a fresh start it picks the account from the "authAccount" extra or the current
 * account and requests a manual sync for it. It then starts the account loader and, for the
 * current account only, listens for account changes until it is destroyed. mFlowState is shared by
 * the dialog and result handlers and is saved across recreation: restoreState sets it to 1 when it
 * hands the login intent over with request code 1. While no login is pending, a cancelled re-auth
 * dialog with no profile form present ends the screen. The nested CompleteProfileFragment changes
 * its fields, texts and tracking events with its mode.
 */
package com.zennezo.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;

import app.account.AccountHelper;
import app.account.AccountProfile;
import app.account.AccountUtil;
import consent.webview.BootstrapHelper;
import app.ui.bridge.DispatchingCallback;
import com.zennezo.ui.fragment.AccountCallback;
import com.zennezo.ui.fragment.CreateAccountFragment;
import com.zennezo.ui.fragment.ExpandableState;
import com.zennezo.ui.fragment.ExpandableStateProvider;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.MiscHelpers;
import com.zennezo.utils.SessionHost;
import app.consent4.ConsentConfig;
import app.consent4.ConsentViewController;
import app.consent4.ConsentViewState;
import app.consent4.InAppConsentLoader;
import app.consent.util.IntentActions;
import app.dialog2.IndexSelectionListener;
import app.dialog2.ResultCallback;
import app.dialog2.BaseDialogFragment;
import app.helpers.AppHelpers;
import app.breastfeeding.AccountsListener;
import app.ads2.ContentWrapper;
import app.tracking4.TrackingManager;

import java.util.LinkedHashMap;
import java.util.Objects;
import uihelpers.LegalTextLayoutListener;

public class SettingsCreateAccountActivity extends BaseMenuActivity
        implements SessionHost, AccountCallback, ExpandableStateProvider,
        ResultCallback, IndexSelectionListener {
    /**
     * All four strings are prefixed with the nested CompleteProfileFragment's full class name.
     */
    public static final String createAccountTag = CompleteProfileFragment.class
            .getName() + ".CREATE_ACCOUNT";
    public static final String dialogLoginTag = CompleteProfileFragment.class
            .getName() + ".DIALOG_LOGIN";
    public static final String userDataKey =
            CompleteProfileFragment.class.getName() + ".USER_DATA";
    public static final String pendingRequestCodeKey =
            CompleteProfileFragment.class.getName() + ".PENDING_REQUEST_CODE";

    // 0 while no login is pending, 1 once the login screen has been started
    public int mFlowState = 0;
    /**
     * True when mAccount equals the current account, including when both are null; it decides
     * whether the sync listener is registered in onCreate and unregistered in onDestroy.
     */
    public boolean mCurrentAccount;
    public Account mAccount;
    public View mProgressView;
    public ContentWrapper mUserData;
    public boolean mFromSettings;

    public final DispatchingCallback mFragmentListener = new DispatchingCallback(this, 21);

    public final androidx.appcompat.view.menu.n_2 mAccountLoaderCallbacks =
            new androidx.appcompat.view.menu.n_2((Object) this, 17);

    /**
     * Registered and unregistered under the same mCurrentAccount check, so each registration has a
     * matching unregistration.
     */
    public final AccountsListener mAccountSyncListener = new AccountsListener(this, 4);

    public SettingsCreateAccountActivity() {
        super();
    }

    @Override
    public void onResultCancelled(int requestCode, Bundle extras) {
        switch (requestCode) {
            case 23:
                // Nothing is left to show without a pending login and without the profile form
                if (mFlowState == 0
                        && getSupportFragmentManager().findFragmentByTag(createAccountTag) == null) {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onResultReceived(int requestCode, int resultCode, Intent result) {
        switch (requestCode) {
            case 2:
                // A cancelled result falls through to finish() without setting a result.
                if (resultCode == RESULT_OK) {
                    if (result != null) {
                        // When the caller asks for a login, the screen stays open: the flow is
                        // reset to 0 and the re-auth dialog is shown again with empty credentials.
                        if (result.getBooleanExtra(ResetPasswordActivity.REQUEST_LOGIN, false)) {
                            mFlowState = 0;
                            showReauthDialog(null, null);
                            return;
                        }
                    } else {
                        String profileDataKey = ResetPasswordActivity.PROFILE_DATA;
                    }

                    // Any other OK result, with or without data, is passed back to this activity's
                    // caller unchanged.
                    setResult(RESULT_OK, result);
                }
                finish();
                break;

            // Request code 1 is the one restoreState uses for the login screen; an OK result is
            // forwarded, and the screen ends either way.
            case 1:
                if (resultCode == RESULT_OK) {
                    setResult(resultCode, result);
                }
                finish();
                break;
        }
    }

    @Override
    public void onResultReceived(int requestCode, Bundle extra) {
        switch (requestCode) {
            case 23:
                // A login that is already pending is not started a second time.
                if (mFlowState == 0) {
                    restoreState(extra);
                }
                break;
        }
    }

    public void showProfileFragment(int loaderType, int mode) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(createAccountTag);
        // An existing form is kept when it has no arguments or was built for the same loader type
        // and mode; a missing loader-type key defaults to the requested value and counts as a
        // match. For example, an existing form with (3, 1) makes a call with (3, 1) return early,
        // while a call with (3, 2) adds a new form.
        if (fragment != null) {
            Bundle args = fragment.getArguments();
            if (args == null || (args.getInt(CompleteProfileFragment.loaderTypeKey, loaderType) == loaderType
                    && args.getInt(CompleteProfileFragment.modeKey, 0) == mode)) {
                return;
            }
        }
        // The new form is added under the same tag, so later lookups by createAccountTag can find
        // it.
        fragment = new CompleteProfileFragment();
        Bundle args = new Bundle(1);
        args.putInt(CompleteProfileFragment.loaderTypeKey, loaderType);
        args.putInt(CompleteProfileFragment.modeKey, mode);
        fragment.setArguments(args);

        FragmentTransaction tr = fm.beginTransaction();
        tr.add(2131427909, fragment, createAccountTag);
        tr.commit();
    }

    @Override
    public void clearSession() {
    }

    public void showReauthDialog(String name, String password) {
        FragmentManager fm = getSupportFragmentManager();
        // The tag lookup keeps at most one re-auth dialog on screen at a time.
        if (fm.findFragmentByTag(dialogLoginTag) == null) {
            Bundle extras = new Bundle(2);
            extras.putString("authAccount", name);
            extras.putString("password", password);
            BaseDialogFragment fragment = new BaseDialogFragment();
            Bundle args = new Bundle();
            args.putInt(BaseDialogFragment.DIALOG_TYPE_KEY, 23);
            args.putCharSequence(BaseDialogFragment.TITLE_KEY, getString(2132017650));
            args.putInt(BaseDialogFragment.TITLE_STYLE_KEY, 2132084196);
            args.putString(BaseDialogFragment.DESCRIPTION_KEY, getString(2132017648));
            // The right button reports onResultReceived (the left one a cancel, which ends the screen).
            args.putString(BaseDialogFragment.RIGHT_BUTTON_ACTION_KEY, getString(2132017649));
            // These credentials travel with the right button, reach onResultReceived with request
            // code 23 and end up in the login intent that restoreState builds.
            args.putBundle(BaseDialogFragment.RIGHT_BUTTON_EXTRAS_KEY, extras);
            fragment.setArguments(args);
            fragment.show(fm, dialogLoginTag);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The account, user data and flow state are restored from these keys in onCreate, so a
        // recreated activity does not request another sync.
        outState.putParcelable(IntentActions.EXTRA_ACCOUNT, mAccount);
        outState.putParcelable(userDataKey, mUserData);
        outState.putInt(pendingRequestCodeKey, mFlowState);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls see the newest extras.
        setIntent(intent);
    }

    @Override
    public void restoreState(Bundle extra) {
        // Setting the flow state before dispatching keeps onResultReceived and the cancel handlers
        // from starting a second login or finishing the screen meanwhile.
        mFlowState = 1;
        Intent loginIntent = new Intent(this, SettingsLoginActivity.class);
        if (extra != null) {
            // Credentials from the dialog, if any, become extras of the login intent.
            loginIntent.putExtras(extra);
        }
        dispatchActivityResult(1, loginIntent);
    }

    @Override
    public void showMessage(String message) {
    }

    @Override
    public ContentWrapper getUserData() {
        return mUserData;
    }

    @Override
    public void setUser(ContentWrapper user) {
        // Does nothing
    }

    @Override
    public void setAccount(Account account) {
        // Does nothing
    }

    @Override
    public void returnAccountResult(Account account) {
        // The caller receives the account as name and type under the standard AccountManager keys,
        // then the screen closes.
        Intent result = new Intent();
        result.putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putExtra(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public String getProperty(String property) {
        return null;
    }

    @Override
    public ExpandableState getExpandableState() {
        return mFragmentListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131624004);
        mProgressView = findViewById(android.R.id.progress);
        Intent intent = getIntent();
        mFromSettings = intent.getBooleanExtra(IntentActions.EXTRA_FROM_SETTINGS, false);
        if (savedInstanceState != null) {
            mAccount = AppHelpers.getParcelableCompat(savedInstanceState,
                    IntentActions.EXTRA_ACCOUNT, Account.class);
            mUserData = AppHelpers.getParcelableCompat(savedInstanceState,
                    userDataKey, ContentWrapper.class);
            // Restored values take precedence over the intent, and the sync request below is
            // skipped.
            mFlowState = savedInstanceState.getInt(pendingRequestCodeKey);
        } else {
            String authAccount = intent.getStringExtra("authAccount");
            // An empty or missing "authAccount" extra falls back to the current account, which may
            // itself be null; then no sync is requested.
            mAccount = TextUtils.isEmpty(authAccount) ?
                    getAccount() : AccountHelper.createAccount(authAccount);
            // request user data sync account
            if (mAccount != null) {
                Bundle extras = new Bundle(2);
                boolean syncActive = ContentResolver.isSyncActive(mAccount,
                        "com.zennezo.provider");
                // The sync is marked expedited only when none is already running for this account
                // and authority; it is always marked manual.
                if (!syncActive) {
                    extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
                }
                extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                ContentResolver.requestSync(mAccount, "com.zennezo.provider", extras);
            }
        }
        // Objects.equals treats two nulls as equal, so with no account at all this is true and the
        // listener is still registered.
        mCurrentAccount = Objects.equals(mAccount, getAccount());
        Bundle args = new Bundle(1);
        args.putParcelable(IntentActions.EXTRA_ACCOUNT, mAccount);
        // The account, possibly null, reaches the loader through its arguments.
        LoaderManager.getInstance(this)
                .initLoader(0, args, mAccountLoaderCallbacks);
        if (mCurrentAccount) {
            AccountHelper.getInstance(this)
                    .registerListener(mAccountSyncListener);
        }
        // The secure window flag is on for the screen's whole life and is cleared again in
        // onDestroy.
        CommonUtils.setSecureFlag(this, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CommonUtils.setSecureFlag(this, false);
        if (mCurrentAccount) {
            AccountHelper.getInstance(this)
                    .unregisterListener(mAccountSyncListener);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onIndexSelected(int index) {
        switch (index) {
            case 23:
                // Nothing is left to show without a pending login and without the profile form
                if (mFlowState == 0
                        && getSupportFragmentManager().findFragmentByTag(createAccountTag) == null) {
                    finish();
                }
                break;
        }
    }

    @Override
    public String getImageUrl() {
        return "registration";
    }

    @Override
    public ContentCategory getNavigation() {
        return null;
    }

    /**
     * Profile form whose mode picks the fields and texts: mode 0 shows only a password field, mode
     * 1 shows both fields, mode 2 shows only the username/email field, and other values show both
     * but use the generic "complete_profile" label, link and event. The consent checkboxes are run
     * by a ConsentViewController that is built in onViewCreated and fed by an InAppConsentLoader.
     */
    public static class CompleteProfileFragment extends CreateAccountFragment {
        public static final String consentStateKey =
                CompleteProfileFragment.class.getName() + ".CONSENT_CONTROLLER_STATE";
        public static final String usernameKey =
                CompleteProfileFragment.class.getName() + ".USERNAME";
        public static final String consentSnapshotKey =
                CompleteProfileFragment.class.getName() + ".CONSENT_SNAPSHOT";
        public static final String loaderTypeKey =
                CompleteProfileFragment.class.getName() + ".REG_LOADER_TYPE";
        public static final String modeKey =
                CompleteProfileFragment.class.getName() + ".MODE";

        public View mSubmitButton2;
        public TextView mErrorView;
        public ViewGroup mCheckboxContainer;
        public ConsentViewController mConsentController;
        public int mLoaderType;
        public int mMode;

        public InAppConsentLoader mConsentControllerLoader;
        public ConsentConfig mConsentSnapshot;
        /**
         * Any one of these three flags makes updateLoadingState hide the submit button and disable
         * the checkboxes and the second submit view.
         */
        public boolean mFormEnabled;
        public boolean mRegistrationInProgress;
        public boolean mConsentFragmentInitialized;

        /**
         * One listener serves both submit views, the skip button and the consent controller.
         */
        public final AccountFormClickListener mClickListener = new AccountFormClickListener(this);

        public final SettingsAccountLoaderCallbacks mLoaderCallbacks = new SettingsAccountLoaderCallbacks(this);

        public final AccountCreationCallbacks mSettingsConsentListener = new AccountCreationCallbacks(this);

        public CompleteProfileFragment() {
            super();
        }

        @Override
        public String getImageUrl() {
            return "registration";
        }

        @Override
        public String getDescription() {
            return "Update_profile";
        }

        @Override
        public String getLabel() {
            // Maps the mode to its label, with unknown modes falling back to "complete_profile".
            switch (mMode) {
                case 0:
                    return "create_password";
                case 1:
                    return "create_username_password";
                case 2:
                    return "create_username";
                default:
                    return "complete_profile";
            }
        }

        @Override
        public String getSubtitle() {
            return "Complete_profile";
        }

        @Override
        public int getStepIndex() {
            return mLoaderType;
        }

        @Override
        public boolean hasPasswordField() {
            return mMode != 2;
        }

        @Override
        public boolean hasEmailField() {
            return mMode != 0;
        }

        @Override
        public String getLink() {
            // One fixed identifier per mode; onFirstScreenView sends it as the "screen" parameter.
            switch (mMode) {
                case 0:
                    return "f90fcfd3eef34857aa8f7950d5cccc4c";
                case 1:
                    return "5230ced9e37f4a2e9674d0d15f7c5230";
                case 2:
                    return "72a5c23c9cc24bd39ac4f15e46fcbd59";
                default:
                    return "4743e66c409c4b2587ad642ccee9fcfc";
            }
        }

        @Override
        public void setUserCredentials(String username, String password) {
            super.setUserCredentials(username, password);
            ContentWrapper user = userDataProvider.getUserData();
            // The consent snapshot is attached to the user data only when at least one credential
            // is non-empty and the consent controller exists; otherwise extra is cleared to null.
            user.extra = (TextUtils.isEmpty(username) && TextUtils.isEmpty(password)) || mConsentController == null ?
                    null : mConsentController.buildSnapshot();
        }

        @Override
        public boolean isInputValid(boolean alertViews) {
            final MiscHelpers validator = mConsentController.validator;
            // All validator views are refreshed before validation, so the result reflects their
            // current values.
            validator.refreshAll();
            if (!validator.validateViews(alertViews)) {
                return false;
            }
            return alertViews;
        }

        @Override
        public void setFormEnabled(boolean enabled) {
            // The shared loading state is recomputed only when the flag actually changes.
            if (mFormEnabled != enabled) {
                mFormEnabled = enabled;
                updateLoadingState();
            }
        }

        public void updateLoadingState() {
            // Combines the three flags. For example, with mFormEnabled false and
            // mRegistrationInProgress true, enabled is true, so the submit button becomes
            // invisible and the checkboxes are disabled.
            boolean enabled = mFormEnabled || mConsentFragmentInitialized || mRegistrationInProgress;
            super.setFormEnabled(enabled);
            boolean checkboxEnabled = !enabled;
            // The submit button is also hidden while no consent snapshot is available.
            submitButton.setVisibility(enabled || mConsentSnapshot == null ? View.INVISIBLE : View.VISIBLE);
            if (mConsentController != null) {
                mConsentController.setCheckboxesEnabled(checkboxEnabled);
            }
            if (mSubmitButton2 != null) {
                mSubmitButton2.setEnabled(checkboxEnabled);
            }
        }

        @Override
        public void onFirstScreenView() {
            TrackingManager tracker = getTracker();
            FragmentActivity activity = requireActivity();
            String link = getLink();
            // The screen name and category parameters are fixed; only the "screen" entry varies
            // with the mode.
            LinkedHashMap params = tracker.buildScreenParams("Update_profile", "Complete_profile");
            params.put("screen", link);
            tracker.trackScreenView(activity, "Complete_profile", "Update_profile", params);
        }

        @Override
        public void onScreenTracked() {
            // Sends one page-view event per mode, with unknown modes reported as complete_profile.
            switch (mMode) {
                case 0:
                    getTracker().sendEvent("registration_create_password_screen_view",
                            TrackingManager.buildPageViewParams(this), null);
                    break;

                case 1:
                    getTracker().sendEvent("registration_username_password_screen_view",
                            TrackingManager.buildPageViewParams(this), null);
                    break;

                case 2:
                    getTracker().sendEvent("registration_create_username_screen_view",
                            TrackingManager.buildPageViewParams(this), null);
                    break;

                default:
                    getTracker().sendEvent("registration_complete_profile_screen_view",
                            TrackingManager.buildPageViewParams(this), null);
                    break;
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle args = requireArguments();
            // Arguments are required; a missing loader type becomes -1 and a missing mode becomes
            // 0.
            mLoaderType = args.getInt(loaderTypeKey, -1);
            mMode = args.getInt(modeKey, 0);
            BootstrapHelper.initialize(requireContext());
            // The consent loader is created once per fragment instance, and each new view
            // configures and starts it again in onViewCreated.
            mConsentControllerLoader = new InAppConsentLoader(1);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(2131624216, container, false);
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // The controller exists only after onViewCreated, so state is saved only once a view
            // has been built.
            if (mConsentController != null) {
                outState.putParcelable(consentStateKey, mConsentController.savedState);
            }
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            int titleId, subtitleId;
            int iconId = 2131231929;
            // Mode 0 and any unknown mode share the default texts and use a different icon from
            // modes 1 and 2.
            switch (mMode) {
                case 1:
                    titleId = 2132019126;
                    subtitleId = 2132019123;
                    break;
                case 2:
                    titleId = 2132019125;
                    subtitleId = 2132019122;
                    break;
                default:
                    iconId = 2131231930;
                    titleId = 2132019124;
                    subtitleId = 2132019121;
                    break;
            }
            ImageView icon = view.findViewById(2131428405);
            icon.setImageResource(iconId);
            TextView title = view.findViewById(2131429446);
            title.setText(titleId);
            TextView subtitle = view.findViewById(2131428012);
            subtitle.setText(subtitleId);
            mSubmitButton2 = view.findViewById(2131428606);
            mSubmitButton2.setOnClickListener(mClickListener);
            mCheckboxContainer = view.findViewById(2131427854);
            mErrorView = view.findViewById(2131429050);
            LegalTextLayoutListener.watchLegalTextWithCheckboxes(mErrorView, mCheckboxContainer);
            View skipButton = view.findViewById(2131427807);
            skipButton.setOnClickListener(mClickListener);
            ConsentViewState state = null;
            if (savedInstanceState != null) {
                state = AppHelpers.getParcelableCompat(
                        savedInstanceState, consentStateKey, ConsentViewState.class);
            }
            mConsentController = new ConsentViewController(
                    mCheckboxContainer, submitButton, mClickListener, mErrorView,
                    new ProfileActionListener(this, 0),
                    state != null ? state : new ConsentViewState());
            final Context context = requireContext();
            AccountProfile profile = AccountUtil.getProfile(context);
            // The account is null for a profile that isn't signed in; the loader passes it on as is.
            mConsentControllerLoader.account = profile.account;
            mConsentControllerLoader.onVendorSelected(profile.getCountryOrDefault(context));
            mConsentControllerLoader.listener = mSettingsConsentListener;
            final LoaderManager lm = LoaderManager.getInstance(this);
            // Loader id 1 is used for the consent data, and id 2 is checked below for a running
            // registration.
            mConsentControllerLoader.init(context, lm, 1);
            // onDismissed starts (or restarts, when its parameters changed) the consent loader.
            mConsentControllerLoader.onDismissed();
            // Reconnect to a registration that is still running
            if (lm.getLoader(2) != null) {
                // The flag is set before reattaching, so the form shows its loading state right
                // away.
                if (!mRegistrationInProgress) {
                    mRegistrationInProgress = true;
                    updateLoadingState();
                }
                // initLoader with an existing id reconnects the callbacks to the running loader
                // and does not start a new one.
                lm.initLoader(2, null, mLoaderCallbacks);
            }
        }
    }
}
