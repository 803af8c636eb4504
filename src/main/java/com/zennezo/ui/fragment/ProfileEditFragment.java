/*
 * Shows and edits the signed-in user's profile settings: avatar, first and last name, birthday,
 * email change, postal address, password reset, blocked users and the account-deletion link.
 * onViewCreated finds the views, binds the current profile and auth state, and reattaches the
 * loaders that save changes. bindProfile switches every row between an editable layout (sync on)
 * and a login-prompt layout (sync off). Taps go through onClick, which opens dialogs or activities
 * or falls back to executeRequest. Dialog results come back through onResultReceived, onDateSet
 * and onAction, and are saved through loaders that get the account and new value in a Bundle.
 */
package com.zennezo.ui.fragment;

import androidx.loader.app.LoaderManager;
import android.accounts.Account;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.account.AccountProfile;
import consent.webview.BootstrapHelper;
import app.dialog2.AccountDialog;
import app.dialog2.ActionListener;
import app.dialog2.DatePickers;
import app.dialog2.PersonNameDialog;
import app.dialog2.ResultCallback;
import app.forms.ToastErrorPresenter;
import app.imageloader.ImageCallback;
import app.feed.model.AccountSettings;
import spans.BadgeSpan;
import app.sync.SyncSettings;
import app.tracking4.ScreenSourceContext;
import app.tracking4.TrackingManager;
import app.feed.ui.StatusViews;

import com.zennezo.R;
import com.zennezo.ui.BaseActivity;
import com.zennezo.ui.ChangeEmailActivity;
import com.zennezo.ui.CompleteProfileStepsActivity;
import com.zennezo.ui.CustomSnackbar;
import com.zennezo.ui.EntryPoint;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.ui.PostalAddressPromptActivity;
import com.zennezo.ui.ResetPasswordActivity;
import com.zennezo.ui.SettingsBlockedUsersActivity;
import com.zennezo.ui.UpdateAvatarActivity;
import com.zennezo.ui.feeding.FeedingDispatcher;
import com.zennezo.ui.feeding.FragmentCallbackHolder;
import com.zennezo.ui.view.SettingsAvatarImageView;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.MiscHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Registers itself as the click listener for every row, the avatar-load callback, the dialog
 * result receiver, the date picker listener and the date picker's clear action. All routing is
 * done by view id or dialog id inside this one class.
 */
