/*
 * Shows a list of notification switches and keeps them in step with the system's notification
 * state, the local shared preferences and the community settings held on the server. On each
 * resume it reads whether app and channel notifications are enabled, rebuilds the pregnancy and
 * community options for the adapter, and restarts loader 0 to fetch community settings. Loader 1
 * sends updates. Switch changes arrive through the adapter callback: the pregnancy switch writes
 * to shared preferences, while community switches build a one-field settings object and restart
 * loader 1, first asking for authorization if the cached user is not authorized. Turning a switch
 * on while its channel is off resets the switch and shows a dialog that can open the system
 * notification settings.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.util.ObjectsCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.commons.utils.CompatibilityUtils;
import com.zennezo.content.model.UserNotificationSettings;
import com.zennezo.content.model.community.UserDataCache;
import com.zennezo.net.loaders.GetUserNotificationSettingsLoader;
import com.zennezo.net.loaders.UpdateUserNotificationSettingsLoader;
import com.zennezo.ui.BaseActivity;
import com.zennezo.ui.adapter.NotificationPreferencesAdapter;
import com.zennezo.ui.decoration.ItemDividerDecoration;
import com.zennezo.ui.decoration.MaxWidthDecoration;
import com.zennezo.ui.fragment.dialogs.DialogClickListener;
import com.zennezo.ui.fragment.dialogs.Dialogs;
import com.zennezo.ui.fragment.dialogs.NotificationSettingsDialog;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.ResourcePair;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.log.Log;
import com.zennezo.utils.prompts.CommunityNotificationsPrompt;
import com.qualalia.view.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A fragment for updating Account Notification Preferences.
 */
public class NotificationPreferencesFragment extends BaseAccountFragment implements DialogClickListener {

    /**
     * Used as the prefix of every extra key below and as the log tag, so these bundle keys stay
     * distinct from keys used elsewhere.
     */
    public static final String CLASS_NAME7 = NotificationPreferencesFragment.class.getName();

    public static final String EXTRA_ACCOUNT = CLASS_NAME7 + ".ACCOUNT";
    public static final String EXTRA_USER_ID = CLASS_NAME7 + ".USER_ID";
    public static final String EXTRA_SETTINGS = CLASS_NAME7 + ".SETTINGS";
    public static final String EXTRA_COMMUNITY_NOTIFICATION_TYPE =
            CLASS_NAME7 + ".COMMUNITY_NOTIFICATION_TYPE";
    public static final String EXTRA_IS_CHECKED = CLASS_NAME7 + ".IS_CHECKED";

    /**
     * True only on Oreo and later, where channels and the per-app notification settings screen
     * exist; passed to the adapter in onViewCreated.
     */
    public static final boolean SYSTEM_SETTINGS_ENABLED = CompatibilityUtils.HAS_OREO;

    /**
     * Default shared preferences, set in onCreate; they hold the pregnancy switch value and
     * dropdown values under their option keys.
     */
    public SharedPreferences preferences;
    /**
     * Disabled by saveCommunitySettings the first time community settings are saved while it is
     * enabled.
     */
    public CommunityNotificationsPrompt communityNotificationsPrompt;

    public RecyclerView recyclerView;
    public NotificationPreferencesAdapter adapter;

    /**
     * Filled by loadNotificationStatus. The channel flags start true, so before Oreo they stay
     * true unless app notifications are off, which forces both false.
     */
    public boolean notificationsEnabled = true;
    public boolean pregnancyNotificationsEnabled = true;
    public boolean communityNotificationsEnabled = true;

    /**
     * Keyed by loader id (0 fetch, 1 update); a true value marks that loader as running.
     */
    public final SparseBooleanArray progressStates = new SparseBooleanArray();

    /**
     * Receives switch, dropdown and settings-button events from the adapter and routes them by
     * view type and option key.
     */
    public final NotificationPreferencesAdapter.Callback adapterCallback =
            new NotificationPreferencesAdapter.Callback() {
                @Override
                @TargetApi(Build.VERSION_CODES.O)
                public void onSettingsClick(View view, int position) {
                    // Opens this app's page in the system notification settings; the Oreo
                    // annotation reflects that this action needs API 26.
                    final Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    final Context context = view.getContext();
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                    // Checking resolveActivity first avoids ActivityNotFoundException on devices
                    // that offer no such screen.
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        startActivity(intent);
                    }
                }

