/*
 * Settings screen fragment where the user edits profile data: avatar, username, first and last
 * name, birthday, email, password, blocked users, auto-sync and mailing address. Clicks open
 * dialogs or activities, and dialog results come back through onRightButtonClick, onDateSet and
 * onDateClear. Those handlers start LoaderManager loaders keyed by the id constants. The three
 * callback objects disable the matching row and toggle the host menu while a loader runs, then
 * re-enable the row and destroy the loader when it finishes. updateUI sets row visibility from the
 * authorization state, fills the text from AccountInfo and restarts the register-data loader that
 * fills in the postal address. birthdayMillis holds the last chosen birthday across recreation, so
 * a finished birthday update can be tracked as either a capture or a clear.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.squareup.picasso.Callback;
import com.zennezo.auth.AccountInfo;
import com.zennezo.content.loaders.GetRegisterDataLoader;
import com.zennezo.content.loaders.UpdateLocalUserSimpleLoader;
import com.zennezo.content.loaders.UpdateUsernameLocalLoader;
import com.zennezo.content.model.Address;
import com.zennezo.content.model.RegisterUserData;
import com.zennezo.content.model.community.UserDataCache;
import com.zennezo.content.sync.SyncUtils;
import com.zennezo.net.loaders.ChangeAvatarLoader;
import com.zennezo.tracking.TrackingManager2;
import com.zennezo.ui.AddressCaptureType;
import com.zennezo.ui.BaseActivity;
import com.zennezo.ui.ChangeEmailActivity;
import com.zennezo.ui.CompleteProfileStepsActivity;
import com.zennezo.ui.CustomSnackbar;
import com.zennezo.ui.LoaderUtils;
import com.zennezo.ui.PostalAddressPromptActivity;
import com.zennezo.ui.ResetPasswordActivity;
import com.zennezo.ui.SettingsBlockedUsersActivity;
import com.zennezo.ui.UpdateAvatarActivity;
import com.zennezo.ui.adapter.viewholder.EmailVerificationCustomSnackbarHolder;
import com.zennezo.ui.fragment.dialogs.AutoSyncDialogFragment;
import com.zennezo.ui.fragment.dialogs.ChangeFirstLastNameDialogFragment;
import com.zennezo.ui.fragment.dialogs.ChangeUsernameDialogFragment;
import com.zennezo.ui.fragment.dialogs.DialogClickListener;
import com.zennezo.ui.fragment.dialogs.Dialogs;
import com.zennezo.ui.fragment.dialogs.UserBirthdayPickerDialogFragment;
import com.zennezo.ui.view.SettingsAvatarImageView;
import com.zennezo.utils.DueDateUtils;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.LocationUtils;
import com.zennezo.utils.StringUtils;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.spans.FontSpan;
import com.zennezo.utils.validation.InternetAccessVerifiable;
import com.zennezo.utils.validation.Validator;
import com.qualalia.view.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SettingsFragmentPersonalizeExperienceDetails
    extends SettingsFragmentPersonalizeExperience
    implements Callback,
               DialogClickListener,
               UserBirthdayPickerDialogFragment.DateClearListener,
               DatePickerDialogFragment.OnDateSetListenerProvider,
               DatePickerDialog.OnDateSetListener {

    /**
     * Tags and keys are built from the class name, for example
     * "com.zennezo.ui.fragment.SettingsFragmentPersonalizeExperienceDetails.FIRST_NAME".
     */
    public static final String CLASS_NAME8 = SettingsFragmentPersonalizeExperienceDetails.class.getName();
    public static final String TAG_FIRST_NAME = CLASS_NAME8.concat(".FIRST_NAME");
    public static final String TAG_LAST_NAME = CLASS_NAME8.concat(".LAST_NAME");
    public static final String ACCOUNT_KEY = CLASS_NAME8.concat(".ACCOUNT");
    public static final String VALUE_KEY = CLASS_NAME8.concat(".VALUE");
    public static final String USER_BIRTHDAY_KEY = CLASS_NAME8.concat(".USER_BIRTHDAY");

    /**
     * Loader ids in this fragment's LoaderManager. They must stay unique because the three
     * callback objects share one id space, and each callback switches on the id to decide what to
     * build or re-enable.
     */
    private static final int USER_AVATAR_LOADER = 0;
    private static final int USER_UPDATE_USERNAME_LOADER = 1;
    private static final int USER_UPDATE_FIRSTNAME_LOADER = 2;
    private static final int USER_UPDATE_LASTNAME_LOADER = 3;
    private static final int USER_UPDATE_BIRTHDAY_LOADER = 4;
    private static final int USER_REGISTER_DATA_LOADER = 5;

    /**
     * Request code passed to requestAuthPrompt from every row that needs an authorized user.
     */
    private static final int REQUEST_CREATE_ACCOUNT = 112;

    // Marks a birthday that the user cleared.
    private static final long TIME_UNSET = -9223372036854775807L;

    public SettingsAvatarImageView avatarView2;
    public View avatarDeleteView;
    public TextView updateImageView;
    public View changeAvatarView;

    public View createAccountView;

    public View usernameContainer;
    public View usernameDivider;

    public View firstNameContainer;
    public TextView firstNameView;
    public View lastNameContainer;
    public TextView lastNameView;

    public View pendingEmailChangeBlock;
    public TextView newEmailView;

    public View changePasswordDivider;
    public View changePasswordView;

    public View blockedUsersDivider;
    public View blockedUsersView;

    public View autoSyncDivider;
    public TextView autoSyncView;

    public View mailingAddressView;
    public View mailingAddressDivider;
    public TextView addressView;

    public View birthdayContainer;
    public TextView birthdayView;
    /**
     * Built lazily by formatBirthday from the due-date pattern; monthSymbolIndex is the position
     * of the first 'M' in that pattern.
     */
    public SimpleDateFormat birthdayFormat;
    public int monthSymbolIndex;

    /**
     * Last birthday passed to updateBirthday. Long.MIN_VALUE means no edit yet, so
     * trackBirthdayEdit records nothing; TIME_UNSET means the user cleared it. It is saved in
     * onSaveInstanceState and restored in onCreate, so an update that finishes after recreation is
     * still tracked the right way.
     */
    public long birthdayMillis = Long.MIN_VALUE;

    /**
     * Created in initUI with a single internet-access check; showUsernameDialog runs it before
     * opening the username dialog.
     */
    public Validator inputValidator;

    public SettingsFragmentPersonalizeExperienceDetails() {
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
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_settings_personalize_experience_details, container, false);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written on every save so that onCreate can restore it. getLong would return 0 for a
        // missing key, but the key is always present in a bundle saved here.
        outState.putLong(USER_BIRTHDAY_KEY, birthdayMillis);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: views must be bound by initUI before updateUI touches them, and loaders
        // are reconnected last so any result they deliver finds bound views.
        initUI(view);
        updateUI(getAccountInfo(), getCached());
        // Only reattaches loaders that survived recreation. reconnectLoader starts nothing new, so
        // no update is sent a second time.
        reconnectLoader(USER_AVATAR_LOADER, profileAvatarCallbacks);
        reconnectLoader(USER_UPDATE_USERNAME_LOADER, userUpdateCallbacks);
        reconnectLoader(USER_UPDATE_FIRSTNAME_LOADER, userUpdateCallbacks);
        reconnectLoader(USER_UPDATE_LASTNAME_LOADER, userUpdateCallbacks);
        reconnectLoader(USER_UPDATE_BIRTHDAY_LOADER, userUpdateCallbacks);
    }

    @Override
    public void initUI(View view) {
        super.initUI(view);

        avatarView2 = (SettingsAvatarImageView) view.findViewById(R.id.avatar);
        avatarDeleteView = view.findViewById(R.id.avatar_delete);
        // The fragment is the click listener for every row; onClick dispatches on the view id.
        avatarDeleteView.setOnClickListener(this);

        updateImageView = (TextView) view.findViewById(R.id.update_image);
        updateImageView.setOnClickListener(this);

        changeAvatarView = view.findViewById(R.id.change_avatar);
        changeAvatarView.setOnClickListener(this);

        createAccountView = view.findViewById(R.id.create_account);
        createAccountView.setOnClickListener(this);

        usernameContainer = view.findViewById(R.id.username_container);
        usernameContainer.setOnClickListener(this);

        usernameDivider = view.findViewById(R.id.username_divider);

        firstNameContainer = view.findViewById(R.id.firstname_container);
        firstNameContainer.setOnClickListener(this);
        firstNameView = (TextView) view.findViewById(R.id.firstname);

        lastNameContainer = view.findViewById(R.id.lastname_container);
        lastNameContainer.setOnClickListener(this);
        lastNameView = (TextView) view.findViewById(R.id.lastname);

        View emailContainer = view.findViewById(R.id.email_container);
        emailContainer.setOnClickListener(this);

        pendingEmailChangeBlock = view.findViewById(R.id.pending_email_change_block);
        newEmailView = (TextView) view.findViewById(R.id.new_email);

        birthdayContainer = view.findViewById(R.id.birthday_container);
        birthdayContainer.setOnClickListener(this);
        birthdayView = (TextView) view.findViewById(R.id.birthday);

        ImageView birthdayIconView = (ImageView) view.findViewById(R.id.birthday_icon);
        UIUtils.setTintColorRes(requireContext(), R.color.text_color_secondary3, birthdayIconView);

        Context context = view.getContext();

        changePasswordDivider = view.findViewById(R.id.change_password_divider);
        changePasswordView = view.findViewById(R.id.change_password);
        changePasswordView.setOnClickListener(this);

        blockedUsersDivider = view.findViewById(R.id.blocked_users_divider);
        blockedUsersView = view.findViewById(R.id.blocked_users);
        blockedUsersView.setOnClickListener(this);

        autoSyncDivider = view.findViewById(R.id.auto_sync_divider);
        autoSyncView = view.findViewById(R.id.auto_sync);
        autoSyncView.setOnClickListener(this);

        mailingAddressDivider = view.findViewById(R.id.mailing_address_divider);
        mailingAddressView = view.findViewById(R.id.mailing_address);
        mailingAddressView.setOnClickListener(this);
        addressView = view.findViewById(R.id.address);

        // The validator uses the view's context and registers one check, built with the
        // no-internet error message.
        inputValidator = new Validator(context);
        inputValidator.set(new InternetAccessVerifiable(context, R.string.error_no_internet));
    }

    @Override
    public void updateUI(AccountInfo aInfo, UserDataCache cached) {
        super.updateUI(aInfo, cached);
        // mHasViews guards calls made before views are bound or after they are released. Without
        // an account nothing is refreshed and the views keep their current state.
        if (mHasViews && aInfo.hasAccount()) {
            // Update views visibility by authorization state.
            updateAuthorizedViews(aInfo, cached);
            updateAutoSyncVisibility(aInfo);
            updatePendingEmailBlock(aInfo);
            // Account details.
            setNonEmptyText(firstNameView, aInfo.getString("FirstName", null));
            setNonEmptyText(lastNameView, aInfo.getString("LastName", null));
            // formatBirthday returns null for both Long.MIN_VALUE and TIME_UNSET, so a missing or
            // cleared birthday is passed on as null text.
            setNonEmptyText(birthdayView, formatBirthday(aInfo.getBirthDay()));
            setNonEmptyText(mEmailView, cached.getEmail());
            // Load register data.
            loadRegisterData(true);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restore birthday.
            birthdayMillis = savedInstanceState.getLong(USER_BIRTHDAY_KEY);
        }
    }

    @Override
    public void onClick(View v) {
        // Name and birthday rows require isAuthorized, while email and mailing address require
        // hasAuthToken. When the check fails, each of these rows falls back to the create-account
        // prompt.
        switch (v.getId()) {
            // The avatar has this listener only while the user is unauthorized (see
            // updateAuthorizedViews), so tapping it prompts account creation.
            case R.id.avatar:
            case R.id.create_account: {
                requestAuthPrompt(REQUEST_CREATE_ACCOUNT, Bundle.EMPTY);
                break;
            }

            case R.id.change_avatar:
            case R.id.update_image: {
                // The stored avatar URL is handed to the avatar screen, and its result comes back
                // in onActivityResultCompat.
                String imageUrl = getAccountInfo().getString("uimg_avatar_url", null);
                UpdateAvatarActivity.startForResult(this, imageUrl);
                break;
            }

            case R.id.avatar_delete: {
                AccountInfo info = getAccountInfo();
                // Runs the avatar loader for the account; its callbacks keep the avatar controls
                // disabled until it finishes.
                startAvatarLoader(info.account);
                break;
            }

            case R.id.username_container: {
                showUsernameDialog();
                break;
            }

            case R.id.firstname_container: {
                if (getCached().isAuthorized()) {
                    showFirstNameDialog();
                } else {
                    requestAuthPrompt(REQUEST_CREATE_ACCOUNT, Bundle.EMPTY);
                }
                break;
            }

            case R.id.lastname_container: {
                if (getCached().isAuthorized()) {
                    showLastNameDialog();
                } else {
                    requestAuthPrompt(REQUEST_CREATE_ACCOUNT, Bundle.EMPTY);
                }
                break;
            }

            case R.id.email_container: {
                if (getCached().hasAuthToken()) {
                    ChangeEmailActivity.startForResult(this);
                } else {
                    requestAuthPrompt(REQUEST_CREATE_ACCOUNT, Bundle.EMPTY);
                }
                break;
            }

            case R.id.birthday_container: {
                if (getCached().isAuthorized()) {
                    showBirthdayPicker();
                } else {
                    requestAuthPrompt(REQUEST_CREATE_ACCOUNT, Bundle.EMPTY);
                }
                break;
            }

            case R.id.complete_profile_steps_container: {
                CompleteProfileStepsActivity.start(this);
                break;
            }

            case R.id.change_password: {
                // The last tracked screen is removed before leaving. The reset-password flow
                // receives the account name as the email, along with this screen's tracking
                // section.
                TrackingManager2.getInstance(requireContext())
                               .removeLastSnowplowScreen();
                String email = getAccountInfo().account.name;
                String trackingSection = getTrackingSection();
                ResetPasswordActivity.startResetPassword(this, email, trackingSection);
                break;
            }

            case R.id.blocked_users: {
                startActivity(new Intent(requireContext(), SettingsBlockedUsersActivity.class));
                break;
            }

            case R.id.auto_sync: {
                showAutoSyncDialog();
                break;
            }

            case R.id.mailing_address: {
                if (getCached().hasAuthToken()) {
                    // Opened with the complete-profile capture type; no result is awaited here.
                    startActivity(PostalAddressPromptActivity.getIntent(requireContext(),
                                                                        AddressCaptureType.COMPLETE_PROFILE));
                } else {
                    requestAuthPrompt(REQUEST_CREATE_ACCOUNT, Bundle.EMPTY);
                }
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AccountInfo info = getAccountInfo();
        // Refreshes the two rows that depend on state outside this screen: the system sync
        // settings and the stored pending-email fields.
        updateAutoSyncVisibility(info);
        updatePendingEmailBlock(info);
    }

    @Override
    public void onActivityResultCompat(int requestCode, int resultCode, Intent data) {
        super.onActivityResultCompat(requestCode, resultCode, data);
        // Only results from the avatar and email screens are handled. The avatar is reloaded from
        // the stored URL, and only for authorized users.
        if (UpdateAvatarActivity.isActivityResult(resultCode, requestCode)) {
            // Update avatar image.
            UserDataCache cached = getCached();
            if (cached.isAuthorized()) {
                String imageUrl = getAccountInfo().getString("uimg_avatar_url", null);
                loadAvatarIcon(cached.getScreenName(), imageUrl);
            }
        } else if (ChangeEmailActivity.isActivityResult(resultCode, requestCode)) {
            // Notify user to verify a new email.
            showVerifyEmailSnackbar();
        }
    }

    /**
     * Avatar controls are disabled while the avatar loader runs. The mHasViews check makes a
     * callback that arrives without views do nothing, and the other enable setters below follow
     * the same pattern.
     */
    public final void setAvatarControlsEnabled(boolean enabled) {
        if (mHasViews) {
            avatarDeleteView.setEnabled(enabled);
            updateImageView.setEnabled(enabled);
        }
    }

    public final void setUsernameEnabled(boolean enabled) {
        if (mHasViews) {
            usernameContainer.setEnabled(enabled);
        }
    }

    public final void setFirstNameEnabled(boolean enabled) {
        if (mHasViews) {
            firstNameContainer.setEnabled(enabled);
        }
    }

    public final void setLastNameEnabled(boolean enabled) {
        if (mHasViews) {
            lastNameContainer.setEnabled(enabled);
        }
    }

    public final void setBirthdayEnabled(boolean enabled) {
        if (mHasViews) {
            birthdayContainer.setEnabled(enabled);
        }
    }

    /**
     * Starts an update only when the value changed; TextUtils.equals treats two nulls as equal.
     * initLoader creates a new loader because each finished update loader is destroyed in
     * userUpdateCallbacks. If one with the same id were still running, initLoader would keep it
     * and ignore these args.
     */
    public void updateUserName(int loaderId,
                               @Nullable String current,
                               @Nullable String newValue) {
        if (!TextUtils.equals(newValue, current)) {
            UserDataCache cached = getCached();
            Bundle args = new Bundle(2);
            args.putParcelable(ACCOUNT_KEY, cached.getAccount());
            args.putString(VALUE_KEY, newValue);
            LoaderManager lm = LoaderManager.getInstance(this);
            lm.initLoader(loaderId, args, userUpdateCallbacks);
        }
    }

    /**
     * Stores the value first so trackBirthdayEdit can tell a capture from a clear. The value is
     * sent only when it differs from the account's stored birthday. The millis travel as a decimal
     * string under VALUE_KEY and are parsed back in onCreateLoader; a clear sends TIME_UNSET as
     * is.
     */
    public final void updateBirthday(long millis) {
        birthdayMillis = millis;
        AccountInfo info = getAccountInfo();
        if (info.hasAccount() && info.getBirthDay() != millis) {
            Bundle args = new Bundle(2);
            args.putParcelable(ACCOUNT_KEY, info.account);
            args.putString(VALUE_KEY, String.valueOf(millis));
            LoaderManager lm = LoaderManager.getInstance(this);
            lm.initLoader(USER_UPDATE_BIRTHDAY_LOADER, args, userUpdateCallbacks);
        }
    }

    /**
     * Picasso image-load callback: the delete button is shown only after an avatar image actually
     * loads, and hidden when loading fails.
     */
    @Override
    public void onSuccess() {
        avatarDeleteView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onError(Exception e) {
        avatarDeleteView.setVisibility(View.GONE);
    }

    @Override
    public void loadAvatarIcon(@Nullable String name, @Nullable String imageUrl) {
        super.loadAvatarIcon(name, imageUrl);
        // With no URL the delete button is hidden right away. With a URL it is shown here and then
        // adjusted by onSuccess or onError.
        avatarDeleteView.setVisibility(TextUtils.isEmpty(imageUrl)
                                       ? View.GONE
                                       : View.VISIBLE);
    }

    /**
     * Rejects null, empty and the literal text "null", so a stored "null" string is never shown as
     * an address part.
     */
    public final boolean isUsableText(String str) {
        return !TextUtils.isEmpty(str) && !str.equals("null");
    }

    /**
     * When postal capture is not supported, nothing changes and the old text stays. Otherwise it
     * builds two lines: address1, then city, state and one code, with zip preferred over postal
     * code. Example: "1 Main St", "Springfield", "IL", zip "62701" gives "1 Main St\nSpringfield,
     * IL 62701". With zip "null" and postal code "K1A", the code is "K1A". If neither code is
     * usable, the second line ends with a space.
     */
    public void showPostalAddress(Address address) {
        if (LocationUtils.isPostalAddressCaptureSupported(getContext())) {
            StringBuilder builder = new StringBuilder();
            builder.append(address.getAddress1()).append("\n");
            builder.append(address.getCity()).append(", ").append(address.getState()).append(" ");
            String zip = address.getZip();
            String postalCode = address.getPostalCode();
            if (isUsableText(zip)) {
                builder.append(zip);
            } else if (isUsableText(postalCode)) {
                builder.append(postalCode);
            }
            addressView.setText(builder.toString());
        }
    }

    /**
     * Switches the screen between two states. Authorized users get avatar editing, username,
     * password and blocked-users rows; others get the create-account row and a clickable avatar.
     * The mailing-address row is decided separately, by token and by platform support.
     */
    public final void updateAuthorizedViews(@NonNull AccountInfo info,
                                            @NonNull UserDataCache cache) {
        if (cache.isAuthorized()) {
            // Authorized views.
            avatarView2.setOnClickListener(null);
            changeAvatarView.setVisibility(View.VISIBLE);
            avatarView2.drawForeground(true);

            mUsernameView.setVisibility(View.VISIBLE);
            updateImageView.setVisibility(View.VISIBLE);

            // Unauthorized views.
            createAccountView.setVisibility(View.GONE);

            usernameContainer.setVisibility(View.VISIBLE);
            usernameDivider.setVisibility(View.VISIBLE);
            changePasswordDivider.setVisibility(View.VISIBLE);
            changePasswordView.setVisibility(View.VISIBLE);
            blockedUsersDivider.setVisibility(View.VISIBLE);
            blockedUsersView.setVisibility(View.VISIBLE);
        } else {
            // Authorized views.
            avatarView2.setOnClickListener(this);
            // The delete button is set only in this branch; for authorized users, loadAvatarIcon
            // and the Picasso callbacks decide it.
            avatarDeleteView.setVisibility(View.GONE);
            updateImageView.setVisibility(View.GONE);
            mUsernameView.setVisibility(View.GONE);
            changeAvatarView.setVisibility(View.GONE);
            avatarView2.drawForeground(false);

            // Unauthorized views.
            createAccountView.setVisibility(View.VISIBLE);
            usernameContainer.setVisibility(View.GONE);
            usernameDivider.setVisibility(View.GONE);
            changePasswordDivider.setVisibility(View.GONE);
            changePasswordView.setVisibility(View.GONE);
            blockedUsersDivider.setVisibility(View.GONE);
            blockedUsersView.setVisibility(View.GONE);
        }

        // Mailing address block requires access token!
        if (cache.hasAuthToken()) {
            // Even with a token, the row shows only where postal address capture is supported; the
            // divider and the row always share one visibility.
            int visibility = LocationUtils.isPostalAddressCaptureSupported(mailingAddressDivider.getContext())
                             ? View.VISIBLE
                             : View.GONE;
            mailingAddressDivider.setVisibility(visibility);
            mailingAddressView.setVisibility(visibility);
        } else {
            mailingAddressDivider.setVisibility(View.GONE);
            mailingAddressView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the block only when all of these hold: an account exists, a pending address is stored,
     * it differs from the current account name, and its expiry ue_pending_email_et is in the
     * future. A missing expiry reads as -1 and so counts as expired. The assignment inside the
     * condition keeps pendingEmail for the text below.
     */
    public final void updatePendingEmailBlock(@NonNull AccountInfo info) {
        String pendingEmail = null;
        //noinspection ConstantConditions
        boolean hasPendingEmail = info.hasAccount()
                && !TextUtils.isEmpty(pendingEmail = info.getString("ue_pending_new_email", null))
                && !TextUtils.equals(info.account.name, pendingEmail)
                && info.getLong("ue_pending_email_et", -1L)
                        // Still valid.
                        > System.currentTimeMillis();
        if (hasPendingEmail) {
            // The address is set in semibold and substituted into the template by
            // TextUtils.expandTemplate, which replaces ^1-style markers.
            String template = getString(R.string.email_change_block_text);
            SpannableString value = new SpannableString(pendingEmail);
            value.setSpan(new FontSpan(getContext(), R.font.opensans_semibold),
                          0,
                          value.length(),
                          Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            newEmailView.setText(TextUtils.expandTemplate(template, value));
        }
        pendingEmailChangeBlock.setVisibility(hasPendingEmail ? View.VISIBLE : View.GONE);
        // Hide the neighbouring divider while the block is visible.
        if (pendingEmailChangeBlock.getVisibility() == View.VISIBLE) {
            // Only one divider is changed: the change-password one if that row is visible,
            // otherwise the mailing-address one. Within this branch hasPendingEmail is true, so
            // the chosen divider becomes GONE.
            if (changePasswordView.getVisibility() == View.VISIBLE) {
                changePasswordDivider.setVisibility(hasPendingEmail ? View.GONE : View.VISIBLE);
            } else if (mailingAddressView.getVisibility() == View.VISIBLE) {
                mailingAddressDivider.setVisibility(hasPendingEmail ? View.GONE : View.VISIBLE);
            }
        }
    }

    public final void updateAutoSyncVisibility(@NonNull AccountInfo info) {
        // The row appears only when there is an account whose sync is off; the divider copies the
        // row's visibility.
        autoSyncView.setVisibility(info.account != null && !SyncUtils.isSyncEnabled(info.account) ? View.VISIBLE : View.GONE);
        autoSyncDivider.setVisibility(autoSyncView.getVisibility());
    }

    @Override
    public void onLeftButtonClick(Dialogs dialogId, Bundle args) {

    }

    @Override
    public void onRightButtonClick(Dialogs dialogId, Bundle args) {
        // Positive-button results from the child dialogs arrive here by dialog id. Name changes
        // are compared with the stored value inside updateUserName, so confirming an unchanged
        // name starts no loader, though the first or last name edit is still tracked.
        switch (dialogId) {
            case CHANGE_FIRST_NAME: {
                getTrackingManager().trackEditFirstName();
                updateUserName(
                        USER_UPDATE_FIRSTNAME_LOADER,
                        getAccountInfo().getString("FirstName", null),
                        ChangeFirstLastNameDialogFragment.getName(args));
                break;
            }

            case CHANGE_LAST_NAME: {
                getTrackingManager().trackEditLastName();
                updateUserName(
                        USER_UPDATE_LASTNAME_LOADER,
                        getAccountInfo().getString("LastName", null),
                        ChangeFirstLastNameDialogFragment.getName(args));
                break;
            }

            case CHANGE_USERNAME: {
                updateUserName(
                        USER_UPDATE_USERNAME_LOADER,
                        getCached().getScreenName(),
                        ChangeUsernameDialogFragment.getUsername(args));
                break;
            }

            case AUTO_SYNC: {
                // Turns on master sync and, when an account exists, that account's sync, then
                // refreshes the row so it hides.
                SyncUtils.setMasterSyncEnabled(true);
                AccountInfo info = getAccountInfo();
                if (info.hasAccount()) {
                    SyncUtils.setSyncEnabled(info.account, true);
                }
                updateAutoSyncVisibility(info);
                break;
            }
        }
    }

    @Override
    public void onDateClear(int id) {
        // A cleared birthday is sent as TIME_UNSET, which formatBirthday renders as no text and
        // trackBirthdayEdit reports as a clear.
        updateBirthday(TIME_UNSET);
    }

    @Override
    public DatePickerDialog.OnDateSetListener getOnDateSetListener(int id) {
        // The fragment itself receives the chosen date, whatever the picker id.
        return this;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The month is zero-based, as DatePicker delivers it. Only the date fields are set, so the
        // time of day is kept from the current moment. Example: choosing 5 March 1990 passes
        // (1990, 2, 5) and yields that date at the current local clock time.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, dayOfMonth);
        updateBirthday(calendar.getTimeInMillis());
    }

    public final void showUsernameDialog() {
        // Old errors are cleared first so an earlier failure does not linger. The dialog opens
        // only if validation passes, and the tag lookup stops a second tap from stacking another
        // dialog.
        inputValidator.resetAllErrors();
        if (inputValidator.validate()) {
            FragmentManager fm = getChildFragmentManager();
            String tag = ChangeUsernameDialogFragment.TAG;
            if (fm.findFragmentByTag(tag) == null) {
                UserDataCache cached = getCached();
                ChangeUsernameDialogFragment
                        .getInstance(cached.getAccount(),
                                     cached.getScreenName(),
                                     getTrackingSection(),
                                     getTrackingScreen())
                        .show(fm, tag);
            }
        }
    }

    public final void showFirstNameDialog() {
        FragmentManager fm = getChildFragmentManager();
        if (fm.findFragmentByTag(TAG_FIRST_NAME) == null) {
            // The tag check stops repeated taps from adding a second dialog. The CHANGE_FIRST_NAME
            // case in onRightButtonClick reads the entered name with
            // ChangeFirstLastNameDialogFragment.getName.
            ChangeFirstLastNameDialogFragment.getFistNameInstance(true)
                    .show(fm, TAG_FIRST_NAME);
        }
    }

    public final void showLastNameDialog() {
        FragmentManager fm = getChildFragmentManager();
        if (fm.findFragmentByTag(TAG_LAST_NAME) == null) {
            ChangeFirstLastNameDialogFragment.getLastNameInstance()
                    .show(fm, TAG_LAST_NAME);
        }
    }

    /**
     * Opens the picker with the account's stored birthday. Nothing opens without an account or
     * while a picker is already shown. Picked or cleared dates come back through onDateSet or
     * onDateClear.
     */
    public final void showBirthdayPicker() {
        FragmentManager fm = getChildFragmentManager();
        String tag = UserBirthdayPickerDialogFragment.TAG;
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag(tag);
        AccountInfo info = getAccountInfo();
        if (dialog == null && info.hasAccount()) {
            UserBirthdayPickerDialogFragment
                    .getInstance(getAccountInfo().getBirthDay())
                    .show(fm, tag);
        }
    }

    public final void showAutoSyncDialog() {
        FragmentManager fm = getChildFragmentManager();
        String fragmentTag = AutoSyncDialogFragment.TAG;
        if (fm.findFragmentByTag(fragmentTag) == null) {
            // Built with the host activity; its positive button is handled in the AUTO_SYNC case
            // of onRightButtonClick.
            AutoSyncDialogFragment.getInstance(getActivity())
                    .show(fm, fragmentTag);
        }
    }

    public final void showVerifyEmailSnackbar() {
        // requireView makes this usable only while the view exists; the holder fills in the new
        // email before the snackbar is shown.
        View anchor = requireView();
        CustomSnackbar snackbar = CustomSnackbar.make(anchor, R.layout.view_snackbar_base_verify_email_prompt, 0);
        EmailVerificationCustomSnackbarHolder.bindNewEmail(snackbar);
        snackbar.show();
    }

    /**
     * Called after a successful birthday update. TIME_UNSET is tracked as a clear and any other
     * set value as a capture. The Long.MIN_VALUE default, meaning no edit yet, records nothing.
     */
    public final void trackBirthdayEdit() {
        long millis = birthdayMillis;
        if (millis == TIME_UNSET) {
            getTrackingManager().trackUserBirthDateClear(getTrackingSection(), getTrackingScreen());
        } else if (millis != Long.MIN_VALUE) {
            getTrackingManager().trackUserBirthDateCapture(getTrackingSection(), getTrackingScreen());
        }
    }

    /**
     * Toggles the host's menu through BaseActivity.setMenuVisible. Loaders call it with true when
     * they are created and with false when they finish; hosts of any other type are left alone.
     */
    public final void setProgressEnabled(boolean enabled) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).setMenuVisible(enabled);
        }
    }

    /**
     * Only the account goes into the args. A running avatar loader with this id is kept and these
     * args are ignored; a finished one has already been destroyed by its callback.
     */
    public final void startAvatarLoader(Account account) {
        Bundle args = new Bundle(2);
        args.putParcelable(ACCOUNT_KEY, account);
        LoaderManager.getInstance(this).initLoader(USER_AVATAR_LOADER, args, profileAvatarCallbacks);
    }

    /**
     * Restart drops any earlier register-data loader and its result so fresh data is fetched; init
     * reuses one that is already present. No args are passed because onCreateLoader reads the
     * account directly.
     */
    public final void loadRegisterData(boolean restart) {
        LoaderManager lm = LoaderManager.getInstance(this);
        if (restart) {
            lm.restartLoader(USER_REGISTER_DATA_LOADER, null, registerDataCallbacks);
        } else {
            lm.initLoader(USER_REGISTER_DATA_LOADER, null, registerDataCallbacks);
        }
    }

    /**
     * Used after recreation. When a loader with this id still exists, initLoader reuses it and
     * attaches the new callbacks, delivering its result if it has already finished. When none
     * exists, nothing is started, so no update runs again.
     */
    public final void reconnectLoader(int id, @NonNull LoaderManager.LoaderCallbacks<?> callbacks) {
        LoaderManager lm = LoaderManager.getInstance(this);
        Loader<?> loader = lm.getLoader(id);
        if (loader != null) {
            lm.initLoader(id, Bundle.EMPTY, callbacks);
        }
    }

    /**
     * Returns null for both the unset and cleared markers, so the row shows no date. The format is
     * created once per fragment from the due-date pattern in the default locale. The index of the
     * first 'M' in that pattern (for example 0 for a pattern starting with "MMM") is passed, with
     * length 1, to StringUtils.symbolsToUppercase along with the formatted date.
     */
    @Nullable
    public final String formatBirthday(long millis) {
        String text;
        if (millis == Long.MIN_VALUE || millis == TIME_UNSET) {
            text = null;
        } else {
            if (birthdayFormat == null) {
                Context ctx = requireContext();
                String pattern = DueDateUtils.getDueDateFormat(ctx);
                monthSymbolIndex = pattern.indexOf("M");
                birthdayFormat = new SimpleDateFormat(pattern, Locale.getDefault());
            }
            String date = birthdayFormat.format(millis);
            text = StringUtils.symbolsToUppercase(monthSymbolIndex, 1, date);
        }
        return text;
    }

    /**
     * Avatar loader callbacks: on create, the menu is toggled on and the avatar controls are
     * disabled; on finish, the controls are re-enabled and the avatar is reloaded.
     */
    public final LoaderManager.LoaderCallbacks<LoaderResponse<String>> profileAvatarCallbacks
            = new LoaderManager.LoaderCallbacks<LoaderResponse<String>>() {
        @NonNull
        @Override
        public Loader<LoaderResponse<String>> onCreateLoader(int id, Bundle args) {
            Loader<LoaderResponse<String>> loader;
            if (id == USER_AVATAR_LOADER) {
                setProgressEnabled(true);
                setAvatarControlsEnabled(false);
                Account account = args.getParcelable(ACCOUNT_KEY);
                // ChangeAvatarLoader receives the account and two null arguments; the URL in its
                // response is loaded as the avatar.
                loader = new ChangeAvatarLoader(getActivity(), account, null, null);
            } else {
                loader = null;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<LoaderResponse<String>> loader,
                                   LoaderResponse<String> response) {
            int id = loader.getId();
            // getHost() is null once the fragment is detached, and then the UI work here is
            // skipped.
            if (id == USER_AVATAR_LOADER && getHost() != null) {
                setProgressEnabled(false);
                setAvatarControlsEnabled(true);

                String avatarUrl;
                // On failure the message is toasted and the stored avatar URL is shown again, or
                // no URL when there is no account.
                if (response.getException() == null) {
                    // Load avatar image.
                    avatarUrl = response.getData();
                } else {
                    // Show error message.
                    UIUtils.longToast(requireContext(), response.getMessage());
                    // Avatar image to fallback.
                    AccountInfo info = getAccountInfo();
                    avatarUrl = info.hasAccount()
                                ? info.getString("uimg_avatar_url", null)
                                : null;
                }
                loadAvatarIcon(getCached().getScreenName(), avatarUrl);
                // It is a one time load, we should destroy it.
                LoaderUtils.destroyLoader(LoaderManager.getInstance(SettingsFragmentPersonalizeExperienceDetails.this), id);
            }
        }

        @Override
        public void onLoaderReset(Loader<LoaderResponse<String>> loader) {
        }
    };

    /**
     * Shared by all four update loaders; the id picks which row is disabled on create and
     * re-enabled on finish. A result of 1 is treated as success, and any other value triggers a
     * toast with the code.
     */
    public final LoaderManager.LoaderCallbacks<Integer> userUpdateCallbacks
            = new LoaderManager.LoaderCallbacks<Integer>() {
        @Override
        public void onLoadFinished(@NonNull Loader<Integer> loader, Integer data) {
            int id = loader.getId();
            if (getHost() != null) {
                setProgressEnabled(false);
                switch (id) {
                    case USER_UPDATE_USERNAME_LOADER: {
                        setUsernameEnabled(true);
                        // Tracked only on success. Username and birthday edits are tracked here,
                        // while first and last name edits are tracked when the dialog is
                        // confirmed.
                        if (data == 1) {
                            getTrackingManager().trackEditUsername();
                        }
                        break;
                    }

                    case USER_UPDATE_FIRSTNAME_LOADER: {
                        setFirstNameEnabled(true);
                        break;
                    }

                    case USER_UPDATE_LASTNAME_LOADER: {
                        setLastNameEnabled(true);
                        break;
                    }

                    case USER_UPDATE_BIRTHDAY_LOADER: {
                        setBirthdayEnabled(true);
                        if (data == 1) {
                            trackBirthdayEdit();
                        }
                        break;
                    }

                    // Unknown ids return early, with no toast and no loader destroyed.
                    default: {
                        return;
                    }
                }
                if (data != 1) {
                    UIUtils.shortToast(requireContext(), "User operation failed: " + data);
                }

                // Destroying the finished loader lets the next updateUserName or updateBirthday
                // call create a fresh loader with new args instead of reusing this result.
                LoaderUtils.destroyLoader(LoaderManager.getInstance(SettingsFragmentPersonalizeExperienceDetails.this), id);
            }
        }

        @NonNull
        @Override
        public Loader<Integer> onCreateLoader(int id, Bundle args) {
            Loader<Integer> loader;

            // Runs for every id, including unknown ones, for which null is returned.
            setProgressEnabled(true);

            // Every update loader gets the account and the new value as a string; the birthday
            // value is parsed back to a long below.
            Account account = args.getParcelable(ACCOUNT_KEY);
            String value = args.getString(VALUE_KEY);
            switch (id) {
                case USER_UPDATE_USERNAME_LOADER: {
                    setUsernameEnabled(false);
                    loader = new UpdateUsernameLocalLoader(requireContext(), account, value);
                    break;
                }

                case USER_UPDATE_FIRSTNAME_LOADER: {
                    setFirstNameEnabled(false);
                    UpdateLocalUserSimpleLoader.Builder builder = new UpdateLocalUserSimpleLoader.Builder(account);
                    builder.setFirstName(value);
                    loader = builder.setTracking(getTrackingSection(), getTrackingScreen())
                            .build(requireContext());
                    break;
                }

                case USER_UPDATE_LASTNAME_LOADER: {
                    setLastNameEnabled(false);
                    UpdateLocalUserSimpleLoader.Builder builder = new UpdateLocalUserSimpleLoader.Builder(account);
                    builder.setLastName(value);
                    loader = builder.setTracking(getTrackingSection(), getTrackingScreen())
                            .build(requireContext());
                    break;
                }

                case USER_UPDATE_BIRTHDAY_LOADER: {
                    setBirthdayEnabled(false);
                    UpdateLocalUserSimpleLoader.Builder builder = new UpdateLocalUserSimpleLoader.Builder(account);
                    // A missing value becomes Long.MIN_VALUE. Otherwise the decimal string from
                    // updateBirthday is parsed, e.g. "638928000000" back to 638928000000L.
                    builder.setBirthday(value == null ? Long.MIN_VALUE : Long.parseLong(value));
                    loader = builder.setTracking(getTrackingSection(), getTrackingScreen())
                            .build(requireContext());
                    break;
                }

                default: {
                    loader = null;
                    break;
                }
            }
            return loader;
        }

        @Override
        public void onLoaderReset(Loader<Integer> loader) {
        }

    };

    public final LoaderManager.LoaderCallbacks<RegisterUserData> registerDataCallbacks
            = new LoaderManager.LoaderCallbacks<RegisterUserData>() {
        @NonNull
        @Override
        public Loader<RegisterUserData> onCreateLoader(int id, @Nullable Bundle args) {
            Loader<RegisterUserData> loader;
            if (id == USER_REGISTER_DATA_LOADER) {
                // Fetches register data for the current account; loadRegisterData restarts it on
                // every updateUI.
                loader = new GetRegisterDataLoader(getContext(), getAccountInfo().account);
            } else {
                loader = null;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(@NonNull Loader<RegisterUserData> loader, RegisterUserData data) {
            // Only an address status of 1 fills in the address text; any other status leaves
            // addressView as it was.
            if (data.getAddressStatus() == 1) {
                showPostalAddress(data.getAddress());
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<RegisterUserData> loader) {
        }
    };
}