public class ProfileEditFragment extends UserProfileHeaderFragment
        implements
            View.OnClickListener,
            ImageCallback,
            ResultCallback,
            ActionListener,
            TabProvider,
            DateSetListener {

    /**
     * Used as the child fragment tag for the first-name dialog, so a second tap finds the open
     * dialog and does not stack another.
     */
    public static final String FIRST_NAME_KEY = ProfileEditFragment.class.getName() + ".FIRST_NAME";
    public static final String LAST_NAME_KEY = ProfileEditFragment.class.getName() + ".LAST_NAME";
    /**
     * Bundle keys shared by every save loader: ACCOUNT_KEY holds the Account parcelable, VALUE_KEY
     * holds the new value as a String.
     */
    public static final String ACCOUNT_KEY = ProfileEditFragment.class.getName() + ".ACCOUNT";
    public static final String VALUE_KEY = ProfileEditFragment.class.getName() + ".VALUE";
    public static final String USER_BIRTHDAY_KEY = ProfileEditFragment.class.getName() + ".USER_BIRTHDAY";

    public SettingsAvatarImageView avatarView;
    public View removeAvatarView;
    public TextView changeAvatarLabel;
    public View changeAvatarView;
    public View loginPromptView;
    public View editAccountView;
    public View accountSectionDivider;

    public View firstNameRow;
    public TextView firstNameValue;
    public View lastNameRow;
    public TextView lastNameValue;
    public View pendingEmailContainer;
    public TextView pendingEmailText;
    public View birthdayRow;
    public TextView birthdayValue;
    public View postalAddressRow;
    public View postalAddressDivider;

    public View resetPasswordRow;
    public View resetPasswordDivider;
    public View blockedUsersDivider;
    public View blockedUsersRow;
    public View privacyDivider;

    public TextView privacyLink;

    public TextView infoText;
    public MiscHelpers miscHelpers;

    /**
     * Last birthday chosen in the picker, in epoch millis. Long.MIN_VALUE means none has been
     * picked yet. It is saved and restored across recreation through USER_BIRTHDAY_KEY.
     */
    public long birthday = Long.MIN_VALUE;
    /**
     * Built lazily on the first birthdate format, then reused, so the pattern is read only once
     * per fragment instance.
     */
    public SimpleDateFormat dateFormat;
    // Position of the month in the date pattern
    public int monthIndex;

    /**
     * Loader callbacks: accountCallbacks serves loader 0 (avatar removal), feedingDispatcher
     * serves loader 4, and profileCallbacks serves loaders 1, 2 and 3 (first name, last name,
     * birthday).
     */
    public final FragmentCallbacks accountCallbacks = new FragmentCallbacks(this, 1);
    public final FeedingDispatcher feedingDispatcher = new FeedingDispatcher(this, 17);
    public final FragmentCallbackHolder profileCallbacks = new FragmentCallbackHolder(this, 18);

    /**
     * Does nothing when the host activity is not a BaseActivity (its progress menu item).
     */
    public static void showProgress(ProfileEditFragment fragment, boolean show) {
        // getActivity() may be null or a host without the progress menu, so the call is skipped
        // unless the host is a BaseActivity.
        FragmentActivity activity = fragment.getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).setMenuVisible(show);
        }
    }

    @Override
    public final void initViews(View view) {
        // The superclass sets up the shared header views first; the rows below are then looked up
        // and wired to this fragment as click listener.
        super.initViews(view);
        avatarView = view.findViewById(R.id.header_image);
        removeAvatarView = view.findViewById(R.id.reset_image_view);
        removeAvatarView.setOnClickListener(this);
        changeAvatarLabel = view.findViewById(R.id.change_image);
        changeAvatarLabel.setOnClickListener(this);
        changeAvatarView = view.findViewById(R.id.change_image_background);
        changeAvatarView.setOnClickListener(this);
        loginPromptView = view.findViewById(R.id.login_prompt);
        loginPromptView.setOnClickListener(this);
        editAccountView = view.findViewById(R.id.login_data);
        editAccountView.setOnClickListener(this);
        accountSectionDivider = view.findViewById(R.id.login_data_bottom_divider);

        firstNameRow = view.findViewById(R.id.backLayoutFirstName);
        firstNameRow.setOnClickListener(this);
        firstNameValue = view.findViewById(R.id.textViewFirstName);
        lastNameRow = view.findViewById(R.id.backLayoutLastName);
        lastNameRow.setOnClickListener(this);
        lastNameValue = view.findViewById(R.id.textViewLastName);
        TextView changeEmailView = view.findViewById(R.id.change_email);
        changeEmailView.setOnClickListener(this);
        pendingEmailContainer = view.findViewById(R.id.pending_email_container);
        pendingEmailText = view.findViewById(R.id.pending_email);
        birthdayRow = view.findViewById(R.id.profile_birthday);
        birthdayRow.setOnClickListener(this);
        birthdayValue = view.findViewById(R.id.birthday);
        Context context = requireContext();
        ImageView birthdayIcon = view.findViewById(R.id.birthday_icon);
        int textColor = androidx.core.content.ContextCompat.getColor(context, R.color.greyDark);
        Drawable birthdayDrawable = birthdayIcon.getDrawable();
        // Tints the birthday icon's drawable with the greyDark color before setting it back on the
        // ImageView.
        CommonUtils.tintDrawable(birthdayDrawable, textColor);
        birthdayIcon.setImageDrawable(birthdayDrawable);

        Context appContext = view.getContext();

        resetPasswordDivider = view.findViewById(R.id.divider_2);
        resetPasswordRow = view.findViewById(R.id.reset_password);
        resetPasswordRow.setOnClickListener(this);

        blockedUsersDivider = view.findViewById(R.id.divider_blocked_users);
        blockedUsersRow = view.findViewById(R.id.blocked_users);
        blockedUsersRow.setOnClickListener(this);

        privacyDivider = view.findViewById(R.id.delete_account_top_divider);
        privacyLink = view.findViewById(R.id.delete_account);
        privacyLink.setOnClickListener(this);

        postalAddressDivider = view.findViewById(R.id.edit_postal_address_sep);
        postalAddressRow = view.findViewById(R.id.edit_postal_address);
        postalAddressRow.setOnClickListener(this);

        infoText = view.findViewById(R.id.profile_info_text);

        // The validator gets a toast presenter for errors; onClick runs it before the account
        // dialog opens.
        miscHelpers = new MiscHelpers(appContext, 1);
        miscHelpers.addItem(new ToastErrorPresenter(appContext));
    }

    @Override
    public final String getCategory() {
        return "settings";
    }

    @Override
    public final void loadAvatar(String screenName, String uri) {
        super.loadAvatar(screenName, uri);
        // The remove-avatar button appears only when there is an avatar URI; null or empty hides
        // it.
        removeAvatarView.setVisibility(TextUtils.isEmpty(uri)
                ? View.GONE : View.VISIBLE);
    }

    @Override
    public final void bindProfile(AccountProfile profile, AccountSettings settings) {
        super.bindProfile(profile, settings);
        // Nothing is rebound until the views are bound and the profile has an account, so an early
        // call without an account leaves the layout as inflated.
        if (isBound && profile.hasAccount()) {
            // Sync on (shouldSync(1)): avatar changes and account rows are shown and the avatar
            // itself stops reacting to taps. Sync off: those are hidden, a login prompt is shown,
            // and tapping the avatar starts the sign-in request through onClick.
            final boolean isSyncEnabled = settings.shouldSync(1);
            if (isSyncEnabled) {
                avatarView.setOnClickListener(null);
                changeAvatarView.setVisibility(View.VISIBLE);
                SettingsAvatarImageView avatar = avatarView;
                // The foreground flag is flipped only when it differs, so invalidate() redraws
                // just on a real change.
                if (!avatar.foregroundEnabled) {
                    avatar.foregroundEnabled = true;
                    avatar.invalidate();
                }
                avatarView.setBackground(null);
                if (editButton != null) {
                    editButton.setVisibility(View.VISIBLE);
                }
                changeAvatarLabel.setVisibility(View.VISIBLE);
                loginPromptView.setVisibility(View.GONE);
                editAccountView.setVisibility(View.VISIBLE);
                accountSectionDivider.setVisibility(View.VISIBLE);
                resetPasswordDivider.setVisibility(View.VISIBLE);
                resetPasswordRow.setVisibility(View.VISIBLE);
                blockedUsersDivider.setVisibility(View.VISIBLE);
                blockedUsersRow.setVisibility(View.VISIBLE);
            } else {
                avatarView.setOnClickListener(this);
                removeAvatarView.setVisibility(View.GONE);
                changeAvatarLabel.setVisibility(View.GONE);
                if (editButton != null) {
                    editButton.setVisibility(View.GONE);
                }
                changeAvatarView.setVisibility(View.GONE);
                SettingsAvatarImageView avatar = avatarView;
                if (avatar.foregroundEnabled) {
                    avatar.foregroundEnabled = false;
                    avatar.invalidate();
                }
                avatarView.setBackground(androidx.core.content.ContextCompat.getDrawable(requireContext(),
                        R.drawable.background_frame));
                loginPromptView.setVisibility(View.VISIBLE);
                editAccountView.setVisibility(View.GONE);
                accountSectionDivider.setVisibility(View.GONE);
                resetPasswordDivider.setVisibility(View.GONE);
                resetPasswordRow.setVisibility(View.GONE);
                blockedUsersDivider.setVisibility(View.GONE);
                blockedUsersRow.setVisibility(View.GONE);
            }

            // The postal address row needs two things: settings.enabled, and a device context that
            // isUsOrCanada accepts. Otherwise the row and its divider are both hidden.
            if (settings.enabled) {
                Context context = postalAddressDivider.getContext();
                final int visibility = CommonUtils.isUsOrCanada(context)
                        ? View.VISIBLE
                        : View.GONE;
                postalAddressDivider.setVisibility(visibility);
                postalAddressRow.setVisibility(visibility);
            } else {
                postalAddressDivider.setVisibility(View.GONE);
                postalAddressRow.setVisibility(View.GONE);
            }

            // The privacy link and pending email run after the row visibilities are set, because
            // updatePendingEmail reads the reset-password and postal rows' visibility to choose
            // which divider to hide.
            updatePrivacyLink(profile);
            updatePendingEmail(profile);

            setTextOrHide(firstNameValue, profile.getString("FirstName", null));
            setTextOrHide(lastNameValue, profile.getString("LastName", null));
            long birthdate = profile.getBirthdate();
            String birthdateFormatted;
            // Long.MIN_VALUE + 1 (the value onAction passes to clear the date) and Long.MIN_VALUE
            // both mean no birthdate, so the birthday text is hidden.
            if (birthdate == -9223372036854775807L
                    || birthdate == Long.MIN_VALUE) {
                birthdateFormatted = null;
            } else {
                if (dateFormat == null) {
                    final String pattern = CommonUtils.getDateFormatPattern(requireContext());
                    dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
                    // monthIndex is the position of the first 'M' in the pattern. For example, the
                    // pattern "MMM d, yyyy" gives 0, so the first character of "jan 5, 1990" is
                    // uppercased.
                    monthIndex = pattern.indexOf("M");
                }
                // Capitalize the month name in the formatted date
                birthdateFormatted = CommonUtils.capitalizeCharAt(monthIndex, dateFormat.format(birthdate));
            }
            setTextOrHide(birthdayValue, birthdateFormatted);

            // The header name view shows the account email here, not a display name.
            setTextOrHide(nameView, settings.email);
            // Restarting loader 4 makes feedingDispatcher reload on every successful bind.
            LoaderManager.getInstance(this).restartLoader(4, null, feedingDispatcher);
        }
    }

    @Override
    public final void onSuccess() {
        // onSuccess and onFailure report the avatar image load: a loaded image offers the remove
        // button, a failed one hides it.
        removeAvatarView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onFailure() {
        removeAvatarView.setVisibility(View.GONE);
    }

    /**
     * Always records the chosen time in birthday. The save loader 3 starts only when an account
     * exists and the value differs from the stored birthdate. The value is sent as a decimal
     * string under VALUE_KEY.
     */
    public final void updateBirthday(long dateTime) {
        birthday = dateTime;
        AccountProfile profile = getCurrentRequest();
        if (profile.hasAccount() && profile.getBirthdate() != dateTime) {
            Bundle args = new Bundle(2);
            args.putParcelable(ACCOUNT_KEY, profile.account);
            args.putString(VALUE_KEY, String.valueOf(dateTime));
            loader2.LoaderManager.getInstance(this).initLoader(3, args, profileCallbacks);
        }
    }

    public final void updatePendingEmail(AccountProfile profile) {
        boolean isAllowed = false;
        String email = null;

        // A pending email is shown only when it is non-empty, differs from the account's current
        // name, and its expiry time under "ue_pending_email_et" is later than now. Once the expiry
        // passes, the next onResume hides it.
        if (profile.hasAccount()) {
            email = profile.getString("ue_pending_new_email", null);
            if (!TextUtils.isEmpty(email)
                    && !TextUtils.equals(profile.account.name, email)) {
                long expiresOn = profile.getLong(-1L, profile.account, "ue_pending_email_et");
                isAllowed = expiresOn > System.currentTimeMillis();
            }
        }

        if (isAllowed) {
            CharSequence pendingEmail = email;

            // expandTemplate puts the badge-styled email into the ^1 slot of the localized string,
            // keeping the span.
            String text = getString(R.string.settings_account_pending_email);
            SpannableString sEmail = new SpannableString(pendingEmail);
            final Context context = getContext();
            // 2131296271 is a font resource
            Object badgeSpan = new BadgeSpan(context, 2131296271);
            sEmail.setSpan(badgeSpan, 0, sEmail.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            pendingEmail = TextUtils.expandTemplate(text, sEmail);

            pendingEmailText.setText(pendingEmail);
        }
        pendingEmailContainer.setVisibility(isAllowed ? View.VISIBLE : View.GONE);

        // This branch is entered only when isAllowed is true, so the chosen divider is always
        // hidden. Reset-password's divider takes priority; the postal divider is hidden only when
        // the reset row is not shown.
        if (pendingEmailContainer.getVisibility() == View.VISIBLE) {
            if (resetPasswordRow.getVisibility() == View.VISIBLE) {
                resetPasswordDivider.setVisibility(isAllowed ? View.GONE : View.VISIBLE);
            } else {
                if (postalAddressRow.getVisibility() == View.VISIBLE) {
                    postalAddressDivider.setVisibility(isAllowed ? View.GONE : View.VISIBLE);
                }
            }
        }
    }

    public final void updatePrivacyLink(AccountProfile profile) {
        Account account = profile.account;
        // The deletion link is shown only for an existing account whose sync is off. With no
        // account or with sync on it is hidden, and the divider copies the link's visibility.
        privacyLink.setVisibility(account == null || SyncSettings.isSyncEnabled(account) ? View.GONE : View.VISIBLE);
        privacyDivider.setVisibility(privacyLink.getVisibility());
    }

    @Override
    public final String getDescription() {
        return "Update_profile";
    }

    @Override
    public final void onScreenTracked() {
        TrackingManager trackingManager = getTracker();
        trackingManager.sendEvent("snowplow_stage_detail_my_profile_screen_view",
                TrackingManager.buildPageViewParams(this), null);
    }

    @Override
    public final ScreenSourceContext getTrackingInfo() {
        // Copies the parent's tracking context and tags it with sub-source "settings".
        ScreenSourceContext ssc = new ScreenSourceContext(getParentTrackingInfo());
        ssc.subSource = "settings";
        return ssc;
    }

    @NonNull
    @Override
    public final String getSubtitle() {
        return "Settings";
    }

    @Override
    public final String getLink() {
        return "my_profile";
    }

    /**
     * Starts the save loader only when the value changed. TextUtils.equals treats two nulls as
     * equal, so, for example, original "Ann" and new "Ann" send nothing, while original "Ann" and
     * null start the loader. The account comes from the presenter's current auth state.
     */
    public final void saveProfileField(int loaderId, String originalValue, String value) {
        if (!TextUtils.equals(value, originalValue)) {
            Bundle args = new Bundle(2);
            AccountSettings settings = presenter.getAuthState();
            args.putParcelable(ACCOUNT_KEY, settings.account);
            args.putString(VALUE_KEY, value);
            loader2.LoaderManager.getInstance(this).initLoader(loaderId, args, profileCallbacks);
        }
    }

    /**
     * Request codes passed to handleActivityResult in onClick and matched again in
     * onChildActivityResult; any other code goes to the superclass.
     */
    private static final int REQ_UPDATE_AVATAR = 2;
    private static final int REQ_CHANGE_EMAIL = 1;

    @Override
    public final void onChildActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQ_UPDATE_AVATAR: {
                if (resultCode == Activity.RESULT_OK) {
                    AccountSettings as = presenter.getAuthState();
                    // After a successful avatar update, the new URL is reloaded only if sync is
                    // still on. The screen name is passed only when the account cannot be managed.
                    if (as.shouldSync(1)) {
                        AccountProfile currentRequest = getCurrentRequest();
                        String url = currentRequest.getString("uimg_avatar_url", null);
                        String id = as.canManage ? null : as.screenName;
                        loadAvatar(id, url);
                    }
                }
                break;
            }
            case REQ_CHANGE_EMAIL: {
                if (resultCode == Activity.RESULT_OK) {
                    View view = requireView();
                    // 2131624838 is the snackbar layout
                    CustomSnackbar snackbar = CustomSnackbar.make(view, 2131624838, 0);
                    StatusViews.bindEmptyState(snackbar,
                            R.string.change_email_snackbar_title,
                            R.string.change_email_snackbar_description);
                    snackbar.show();
                }
                break;
            }
            default: {
                super.onChildActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public final void onClick(View v) {
        // Routes each tap by view id. Most editing rows fall back to executeRequest(0, 0,
        // Bundle.EMPTY) when sync or settings.enabled is off, instead of opening their editor.
        final int id = v.getId();

        if (id == R.id.reset_image_view) {
            AccountProfile profile = getCurrentRequest();
            Account account = profile.account;
            Bundle args = new Bundle(2);
            args.putParcelable(ACCOUNT_KEY, account);
            // Uses initLoader with id 0, which onViewCreated also restarts with accountCallbacks
            // so the removal result survives recreation.
            LoaderManager.getInstance(this).initLoader(0, args, accountCallbacks);
        } else if (id == R.id.change_image_background
                || id == R.id.change_image) {
            String url = getCurrentRequest().getString("uimg_avatar_url", null);
            Context context = getContext();
            Intent intent = new Intent(context, UpdateAvatarActivity.class);
            intent.putExtra(UpdateAvatarActivity.EXTRA_AVATAR_URI, url);
            handleActivityResult(REQ_UPDATE_AVATAR, intent);
        } else if (id == R.id.login_prompt
                || id == R.id.header_image) {
            executeRequest(0, 4, Bundle.EMPTY);
        } else if (id == R.id.login_data) {
            miscHelpers.refreshAll();
            // The account dialog opens only if the validator accepts the views after refreshAll.
            if (miscHelpers.validateViews(false)) {
                FragmentManager fm = getChildFragmentManager();
                final String tag = "V7.o";
                // Each dialog is looked up by tag in the child FragmentManager first, so repeated
                // taps do not show duplicates.
                if (fm.findFragmentByTag(tag) == null) {
                    AccountSettings s = presenter.getAuthState();
                    Account account = s.account;
                    String screenName = s.canManage ? null : s.screenName;
                    AccountDialog dialog = new AccountDialog();
                    dialog.setArguments(AccountDialog.buildArguments(account, screenName,
                            "Update_profile", "Settings"));
                    dialog.show(fm, tag);
                }
            }
        } else if (id == R.id.backLayoutFirstName) {
            AccountSettings settings = presenter.getAuthState();
            if (!settings.shouldSync(1)) {
                executeRequest(0, 0, Bundle.EMPTY);
            } else {
                FragmentManager fm = getChildFragmentManager();
                final String tag = FIRST_NAME_KEY;
                if (fm.findFragmentByTag(tag) == null) {
                    // Dialog ids 21 (first name) and 22 (last name) are the ones onResultReceived
                    // switches on to pick the field and loader id.
                    PersonNameDialog.newInstance(21, true).show(fm, tag);
                }
            }
        } else if (id == R.id.backLayoutLastName) {
            AccountSettings settings = presenter.getAuthState();
            if (!settings.shouldSync(1)) {
                executeRequest(0, 0, Bundle.EMPTY);
            } else {
                FragmentManager fm = getChildFragmentManager();
                final String tag = LAST_NAME_KEY;
                if (fm.findFragmentByTag(tag) == null) {
                    PersonNameDialog.newInstance(22, false).show(fm, tag);
                }
            }
        } else if (id == R.id.change_email) {
            AccountSettings settings = presenter.getAuthState();
            if (settings.enabled) {
                handleActivityResult(REQ_CHANGE_EMAIL, new Intent(getContext(), ChangeEmailActivity.class));
            } else {
                executeRequest(0, 0, Bundle.EMPTY);
            }
        } else if (id == R.id.reset_password) {
            AccountProfile p = getCurrentRequest();
            // Reads the account name directly; this row is shown only in the sync-on layout, which
            // bindProfile sets only for profiles with an account.
            String name = p.account.name;
            startActivity(ResetPasswordActivity.createIntent(requireContext(), name,
                    "Update_profile", "settings", 2));
        } else if (id == R.id.delete_account) {
            FragmentManager fm = getChildFragmentManager();
            final String tag = "I4.b";
            if (fm.findFragmentByTag(tag) == null) {
                BootstrapHelper.createDialog(getActivity()).show(fm, tag);
            }
        } else if (id == R.id.change_email_see_how_button) {
            startActivity(new Intent(getContext(), CompleteProfileStepsActivity.class));
        } else if (id == R.id.edit_postal_address) {
            AccountSettings s = presenter.getAuthState();
            if (s.enabled) {
                startActivity(PostalAddressPromptActivity.createIntent(requireContext(), EntryPoint.COMPLETE_PROFILE));
            } else {
                executeRequest(0, 0, Bundle.EMPTY);
            }
        } else if (id == R.id.profile_birthday) {
            AccountSettings settings = presenter.getAuthState();
            if (!settings.shouldSync(1)) {
                executeRequest(0, 0, Bundle.EMPTY);
            } else {
                FragmentManager fm = getChildFragmentManager();
                final DialogFragment picker = (DialogFragment) fm.findFragmentByTag("V7.g0");
                AccountProfile profile = getCurrentRequest();
                // The picker opens with the stored birthdate, and only when none is already
                // showing and the profile has an account.
                if (picker == null && profile.hasAccount()) {
                    final long date = getCurrentRequest().getBirthdate();
                    DatePickers.createPicker(date, true).show(fm, "V7.g0");
                }
            }
        } else if (id == R.id.blocked_users) {
            startActivity(new Intent(requireContext(), SettingsBlockedUsersActivity.class));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_profile, container, false);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Bundle.getLong returns 0 when the key is absent.
            birthday = savedInstanceState.getLong(USER_BIRTHDAY_KEY);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views must exist before bindProfile touches them, hence initViews first.
        initViews(view);

        bindProfile(getCurrentRequest(), presenter.getAuthState());
        // Loaders 0 to 3 are restarted with their callbacks so a save begun before recreation
        // reports back to this new view.
        NavigationUtils.restartLoader(LoaderManager.getInstance(this), 0, accountCallbacks);
        NavigationUtils.restartLoader(LoaderManager.getInstance(this), 1, profileCallbacks);
        NavigationUtils.restartLoader(LoaderManager.getInstance(this), 2, profileCallbacks);
        NavigationUtils.restartLoader(LoaderManager.getInstance(this), 3, profileCallbacks);

        // Reattaches this fragment to a date picker that survived recreation in the child fragment
        // manager.
        DatePickers.restorePicker(getChildFragmentManager());
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(USER_BIRTHDAY_KEY, birthday);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Refreshed on every resume because sync state and the pending-email expiry can change
        // while the screen is hidden.
        AccountProfile profile = getCurrentRequest();
        updatePrivacyLink(profile);
        updatePendingEmail(profile);
    }

    @Override
    public final void onResultCancelled(int dialogId, Bundle params) {
    }

    @Override
    public final void onResultReceived(int dialogId, Bundle params) {
        String name;
        switch (dialogId) {
            case 21: {
                TrackingManager trackingManager = getTracker();
                trackingManager.dispatchEvent(null, "Update_firstname", trackingManager.buildScreenParams("Update_profile", "Settings"));
                String originalValue = getCurrentRequest().getString("FirstName", null);
                // A null params Bundle is treated as a null name, which saveProfileField still
                // sends if the stored name was non-null.
                if (params == null) {
                    name = null;
                } else {
                    name = params.getString(PersonNameDialog.ARG_NAME);
                }
                saveProfileField(1, originalValue, name);
                break;
            }
            case 22: {
                TrackingManager trackingManager = getTracker();
                trackingManager.dispatchEvent(null, "Update_lastname", trackingManager.buildScreenParams("Update_profile", "Settings"));
                String originalValue = getCurrentRequest().getString("LastName", null);
                if (params == null) {
                    name = null;
                } else {
                    name = params.getString(PersonNameDialog.ARG_NAME);
                }
                saveProfileField(2, originalValue, name);
                break;
            }
            // Dialog 10 only sends a tracking event; nothing is saved here.
            case 10: {
                TrackingManager trackingManager = getTracker();
                trackingManager.dispatchEvent(null, "Edit_username", trackingManager.buildScreenParams("Update_profile", "Settings"));
                break;
            }
            case 9: {
                // Turns on global auto-sync and sync for the current account, then refreshes the
                // deletion link, which hides once sync is on.
                ContentResolver.setMasterSyncAutomatically(true);
                AccountProfile profile = getCurrentRequest();
                if (profile.hasAccount()) {
                    SyncSettings.setSyncEnabled(profile.account, true);
                }
                updatePrivacyLink(profile);
                break;
            }
        }
    }

    @Override
    public final void onAccountValidated(AccountProfile accountProfile, AccountSettings accountSettings) {
        super.onAccountValidated(accountProfile, accountSettings);
        // Restarts loader 4 only when validation yields an account.
        if (accountSettings.account != null) {
            LoaderManager.getInstance(this).restartLoader(4, null, feedingDispatcher);
        }
    }

    @NonNull
    @Override
    public final String getLabel() {
        return "9eb279fa7f41438690655c4e35cbd577";
    }

    @Override
    public final void onAction() {
        // Clears the birthday by sending Long.MIN_VALUE + 1, which bindProfile renders as no date.
        updateBirthday(-9223372036854775807L);
    }

    @Override
    public final DateSetListener getTab(int position) {
        // Every position returns this fragment as the date listener.
        return this;
    }

    @Override
    public final void onDateSet(DialogFragment dialog, int year, int month, int dayOfMonth) {
        // The Calendar starts at the current time, so only year, month (0-based) and day are
        // replaced. For example, 1990, 0, 15 gives January 15, 1990 at the current clock time.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, dayOfMonth);
        updateBirthday(calendar.getTimeInMillis());
    }
}
