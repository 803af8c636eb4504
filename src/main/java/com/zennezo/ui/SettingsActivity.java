/*
 * Hosts one settings page, chosen by the integer TYPE_KEY extra: 0 SettingsFragment, 1
 * ProfileSettingsFragment, 2 MemoryRecordFragment and 3 SettingsFragment4. The static builders
 * produce extras bundles that hold the type and a nested FRAGMENT_ARGS_KEY bundle, which onCreate
 * passes to the fragment as its arguments. The fragment reports back through the listener
 * interfaces. Most callbacks first check flowType, then clear handleResult, then either finish and
 * open MainActivity on a page (sometimes with an animation) or, when a caller is waiting for a
 * result, return RESULT_OK. handleResult, removedGroups and groupsLeft survive recreation through
 * the saved state, and removedGroups and groupsLeft feed the report-a-loss screen built in
 * onEntryAction.
 */
package com.zennezo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.appbar.AppBarLayout;
import com.zennezo.R;
import com.zennezo.ui.feeding.LifecycleBinding;
import com.zennezo.ui.feeding.MiniTimerView;
import com.zennezo.ui.fragment.AddTtcFormFragment;
import com.zennezo.ui.fragment.ChildEventListener;
import com.zennezo.ui.fragment.ContentActionListener;
import com.zennezo.ui.fragment.EntryActionListener;
import com.zennezo.ui.fragment.MemoryRecordFragment;
import com.zennezo.ui.fragment.ProfileSettingsFragment;
import com.zennezo.ui.fragment.ReportBirthFragment;
import com.zennezo.ui.fragment.ReportLossFragment2;
import com.zennezo.ui.fragment.SettingsFragment;
import com.zennezo.ui.fragment.SettingsFragment4;
import app.ads2.Child;
import app.ads2.ConceptionAttempt;
import app.ads2.MemoryRecord;
import app.account.AccountProfile;
import app.account.AccountUtil;
import app.account.UserState;
import app.feed.model.Group2;
import app.consent.ConsentDataHelper;
import com.zennezo.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Activity for Settings that hosts the page
 * selected by the type extra.
 */