                @Override
                public void onStateChanged(CompoundButton buttonView, int position,
                                           boolean isChecked) {
                    final NotificationPreferencesAdapter adapter =
                            NotificationPreferencesFragment.this.adapter;

                    // View type 3 rows hold SwitchOption items, so only they are handled; other
                    // types fall through with no effect.
                    final int type = adapter.getItemViewType(position);
                    switch (type) {
                        case 3: {
                            final String key = ((SwitchOption) adapter.getItem(position)).getKey();
                            final int type2;
                            // Maps the option key to a small code so the three community switches
                            // can share one branch; an unknown key yields -1 and matches no case,
                            // so nothing is saved.
                            switch (key) {
                                case "pwknot_status":
                                    type2 = 0x00;
                                    break;
                                case "reply":
                                    type2 = 0x01;
                                    break;
                                case "comment":
                                    type2 = 0x02;
                                    break;
                                case "bookmarks":
                                    type2 = 0x03;
                                    break;
                                default:
                                    type2 = -1;
                                    break;
                            }
                            switch (type2) {
                                case 0x00: {
                                    // Turning the switch on while the pregnancy channel is off is
                                    // refused: the switch is reset to off and a dialog points the
                                    // user at system settings.
                                    if (isChecked && !pregnancyNotificationsEnabled) {
                                        buttonView.setChecked(false);
                                        showNotificationDialog(
                                                NotificationSettingsDialog.NotificationType.DEFAULT,
                                                position);
                                    } else {
                                        // On is stored as -1 and off as 0; createPregnancyOptions
                                        // reads -1 back as checked.
                                        final int value = isChecked ? -1 : 0;
                                        final SharedPreferences.Editor editor =
                                                preferences.edit();
                                        getTrackingManager()
                                                .trackPregnancyWeekNotificationState(value);
                                        getTrackingManager()
                                                .trackParentingPregnancyNotificationState(
                                                        isChecked);
                                        editor.putInt(key, value).apply();
                                    }
                                } break;

                                case 0x01: // flow through
                                case 0x02: // flow through
                                case 0x03: {
                                    // The same refusal applies to community switches when the
                                    // community channel is off; the break leaves the case without
                                    // saving or tracking.
                                    if (isChecked && !communityNotificationsEnabled) {
                                        buttonView.setChecked(false);
                                        showNotificationDialog(
                                                NotificationSettingsDialog.NotificationType.COMMUNITY,
                                                position);
                                        break;
                                    }
                                    // Authorized users save at once: a settings object carrying
                                    // only this key's status is sent through loader 1, and the
                                    // change is tracked.
                                    if (getCached().isAuthorized()) {
                                        saveCommunitySettings(
                                                buildCommunitySettings(key, isChecked));
                                        trackCommunityNotification(key, isChecked);
                                    } else {
                                        // forward back the changes
                                        buttonView.setChecked(!isChecked);

                                        // The switch has been reverted until authorization
                                        // succeeds; the key and wanted state travel in this bundle
                                        // so onAuthorizationComplete can apply and save them.
                                        final Bundle bundle = new Bundle(2);
                                        bundle.putString(EXTRA_COMMUNITY_NOTIFICATION_TYPE, key);
                                        bundle.putBoolean(EXTRA_IS_CHECKED, isChecked);

                                        // Request code 1 is the case handled in
                                        // onAuthorizationComplete.
                                        requestAuthPrompt(1, bundle);
                                    }
                                } break;
                            }
                        } break;
                    }
                }