public class SettingsActivity extends BaseMenuActivity implements
        ActionBarHelper,
        AppBarProvider,
        EntryActionListener,
        ChildEventListener,
        ContentActionListener {
    /**
     * Keys are prefixed with the class name. TYPE_KEY and FRAGMENT_ARGS_KEY are read from the
     * intent extras; HANDLE_UNSUPPORTED_MODE_KEY, REMOVED_GROUPS_KEY and GROUPS_LEFT_KEY are used
     * only in saved state.
     */
    public static final String TYPE_KEY =
            SettingsActivity.class.getName() + ".TYPE";
    public static final String FRAGMENT_ARGS_KEY =
            SettingsActivity.class.getName() + ".FRAGMENT_ARGS";
    public static final String PLAY_HEALING_ANIMATION_KEY =
            SettingsActivity.class.getName() + ".PLAY_HEALING_ANIMATION_ON_EXIT";
    public static final String IS_REPORT_A_LOSS_FLOW_KEY =
            SettingsActivity.class.getName() + ".IS_REPORT_A_LOSS_FLOW";
    public static final String HANDLE_UNSUPPORTED_MODE_KEY =
            SettingsActivity.class.getName() + ".HANDLE_UNSUPPORTED_MODE_FLAG";
    public static final String REMOVED_GROUPS_KEY =
            SettingsActivity.class.getName() + ".REMOVED_GROUPS";
    public static final String GROUPS_LEFT_KEY =
            SettingsActivity.class.getName() + ".GROUPS_LEFT";
    public static final String FRAGMENT_KEY =
            SettingsActivity.class.getName() + ".FRAGMENT";

    /**
     * Set from TYPE_KEY in onCreate and left at 0 when the extra is missing; every callback checks
     * it before acting.
     */
    public int flowType;
    /**
     * Stays true until a callback has finished or redirected; postMessage, postRecordChange and
     * onItemSelected act only while it is true, so the screen is not redirected a second time.
     */
    public boolean handleResult = true;
    /**
     * getCallingActivity() is non-null only when this activity was started for a result, and that
     * decides between the MainActivity path and the setResultAndFinish path.
     */
    public boolean hasCallingActivity;
    /**
     * Set in onCreate only when there is no caller and the extra is true, and read by the finish()
     * override.
     */
    public boolean playHealingOnExit;
    public ArrayList<Group2> removedGroups;
    public int groupsLeft;
    public boolean isReportALossFlow;
    public AppBarLayout appBarLayout;

    @NonNull
    public static Bundle buildFragmentArgs(@Nullable String initialPlace) {
        Bundle data = new Bundle(3);
        data.putInt(TYPE_KEY, 1);
        Bundle args = new Bundle(2);
        args.putBoolean(ProfileSettingsFragment.ADD_PREGNANCY_ENABLED_KEY, true);
        args.putString(ProfileSettingsFragment.TACTIC_INITIAL_PLACE_KEY, initialPlace);
        data.putBundle(FRAGMENT_ARGS_KEY, args);
        return data;
    }

    @NonNull
    public static Bundle buildFragmentArgsWithFlag(@Nullable String initialPlace) {
        Bundle data = new Bundle(3);
        data.putInt(TYPE_KEY, 1);
        Bundle args = new Bundle(2);
        args.putBoolean(ProfileSettingsFragment.ADD_CHILD_ENABLED_KEY, true);
        args.putString(ProfileSettingsFragment.TACTIC_INITIAL_PLACE_KEY, initialPlace);
        data.putBundle(FRAGMENT_ARGS_KEY, args);
        return data;
    }
    @NonNull
    public static Bundle buildGroupArgs(@Nullable String initialPlace) {
        Bundle data = new Bundle(3);
        data.putInt(TYPE_KEY, 3);
        Bundle args = new Bundle(2);
        args.putString(AddTtcFormFragment.EXTRA_INITIAL_PLACE_KEY, initialPlace);
        args.putBoolean(SettingsFragment4.ADD_RECORD_ENABLED_KEY, true);
        data.putBundle(FRAGMENT_ARGS_KEY, args);
        return data;
    }

    @NonNull
    public static Bundle buildDefaultArgs() {
        Bundle data = new Bundle(1);
        data.putInt(TYPE_KEY, 1);
        return data;
    }

    @NonNull
    public static Bundle buildArgsWithTwoStrings(@Nullable String preselectedGender, @Nullable String initialPlace) {
        Bundle data = new Bundle(3);
        data.putInt(TYPE_KEY, 1);
        Bundle args = new Bundle(2);
        args.putString(ProfileSettingsFragment.TACTIC_INITIAL_PLACE_KEY, initialPlace);
        args.putBoolean(ProfileSettingsFragment.REPORT_BIRTH_ENABLED_KEY, true);
        args.putString(ReportBirthFragment.PRESELECTED_GENDER_KEY, preselectedGender);
        data.putBundle(FRAGMENT_ARGS_KEY, args);
        return data;
    }

    /**
     * Reuses the nested argument bundle if a builder already made one, and creates it otherwise,
     * so it can be called before or after a builder; existing values under the same keys are
     * overwritten.
     */
    public static void putChildExtras(final @NonNull Bundle data,
                               long userLocalId,
                               final @NonNull MemoryRecord mr) {
        Bundle args = data.getBundle(FRAGMENT_ARGS_KEY);

        if (args == null) {
            args = new Bundle();
            data.putBundle(FRAGMENT_ARGS_KEY, args);
        }

        args.putLong(MemoryRecordFragment.EXTRA_USER_LOCAL_ID, userLocalId);
        args.putParcelable(MemoryRecordFragment.EXTRA_MEMORY_RECORD, mr);
    }

    @Override
    public void onEntryRemoved(@NonNull Child mr) {
        navigateWithAnimation(mr, 3, AnimationStubType.PARENTING);
    }

    public void setResultAndFinish() {
        // finish() here is the override, but playHealingOnExit is always false when a caller
        // exists, so no healing page opens on this path.
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Only acts in flow 1. handleResult is cleared so later callbacks such as postMessage do not
     * redirect a second time. Without a caller, MainActivity and the animation start only when the
     * entry is the profile's current child and has a real local id (not -1). With a caller, the
     * caller gets RESULT_OK instead.
     */
    public void navigateWithAnimation(@NonNull Child mr, int tag, @NonNull AnimationStubType type) {
        if (flowType != 1)
            return;

        handleResult = false;

        if (!hasCallingActivity) {
            // finish() is the override, so with playHealingOnExit set it starts page 4 before the
            // startOnPage(tag) call below.
            finish();
            AccountProfile profile = AccountUtil.getProfile(this);
            if (profile.hasAccount() &&
                    profile.getChildLocalId() == mr.localId &&
                    mr.localId != -1) {
                // Launch MainActivity
                MainActivity.startOnPage(this, tag);
                AnimationStubActivity.launch(this, mr.name, type);
            }
        } else {
            setResultAndFinish();
        }
    }

    @Override
    public void onEntryEdited(@NonNull Child mr) {
        navigateWithAnimation(mr, 1, AnimationStubType.PREGNANCY);
    }

    /**
     * Acts only in flow 2, with the same caller and no-caller split as navigateWithAnimation.
     */
    public void navigateToCurrentProfile() {
        if (flowType != 2)
            return;

        handleResult = false;

        if (!hasCallingActivity) {
            finish();
            AccountProfile profile = AccountUtil.getProfile(this);
            if (profile.hasAccount()) {
                // Do not navigate if HS
                MemoryRecord hm = AccountProfile.loadHealingMode(profile);
                // A missing healing record counts as inactive.
                if (hm == null || !hm.healingActive) {
                    // Launch MainActivity
                    Child child = AccountProfile.loadChild(profile);
                    if (child != null && child.isLive) {
                        int pos;
                        AnimationStubType type;
                        // Example: a live child with hasReportedBirth opens page 3 with PARENTING;
                        // without it, page 1 with PREGNANCY; no live child means no navigation.
                        if (child.hasReportedBirth) {
                            pos = 3;
                            type = AnimationStubType.PARENTING;
                        } else {
                            pos = 1;
                            type = AnimationStubType.PREGNANCY;
                        }
                        MainActivity.startOnPage(this, pos);
                        AnimationStubActivity.launch(this,
                                child.name,
                                type);
                    }
                }
            }
        } else {
            setResultAndFinish();
        }
    }

    @Override
    public String getSubtitle() {
        return "Settings";
    }

    @Override
    public void onRecordRemoved(@NonNull MemoryRecord mr) {
        navigateToCurrentProfile();
    }

    @Override
    public void onEntrySelected(@NonNull Child mr) {
        navigateWithAnimation(mr, 3, AnimationStubType.PARENTING);
    }

    @Override
    public void onRefresh() {
        if (flowType != 1)
            return;

        handleResult = false;
        if (!hasCallingActivity) {
            finish();
            MainActivity.startOnPage(this, 1);
        } else {
            setResultAndFinish();
        }
    }

    @Override
    public void onEntryAction(@NonNull Child mr, @Nullable MemoryRecord memoryRecord, @Nullable String text) {
        if (flowType != 1)
            return;

        handleResult = false;
        if (memoryRecord != null) {
            AccountProfile profile = AccountUtil.getProfile(this);
            if (profile.hasAccount()) {
                Intent i = new Intent(this, SettingsActivity.class);
                final Bundle data;

                final Child child = AccountProfile.loadChild(profile);

                final List<Group2> removedGroups = this.removedGroups;
                final int groupsLeft = this.groupsLeft;

                // Play healing mode animation on exit only if a user
                // has no live child
                boolean hasHm = (child == null || !child.isLive);

                data = new Bundle(4);
                data.putInt(SettingsActivity.TYPE_KEY, 2);
                data.putBoolean(SettingsActivity.PLAY_HEALING_ANIMATION_KEY, hasHm);
                data.putBoolean(SettingsActivity.IS_REPORT_A_LOSS_FLOW_KEY, true);

                final Bundle args = new Bundle(4);
                args.putInt(MemoryRecordFragment.EXTRA_TYPE,
                        0);
                args.putString(MemoryRecordFragment.EXTRA_TAG,
                        text);

                // Null when no list has been reported, "" for an empty list, the only title for
                // one item, and otherwise the format string applied to the joined leading titles
                // and the last title.
                String removedGroupsTextPart = null;
                if (removedGroups != null) {
                    int size = removedGroups.size();
                    if (size == 0) {
                        removedGroupsTextPart = "";
                    } else if (size == 1) {
                        removedGroupsTextPart = removedGroups.get(0).title.toString();
                    } else {
                        String last = removedGroups.get(size - 1).title.toString();
                        StringBuilder builder = new StringBuilder();
                        // The loop stops at size - 2 so the last title is kept apart; for titles
                        // A, B, C the builder holds "A, B" and last is "C".
                        for (int index = 0; index <= size - 2; index++) {
                            Group2 group = removedGroups.get(index);
                            if (index != 0) {
                                builder.append(", ");
                            }
                            builder.append(group.title);
                        }
                        removedGroupsTextPart = getString(R.string.removed_groups_text_format,
                                builder.toString(), last);
                    }
                }
                args.putString(ReportLossFragment2.EXTRA_REMOVED_GROUPS_TEXT_PART,
                        removedGroupsTextPart);
                args.putParcelable(ReportLossFragment2.EXTRA_LOSS_CHILD_ENTRY,
                        mr);
                args.putInt(ReportLossFragment2.EXTRA_GROUPS_LEFT,
                        groupsLeft);
                args.putString(MemoryRecordFragment.EXTRA_TAG,
                        text);

                data.putBundle(FRAGMENT_ARGS_KEY, args);
                // Adds the profile row id and the memory record to the args already stored in
                // data.
                putChildExtras(data, profile.getRowId(), memoryRecord);

                i.putExtras(data);

                if (hasCallingActivity) {
                    // FLAG_ACTIVITY_FORWARD_RESULT hands this activity's pending result to the new
                    // one, so the original caller gets the result from the flow 2 screen; this one
                    // finishes right after.
                    i.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                }

                startActivity(i);
                finish();
                return;
            }
        }

        // Reached when memoryRecord is null or there is no account.
        if (!hasCallingActivity) {
            finish();
            MainActivity.startOnPage(this, 4);
        } else {
            setResultAndFinish();
        }
    }

    @Override
    public void onRecordSelected(@NonNull MemoryRecord mr, @Nullable String text) {
        // Finishes in every case; the update screen is started first only in the report-a-loss
        // flow.
        if (isReportALossFlow) {
            startUpdateProfile(mr, text);
        }
        finish();
    }

    /**
     * Does nothing unless the record has memoryEnabled and an account exists. It does not finish;
     * its callers do.
     */
    public void startUpdateProfile(@NonNull MemoryRecord toUpdate, @Nullable String text) {
        if (toUpdate.memoryEnabled) {
            AccountProfile profile = AccountUtil.getProfile(this);
            if (profile.hasAccount()) {
                // Cleared so this screen's finish does not open the healing page as well; the new
                // screen gets its own PLAY_HEALING_ANIMATION_KEY value.
                playHealingOnExit = false;
                Intent i = new Intent(this, SettingsActivity.class);

                Child child = AccountProfile.loadChild(profile);
                // Play healing mode animation on exit only if a user
                // has no live child

                boolean hasHm = (child == null || !child.isLive);

                Bundle data = new Bundle(3);
                data.putInt(SettingsActivity.TYPE_KEY, 2);
                data.putBoolean(SettingsActivity.PLAY_HEALING_ANIMATION_KEY, hasHm);

                final Bundle args = new Bundle(4);
                args.putInt(MemoryRecordFragment.EXTRA_TYPE,
                        3);
                args.putString(MemoryRecordFragment.EXTRA_TAG,
                        text);

                args.putString(MemoryRecordFragment.EXTRA_TAG,
                        text);

                data.putBundle(FRAGMENT_ARGS_KEY, args);
                putChildExtras(data, profile.getRowId(), toUpdate);
                i.putExtras(data);
                startActivity(i);
            }
        }
    }

    @Override
    public void onRecordUpdated(@NonNull MemoryRecord mr, @Nullable String text) {
        // In the report-a-loss flow the update screen replaces this one; otherwise the flow 2
        // navigation runs.
        if (isReportALossFlow) {
            startUpdateProfile(mr, text);
            finish();
            return;
        }
        navigateToCurrentProfile();
    }

    @Override
    public void onCreate(final @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Values restored here only matter on recreation; on a fresh launch handleResult stays
        // true and groupsLeft stays 0.
        if (savedInstanceState != null) {
            this.handleResult = savedInstanceState.getBoolean(
                    HANDLE_UNSUPPORTED_MODE_KEY,
                    this.handleResult);
            this.removedGroups = CommonUtils.getParcelableArrayListCompat(
                    savedInstanceState,
                    REMOVED_GROUPS_KEY,
                    Group2.class);
            this.groupsLeft = savedInstanceState.getInt(GROUPS_LEFT_KEY);
        }

        this.hasCallingActivity = (getCallingActivity() != null);

        Intent intent = getIntent();

        this.isReportALossFlow = intent.getBooleanExtra(IS_REPORT_A_LOSS_FLOW_KEY, false);
        this.playHealingOnExit = !hasCallingActivity &&
                intent.getBooleanExtra(PLAY_HEALING_ANIMATION_KEY, false);

        // Without an account it sends the user to StartupActivity and returns before any layout or
        // fragment is set, so flowType stays 0.
        if (getAccount() == null) {
            Intent startup = new Intent(this, StartupActivity.class);
            startup.putExtra(MainActivity.OPEN_PAGE_EXTRA, "SETTINGS");
            startActivity(startup);
            finish();
            return;
        }

        // Assigns both the field and a local copy used by the switch below.
        final int flowType = this.flowType = intent.getIntExtra(TYPE_KEY, 0);
        FragmentManager fm = getSupportFragmentManager();
        boolean hasFragment = false;

        // After recreation the fragment manager has already restored the fragment under
        // FRAGMENT_KEY, so no new fragment is built, its arguments are kept and no transaction
        // runs.
        Fragment fragment = fm.findFragmentByTag(FRAGMENT_KEY);
        if (fragment == null) {
            switch (flowType) {
                case 2:{
                    fragment = new MemoryRecordFragment();
                    break;
                }
                case 1: {
                    fragment = new ProfileSettingsFragment();
                    break;
                }
                case 3: {
                    fragment = new SettingsFragment4();
                    break;
                }
                case 0: {
                    fragment = new SettingsFragment();
                    break;
                }
                default:
                    // Any other value, such as a TYPE_KEY of 4, makes the launch fail with this
                    // exception.
                    throw new IllegalArgumentException("Unsupported type: " + flowType);
            }

            Bundle args = intent.getBundleExtra(FRAGMENT_ARGS_KEY);
            // Flow 0 always gets the dark-background flag; a bundle is created when the intent
            // carried none.
            if (flowType == 0) {
                if (args == null) {
                    args = new Bundle(1);
                }
                args.putBoolean(SettingsFragment.ARG_DARK_BACKGROUND_ENABLED, true);
            }
            fragment.setArguments(args);

            hasFragment = true;
        }

        final int view;
        // ContentMarker fragments use the content layout without a toolbar, and appBarLayout stays
        // null, so getAppBarLayout returns null for them.
        if (fragment instanceof ContentMarker) {
            setContentView(R.layout.view_content_activity_layout);
            view = R.id.content_fragment;
        } else {
            setContentView(R.layout.view_settings_activity_layout);
            view = R.id.fragment_container;
            appBarLayout = findViewById(R.id.app_bar);
            setupToolbar(findViewById(R.id.toolbar));
        }

        // The layout is set above, before this commit, so the container id exists when the
        // transaction runs.
        if (hasFragment) {
            androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(view, fragment, FRAGMENT_KEY);
            transaction.commit();
        }

        ConsentDataHelper miniTimerHelper = new ConsentDataHelper(this, 9);
        miniTimerHelper.callbacks = new MiniTimerView(
                (ViewGroup) findViewById(R.id.lwtc_mini_button_container), null, true);
        // The helper's observer is cast to LifecycleBinding and follows this activity's lifecycle.
        getLifecycle().addObserver((LifecycleBinding) miniTimerHelper.observer);
    }

    @Override
    public void onSaveInstanceState(final @NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored at the start of onCreate under the same keys.
        outState.putBoolean(HANDLE_UNSUPPORTED_MODE_KEY, handleResult);
        outState.putParcelableArrayList(REMOVED_GROUPS_KEY, this.removedGroups);
        outState.putInt(GROUPS_LEFT_KEY, this.groupsLeft);
    }

    @Override
    public void onItemSelected(@NonNull ConceptionAttempt ca) {
        // Acts only in flow 3 while handleResult is set and the activity is not already finishing.
        final boolean start = (handleResult && !isFinishing());
        Objects.toString(ca);
        if (start && flowType == 3) {
            if (!AccountUtil.getProfile(this).hasAccount()) {
                Intent startup = new Intent(this, StartupActivity.class);
                startup.putExtra(MainActivity.OPEN_PAGE_EXTRA, "SETTINGS");
                startActivity(startup);
            }
            finish();
        }
    }

    @Override
    public void onListUpdated(final int groupsLeft, final ArrayList removedGroups) {
        this.removedGroups = removedGroups;
        this.groupsLeft = groupsLeft;
    }

    @Override
    public void onItemUpdated(@NonNull ConceptionAttempt ca) {
        if (flowType != 3) {
            return;
        }

        handleResult = false;
        if (!hasCallingActivity) {
            // finish() runs before the account check, so the screen closes even when the method
            // returns early.
            finish();
            AccountProfile profile = AccountUtil.getProfile(this);
            if (!profile.hasAccount()) {
                return;
            }

            int tag;
            AnimationStubType type;
            String childName = null;

            // Depends on the declaration order of the mode enum. Ordinals 6 and 7 open page 3 with
            // PARENTING, 5 opens page 1 with PREGNANCY, 3 opens page 4 with HEALING, 4 opens page
            // 5 with TTC, and any other value only finishes. Reordering the enum changes this
            // mapping.
            switch (profile.getMode().ordinal()) {
                case 6:
                case 7: {
                    tag = 3;
                    type = AnimationStubType.PARENTING;
                    Child child = AccountProfile.loadChild(profile);
                    // The name is passed only for a live child; otherwise the animation gets null.
                    if (child != null && child.isLive) {
                        childName = child.name;
                    }
                    break;
                }
                case 5: {
                    tag = 1;
                    type = AnimationStubType.PREGNANCY;
                    Child child = AccountProfile.loadChild(profile);
                    if (child != null && child.isLive) {
                        childName = child.name;
                    }
                    break;
                }
                case 3: {
                    tag = 4;
                    type = AnimationStubType.HEALING;
                    break;
                }
                case 4: {
                    tag = 5;
                    type = AnimationStubType.TTC;
                    break;
                }
                default:
                    // do nothing
                    return;
            }

            MainActivity.startOnPage(this, tag);
            AnimationStubActivity.launch(this, childName, type);
        } else {
            setResultAndFinish();
        }
    }

    @Override
    public void onItemRemoved(@NonNull ConceptionAttempt ca) {
        if (flowType != 3) {
            return;
        }

        handleResult = false;
        if (!hasCallingActivity) {
            // Finishes the activity, then opens the TTC page with its animation.
            finish();
            MainActivity.startOnPage(this, 5);
            AnimationStubActivity.launch(this, null, AnimationStubType.TTC);
        } else {
            setResultAndFinish();
        }
    }

    @Override
    public void finish() {
        if (playHealingOnExit) {
            MainActivity.startOnPage(this, 4);
            final AccountProfile profile = AccountUtil.getProfile(this);
            final UserState mode = profile.getMode();
            if (profile.getHealingStage() != 4 ||
                    mode != UserState.NO_PREGNANCY) {
                AnimationStubActivity.launch(this, null, AnimationStubType.HEALING);
            } else {
                super.finish();
                return;
            }
        }
        super.finish();
    }

    @Override
    public void postMessage(@NonNull UserState state) {
        final boolean start = (handleResult && !isFinishing());
        Objects.toString(state);
        if (start && flowType == 1) {
            if (state == UserState.NO_ACCOUNT) {
                Intent startup = new Intent(this, StartupActivity.class);
                startup.putExtra(MainActivity.OPEN_PAGE_EXTRA, "SETTINGS");
                startActivity(startup);
            }
            finish();
        }
    }

    @Override
    public void postRecordChange(@NonNull MemoryRecord childEntry) {
        final boolean start = (handleResult && !isFinishing());
        Objects.toString(childEntry);
        if (start && flowType == 2) {
            if (!AccountUtil.getProfile(this).hasAccount()) {
                Intent startup = new Intent(this, StartupActivity.class);
                startup.putExtra(MainActivity.OPEN_PAGE_EXTRA, "SETTINGS");
                startActivity(startup);
            }
            finish();
        }
    }

    @Override
    public void setupToolbar(@Nullable Toolbar toolbar) {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Nullable
    @Override
    public String getDescription() {
        switch (flowType) {
            case 0:
                return "Settings";
            case 1:
            case 2:
            case 3:
                return "Update_profile";
        }
        return null;
    }

    @Override
    public AppBarLayout getAppBarLayout() {
        return appBarLayout;
    }

    @Override
    public void onEditMemoryRecord(@NonNull MemoryRecord mr, @Nullable String text) {
        // MemoryRecordFragment forwards its onEditMemoryRecord here, and no screen calls that.
    }
}