                @Override
                public void onStateChanged(AdapterView<?> adapterView, int position, int oldValue) {
                    final NotificationPreferencesAdapter adapter =
                            NotificationPreferencesFragment.this.adapter;
                    // View type 2 rows hold DropdownResOption items; the option already carries
                    // the new selection, which is written to preferences under its key.
                    if (adapter.getItemViewType(position) == 2) {
                        final DropdownResOption option =
                                (DropdownResOption) adapter.getItem(position);
                        final String key = option.getKey();
                        final int newValue = option.getCurrentState();
                        preferences.edit().putInt(key, newValue).apply();
                    }
                }
            };

    /**
     * Runs both server loaders: id 0 fetches the user's notification settings and id 1 sends an
     * update.
     */
    public final LoaderManager.LoaderCallbacks<LoaderResponse<UserNotificationSettings>>
            settingsLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<LoaderResponse<UserNotificationSettings>>() {
                @Override
                public Loader<LoaderResponse<UserNotificationSettings>> onCreateLoader(int id,
                                                                                       Bundle args) {
                    // Both ids read the account and user id from the bundle that loadSettings or
                    // saveCommunitySettings builds.
                    final Account account = args.getParcelable(EXTRA_ACCOUNT);
                    final long userId = args.getLong(EXTRA_USER_ID);
                    switch (id) {
                        case 0: {
                            return new GetUserNotificationSettingsLoader(
                                    getContext(),
                                    account,
                                    userId);
                        }
                        case 1: {
                            // Only id 1 carries a settings object, put there by
                            // saveCommunitySettings.
                            final UserNotificationSettings settings =
                                    args.getParcelable(EXTRA_SETTINGS);
                            return new UpdateUserNotificationSettingsLoader(
                                    getContext(),
                                    account,
                                    settings,
                                    userId);
                        }
                        // Any other id returns null, so only ids 0 and 1 may be started with these
                        // callbacks.
                        default:
                            return null;
                    }
                }

                @Override
                public void onLoadFinished(Loader<LoaderResponse<UserNotificationSettings>> loader,
                                           LoaderResponse<UserNotificationSettings> response) {
                    final int id = loader.getId();
                    switch (id) {
                        case 0: // flow through
                        case 1: {
                            final UserNotificationSettings settings = response.getData();
                            // A null result from a fetch is silent, but a null from an update
                            // shows a failure toast; in both cases the community switches are
                            // rebuilt from whatever came back, and that loader's progress flag is
                            // cleared.
                            if (id == 1 && settings == null) {
                                UIUtils.shortToast(getContext(), R.string.msg_server_failed);
                            }
                            applyCommunitySettings(settings);
                            setLoadingState(id, false);
                        } break;
                    }
                }

                @Override
                public void onLoaderReset(Loader<LoaderResponse<UserNotificationSettings>> loader) {
                }
            };

    /**
     * Kept only in source; marks String parameters that carry a community option key: reply,
     * comment or bookmarks.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CommunityNotificationType {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Context context = getContext();
        communityNotificationsPrompt = new CommunityNotificationsPrompt(context);
        // Both need a context, so they are created in onCreate rather than as field initializers.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_notification_preferences,
                container, false);
        // The list is looked up by the platform id android.R.id.list inside the inflated layout.
        recyclerView = view.findViewById(android.R.id.list);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Context context = getContext();
        recyclerView.addItemDecoration(new MaxWidthDecoration(context));
        final int defPadding = context.getResources()
                .getDimensionPixelSize(R.dimen.default_padding2);
        // Divider decoration that is drawn only between consecutive switch or dropdown rows.
        recyclerView.addItemDecoration(new ItemDividerDecoration(context) {

            @Override
            public boolean applyDivider(int viewType, int position) {
                // A divider goes below a row only when both it and the next row are type 2 or 3;
                // the last row never gets one because nextPosition reaches getItemCount.
                if (isDividerType(viewType)) {
                    final int nextPosition = position + 1;
                    return nextPosition < adapter.getItemCount() && isDividerType(
                            adapter.getItemViewType(nextPosition));
                }
                return false;
            }

            @Override
            public void onDrawDividerHorizontal(Canvas c, View child, float start, float end,
                                                float top, Paint paint,
                                                RecyclerView.ViewHolder viewHolder,
                                                RecyclerView parent) {
                // Indents the divider by defPadding at the start and lifts it by twice that; with
                // a padding of 16 px, a divider from 0 to 400 at top 100 is drawn from 16 to 400
                // at top 68.
                super.onDrawDividerHorizontal(
                        c,
                        child,
                        start + defPadding,
                        end,
                        top - defPadding * 2,
                        paint,
                        viewHolder,
                        parent);
            }

            public final boolean isDividerType(final int viewType) {
                return viewType == 3 || viewType == 2;
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL,
                false));
        // With no item animator, notifyFeedChanged redraws rows without change animations.
        recyclerView.setItemAnimator(null);
        // The adapter is created here but attached to the list only in updateAdapter, which runs
        // from onResume.
        final NotificationPreferencesAdapter adapter =
                new NotificationPreferencesAdapter(context);
        adapter.setSystemSettingsEnabled(SYSTEM_SETTINGS_ENABLED);
        this.adapter = adapter;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up changes the user made in the system notification
        // settings while away.
        onLoad();
    }

    /**
     * Order matters: channel state must be read before the options are built, because
     * createPregnancyOptions uses pregnancyNotificationsEnabled; the server fetch then fills in
     * the community switches.
     */
    public void onLoad() {
        loadNotificationStatus();
        updateAdapter();
        // Passing true discards any earlier fetch, so each resume loads fresh data.
        loadSettings(true);
    }

    @Override
    public void onAuthorizationComplete(int requestCode, @Nullable Bundle extras) {
        switch (requestCode) {
            case 1: {
                final String key = extras.getString(EXTRA_COMMUNITY_NOTIFICATION_TYPE);
                final boolean isChecked = extras.getBoolean(EXTRA_IS_CHECKED);

                updateCommunityOption(key, isChecked);
                saveCommunitySettings(buildCommunitySettings(key, isChecked));
            } break;

            default:
                super.onAuthorizationComplete(requestCode, extras);
                break;
        }
    }

    public final void loadNotificationStatus() {
        final Context context = getContext();
        final NotificationManagerCompat notificationManager =
                NotificationManagerCompat.from(getContext());
        // This is the app-wide switch; on Oreo each channel is also checked, and a channel set to
        // IMPORTANCE_NONE counts as disabled.
        notificationsEnabled = notificationManager.areNotificationsEnabled();
        if (CompatibilityUtils.HAS_OREO && context != null) {
            final NotificationChannel pregnancyChannel =
                    notificationManager.getNotificationChannel("ch_0");
            final NotificationChannel communityChannel =
                    notificationManager.getNotificationChannel("ch_1");
            // A missing channel leaves its flag at its previous value.
            if (pregnancyChannel != null) {
                pregnancyNotificationsEnabled =
                        pregnancyChannel.getImportance() != NotificationManager.IMPORTANCE_NONE;
            }
            if (communityChannel != null) {
                communityNotificationsEnabled =
                        communityChannel.getImportance() != NotificationManager.IMPORTANCE_NONE;
            }
        }
        // overrides
        if (!notificationsEnabled) {
            // With app notifications off, the pregnancy switch shows off, and turning any switch
            // on opens the dialog in its ALL form.
            pregnancyNotificationsEnabled = false;
            communityNotificationsEnabled = false;
        }
    }

    @Nullable
    @Override
    public String getTrackingScreen() {
        return "Settings";
    }

    @Nullable
    @Override
    public String getTrackingSection() {
        return "Update_profile";
    }

    /**
     * Replaces both option lists, reattaches the callback and sets the adapter on the list again;
     * community options hold a null state until loader 0 returns.
     */
    public final void updateAdapter() {
        adapter.setPregnancyNotifications(createPregnancyOptions(pregnancyNotificationsEnabled));
        adapter.setCommunityPushNotifications(createCommunityOptions());
        adapter.setCallback(adapterCallback);
        adapter.notifyFeedChanged();
        recyclerView.setAdapter(adapter);
    }

    @NonNull
    public final List<SwitchOption> createPregnancyOptions(boolean isEnabled) {
        final List<SwitchOption> items = new ArrayList<>(1);
        // The switch is on only when the stored value resolves to -1 and the channel is enabled.
        // For example, a stored 0 that is among the resource keys gives 0, so off; a missing or
        // unlisted value falls back to -1, so on if the channel allows.
        final boolean isChecked = getSelectedValue(
                Arrays.asList(ResourcePair.INTEGER.getPairs(getContext(),
                        R.array.notification_keys,
                        R.array.notification_settings)),
                "pwknot_status",
                -1) == -1 && isEnabled;
        items.add(new SwitchOption(
                isChecked,
                "pwknot_status",
                getString(R.string.pregnancy_parenting_notifications_title),
                getString(R.string.pregnancy_parenting_notifications_description)));
        return items;
    }

    /**
     * Returns the stored int only if it equals one of the pair keys; otherwise, including when
     * nothing is stored, returns defVal.
     */
    public final int getSelectedValue(@NonNull List<ResourcePair.SimplePair<Integer>> values,
                                      @NonNull String key, int defVal) {
        final int currentSelection = preferences.getInt(key, defVal);
        for (ResourcePair.SimplePair<Integer> pair : values) {
            final int intValue = pair.getKey();
            if (intValue == currentSelection) {
                return intValue;
            }
        }
        return defVal;
    }

    /**
     * Maps a server status to a switch state: 1 is off, 0 follows the channel flag, and any other
     * value gives null.
     */
    @Nullable
    public static Boolean resolveCheckedState(int state, boolean isGloballyEnabled) {
        switch (state) {
            case 1:
                return Boolean.FALSE;

            case 0:
                return isGloballyEnabled;

            default:
                return null;
        }
    }

    /**
     * Builds the three community switches with a null state; applyCommunitySettings fills in
     * states from the server.
     */
    @NonNull
    public final List<SwitchOption> createCommunityOptions() {
        final List<SwitchOption> items = new ArrayList<>(3);
        {
            final String title = getString(R.string.settings_community_reply_notifications_title);
            final String summary =
                    getString(R.string.settings_community_reply_notifications_description);
            items.add(new SwitchOption(null,
                    "reply",
                    title,
                    summary));
        }
        {
            final String title = getString(R.string.settings_community_comment_notifications_title);
            final String summary =
                    getString(R.string.settings_community_comment_notifications_description);
            items.add(new SwitchOption(null,
                    "comment",
                    title,
                    summary));
        }
        {
            final String title =
                    getString(R.string.settings_community_bookmarks_notifications_title);
            final String summary =
                    getString(R.string.settings_community_bookmarks_notifications_description);
            items.add(new SwitchOption(null,
                    "bookmarks",
                    title,
                    summary));
        }
        return items;
    }

    /**
     * True if any entry is true; an empty array gives false.
     */
    public final boolean hasAnyInProgress(final @NonNull SparseBooleanArray states) {
        boolean result = false;
        for (int i = 0, size = states.size(); i < size; ++i) {
            result |= states.valueAt(i);
        }
        return result;
    }

    /**
     * Marks loader 0 as running and starts the fetch; true forces a new load, false reuses an
     * existing loader and its result.
     */
    public final void loadSettings(boolean restart) {
        setLoadingState(0, true);
        final Bundle bundle = new Bundle(2);
        final UserDataCache cached = getCached();
        bundle.putParcelable(EXTRA_ACCOUNT, cached.getAccount());
        bundle.putLong(EXTRA_USER_ID, cached.getUserId());
        final LoaderManager loaderManager = LoaderManager.getInstance(this);
        if (restart) {
            loaderManager.restartLoader(0, bundle, settingsLoaderCallbacks);
        } else {
            loaderManager.initLoader(0, bundle, settingsLoaderCallbacks);
        }
    }

    /**
     * Always builds a fresh list; with null settings every community switch keeps a null state,
     * and an unknown key is skipped by continue.
     */
    public final void applyCommunitySettings(@Nullable UserNotificationSettings settings) {
        final List<SwitchOption> items = createCommunityOptions();
        if (settings != null) {
            for (SwitchOption option : items) {
                final Boolean state;
                switch (option.getKey()) {
                    case "reply":
                        state = resolveCheckedState(settings.getReplyStatus(),
                                communityNotificationsEnabled);
                        break;
                    case "comment":
                        state = resolveCheckedState(settings.getDiscussionCommentStatus(),
                                communityNotificationsEnabled);
                        break;
                    case "bookmarks":
                        state = resolveCheckedState(settings.getBookmarkedDiscussionStatus(),
                                communityNotificationsEnabled);
                        break;
                    default:
                        continue;
                }
                option.setCurrentState(state);
            }
        }
        adapter.setCommunityPushNotifications(items);
        adapter.notifyFeedChanged();
    }

    /**
     * Changes only the first option with the key whose state differs, then refreshes the adapter;
     * if the state already matches or the list is null, nothing changes.
     */
    public final void updateCommunityOption(String key, boolean isChecked) {
        final List<SwitchOption> items = adapter.getCommunityPushNotifications();
        if (items != null) {
            for (Option<Boolean> option : items) {
                if (option.getKey().equals(key) &&
                        !ObjectsCompat.equals(option.getCurrentState(), Boolean.valueOf(isChecked))) {
                    option.setCurrentState(isChecked);
                    adapter.setCommunityPushNotifications(items);
                    adapter.notifyFeedChanged();
                    return;
                }
            }
        }
    }

    /**
     * Builds a settings object carrying only the one changed status; an unknown key throws
     * IllegalArgumentException.
     */
    @NonNull
    public static UserNotificationSettings buildCommunitySettings(
            final @NonNull @CommunityNotificationType String key, final boolean isChecked) {
        UserNotificationSettings settings;
        switch (key) {
            case "reply": {
                settings = UserNotificationSettings.withReplyStatus(isChecked);
            } break;
            case "comment": {
                settings = UserNotificationSettings.withDiscussionCommentStatus(isChecked);
            } break;
            case "bookmarks": {
                settings = UserNotificationSettings.withBookmarkedDiscussionStatus(isChecked);
            } break;
            default:
                throw new IllegalArgumentException(
                        "Unsupported community notification type: " + key);
        }
        return settings;
    }

    /**
     * The activity's menu visibility is set to whether any loader is still running, so when one
     * loader finishes while the other runs, the value stays true.
     */
    public final void setLoadingState(final int loader, final boolean isLoading) {
        progressStates.put(loader, isLoading);
        final boolean state = hasAnyInProgress(progressStates);

        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).setMenuVisible(state);
        }
    }

    public final void showNotificationDialog(final NotificationSettingsDialog.NotificationType type,
                                             final int adapterPosition) {
        // When app notifications are off entirely, the dialog is shown for ALL instead of for the
        // given channel type.
        final NotificationSettingsDialog.NotificationType type2 =
                notificationsEnabled ? type : NotificationSettingsDialog.NotificationType.ALL;
        final FragmentManager fragmentManager = getChildFragmentManager();
        // Only one dialog at a time: a second attempt while one is showing does nothing.
        if (fragmentManager.findFragmentByTag(NotificationSettingsDialog.TAG) == null) {
            NotificationSettingsDialog
                    .getInstance(requireContext(), type2, adapterPosition)
                    .show(fragmentManager, NotificationSettingsDialog.TAG);
        }
    }

    public final void trackCommunityNotification(@CommunityNotificationType String key,
                                                 Boolean isChecked) {
        // Maps the key to its tracking parameter name; an unknown key leaves null, and an error is
        // logged instead of tracking.
        String param = null;
        switch(key) {
            case "reply":
                param = "Replies";
                break;
            case "comment":
                param = "Comments";
                break;
            case "bookmarks":
                param = "Bookmark_comments";
                break;
        }

        if (!TextUtils.isEmpty(param)) {
            getTrackingManager().trackCommunityNotificationState(isChecked, param);
        } else {
            Log.e(CLASS_NAME7, "Wrong community notification type");
        }
    }

    /**
     * Marks loader 1 as running and restarts it, so each save sends its own settings even after an
     * earlier update has finished.
     */
    public final void saveCommunitySettings(@NonNull UserNotificationSettings userSettings) {
        if (communityNotificationsPrompt.isEnabled()) {
            // turn off the prompt for community notification
            communityNotificationsPrompt.disable();
        }
        setLoadingState(1, true);
        final Bundle bundle = new Bundle(3);
        final UserDataCache cached = getCached();
        bundle.putParcelable(EXTRA_ACCOUNT, cached.getAccount());
        bundle.putParcelable(EXTRA_SETTINGS, userSettings);
        bundle.putLong(EXTRA_USER_ID, cached.getUserId());
        LoaderManager.getInstance(this).restartLoader(1, bundle, settingsLoaderCallbacks);
    }

    @Override
    public void onRightButtonClick(Dialogs dialog, Bundle bundle) {
        if (dialog == Dialogs.SETTINGS_NOTIFICATIONS) {
            final View view = getView();
            if (view != null) {
                final int adapterPosition = bundle.getInt(
                        NotificationSettingsDialog.KEY_ADAPTER_POSITION);
                adapterCallback.onSettingsClick(view, adapterPosition);
            }
        }
    }

    @Override
    public void onLeftButtonClick(Dialogs dialog, Bundle bundle) {
    }

    /**
     * Base for list items: a fixed key plus a mutable, nullable state.
     */
    public static class Option<T> {
        public final String key;
        @Nullable
        public T currentState;

        public Option(@Nullable T currentState, @NonNull String key) {
            this.key = key;
            this.currentState = currentState;
        }

        /**
         * Equality and hash use key and state together, so changing the state changes both
         * results.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Option<?> that = (Option<?>) o;

            if (!key.equals(that.key)) return false;
            return currentState != null ?
                    currentState.equals(that.currentState) : that.currentState == null;
        }

        @Override
        public int hashCode() {
            int result = key.hashCode();
            result = 31 * result + (currentState != null ? currentState.hashCode() : 0);
            return result;
        }

        @Nullable
        public T getCurrentState() {
            return currentState;
        }

        @NonNull
        public String getKey() {
            return key;
        }

        public void setCurrentState(@Nullable T currentState) {
            this.currentState = currentState;
        }
    }

    /**
     * A switch row whose state is true, false or null; title and the optional subtitle also take
     * part in equality.
     */
    public static class SwitchOption extends Option<Boolean> {
        public final String title;
        @Nullable
        public final String subtitle;

        public SwitchOption(@Nullable Boolean currentState, @NonNull String key,
                            @NonNull String title, @Nullable String subtitle) {
            super(currentState, key);
            this.title = title;
            this.subtitle = subtitle;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;

            SwitchOption that = (SwitchOption) o;

            if (!title.equals(that.title)) return false;
            return subtitle != null ? subtitle.equals(that.subtitle) : that.subtitle == null;
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + title.hashCode();
            result = 31 * result + (subtitle != null ? subtitle.hashCode() : 0);
            return result;
        }

        @Nullable
        public String getSubtitle() {
            return subtitle;
        }

        @NonNull
        public String getTitle() {
            return title;
        }
    }

    /**
     * A dropdown row whose state is the selected integer, offered from its list of resource pairs.
     */
    public static class DropdownResOption
            extends Option<Integer> {

        public final String title;
        public final List<ResourcePair.SimplePair<Integer>> values;

        public DropdownResOption(@NonNull List<ResourcePair.SimplePair<Integer>> values,
                                 @NonNull Integer currentState, @NonNull String key,
                                 @NonNull String title) {
            super(currentState, key);
            this.values = values;
            this.title = title;
        }

        /**
         * Also compares the title and the full list of values.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;

            DropdownResOption that = (DropdownResOption) o;

            if (!title.equals(that.title)) return false;
            return values.equals(that.values);
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + title.hashCode();
            result = 31 * result + values.hashCode();
            return result;
        }

        @NonNull
        public String getTitle() {
            return title;
        }

        @NonNull
        public List<ResourcePair.SimplePair<Integer>> getValues() {
            return values;
        }
    }
}
