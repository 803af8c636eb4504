/*
 * Confirms a reported loss in settings: it shows a message about the groups that will be removed
 * and lets the user pick a healing type from radio buttons. Save starts ChangeHealingModeLoader as
 * loader 0 to change the type, or as loader 1 with type 4 to turn healing mode off. Both report
 * their result to the settings host, and each is destroyed once it finishes. The group text, child
 * and remaining group count come from arguments filled by prepareArgs. The target memory record
 * must have healing active; otherwise the host is told and an IllegalStateException is thrown,
 * which the start methods and refreshUi catch.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zennezo.ZenneZoConfig;
import com.zennezo.content.loaders.ChangeHealingModeLoader;
import com.zennezo.content.model.Child;
import com.zennezo.content.model.MemoryRecord;
import com.zennezo.content.model.community.Group;
import com.zennezo.ui.LoaderUtils;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.ResourcePair;
import com.zennezo.utils.WeekByWeekUtils;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.List;

public class MemoryRecordConfirmWeekOfLossFragment extends SettingsMainMemoryRecordFragment.BaseRecordFragment
        implements View.OnClickListener {
    public static final String TAG = MemoryRecordConfirmWeekOfLossFragment.class.getName();

    /**
     * The formatted titles can be null or empty, and buildConfirmationMessage picks a different
     * message for each case.
     */
    public static final String KEY_REMOVED_GROUPS_TEXT =
        TAG + ".REMOVED_GROUPS_TEXT_PART";
    public static final String KEY_LOSS_CHILD =
        TAG + ".LOSS_CHILD_ENTRY";
    public static final String KEY_GROUPS_LEFT =
        TAG + ".GROUPS_LEFT";
    /**
     * KEY_RECORD and KEY_HEALING_TYPE are only used inside loader bundles, never in the arguments.
     */
    public static final String KEY_RECORD =
        TAG + ".RECORD";
    public static final String KEY_HEALING_TYPE =
        TAG + ".HEALING_TYPE";

    public TextView messageView;
    public View saveButton;
    public RadioGroup healingTypeGroup;
    @NonNull
    public Child child;
    @Nullable
    public String removedGroupsText;
    /**
     * Stays 0 without arguments, which leaves out the second part of the message.
     */
    public int groupsLeft;

    /**
     * Serves loader 0, which changes the healing type, and loader 1, which turns healing mode off;
     * any other id gets no loader.
     */
    public final LoaderManager.LoaderCallbacks<LoaderResponse<Boolean>> loaderCallbacks =
        new LoaderManager.LoaderCallbacks<LoaderResponse<Boolean>>() {
            @NonNull
            @Override
            public Loader<LoaderResponse<Boolean>> onCreateLoader(int id, @Nullable Bundle args) {
                switch (id) {
                    case 0: {
                        break;
                    }
                    case 1: {
                        // For loader 1 the host is told before the request starts that healing
                        // mode is about to be turned off.
                        getSettingsHost().willDisableHealingMode(true);
                        break;
                    }
                    default:
                        return null;
                }
                setUiEnabled(false);
                // onCreateLoader runs only when no loader with this id exists, which means it is
                // called from the start methods with a filled bundle; the reattach calls in
                // onViewCreated pass null args but reuse the existing loader.
                MemoryRecord r = args.getParcelable(getRecordKey());
                Account a = args.getParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT);
                // -1 when the bundle has no type.
                int type = args.getInt(getHealingTypeKey(), -1);
                return new ChangeHealingModeLoader(requireContext(), a, r, type)
                        .setTracking(getTrackingSection(), getTrackingScreen());
            }

            @Override
            public void onLoadFinished(
                    @NonNull Loader<LoaderResponse<Boolean>> loader,
                    LoaderResponse<Boolean> data) {
                final int id = loader.getId();
                if (id == 0) {
                    MemoryRecord r = ((ChangeHealingModeLoader) loader).getUpdate();
                    // A failed change (no data) tells the host nothing; the form stays for a retry.
                    if (data.getData() != null) {
                        getSettingsHost().onMemoryRecordConfirmed(r);
                    }
                    // Destroyed so that a finished loader 0 is not found again by refreshUi or
                    // onViewCreated, which would keep the form disabled.
                    LoaderUtils.destroyLoader(LoaderManager.getInstance(MemoryRecordConfirmWeekOfLossFragment.this), id);
                    setUiEnabled(true);
                    // Tracked after every finished change, whether it succeeded or not.
                    getTrackingManager().trackReportLossConfirmDetails();
                }
                if (id == 1) {
                    getSettingsHost().willDisableHealingMode(true);
                    MemoryRecord r = ((ChangeHealingModeLoader) loader).getUpdate();
                    if (data.getData() != null) {
                        // Only a result with data makes the host leave healing mode; the form is
                        // enabled again either way.
                        getSettingsHost().onHealingModeDisabled(r);
                    }
                    LoaderUtils.destroyLoader(LoaderManager.getInstance(MemoryRecordConfirmWeekOfLossFragment.this), id);
                    setUiEnabled(true);
                }
            }

            @Override
            public void onLoaderReset(@NonNull Loader<LoaderResponse<Boolean>> loader) {}
        };

    /**
     * Picks one of three messages. A null groups value gives the message without groups and
     * ignores groupsLeft. An empty string gives the base message, and a non-empty string gives the
     * message that names the groups. In both of these, part 2 is appended only when groupsLeft is
     * above 0: groups "" with groupsLeft 2 gives the base message plus part 2, and with 0 the base
     * message alone.
     */
    @VisibleForTesting
    @NonNull
    public static String buildConfirmationMessage(
            @NonNull Context context,
            boolean isChild,
            @Nullable String groups,
            int groupsLeft) {
        String type = context.getString(isChild ?
                R.string.settings_report_loss_time_of_loss_confirmation_message_type_child :
                R.string.settings_report_loss_time_of_loss_confirmation_message_type_pregnancy);
        String message;
        if (groups == null) {
            message = context.getString(R.string.settings_report_loss_time_of_loss_confirmation_message_without_groups_fmt, type);
        } else if (groups.length() == 0) {
            message = context.getString(R.string.settings_report_loss_time_of_loss_confirmation_message_fmt, type);
            if (groupsLeft > 0) {
                message = message + context.getString(R.string.settings_report_loss_time_of_loss_confirmation_message_part_2);
            }
        } else {
            message = context.getString(R.string.settings_report_loss_time_of_loss_confirmation_message_with_groups_fmt, type, groups);
            if (groupsLeft > 0) {
                message = message + context.getString(R.string.settings_report_loss_time_of_loss_confirmation_message_part_2);
            }
        }
        return message;
    }

    /**
     * Null stays null and an empty list gives "", which keeps the two message cases apart. One
     * group gives its title alone. For A, B and C, the titles of all but the last are joined as
     * "A, B" and put with "C" into the multiple-groups format.
     */
    @VisibleForTesting
    @Nullable
    public static String formatGroupTitles(@NonNull Context context, @Nullable List<Group> groups) {
        if (groups == null) {
            return null;
        }
        final int size = groups.size();
        if (size == 0) {
            return "";
        }

        if (size == 1) {
            return groups.get(0).getTitle().toString();
        }

        final String lastGroupTitle = groups.get(size - 1).getTitle().toString();
        return context.getString(
                R.string.settings_report_loss_time_of_loss_confirmation_message_multiple_groups_fmt,
                joinGroupTitles(groups, 0, size - 2),
                lastGroupTitle
        );
    }

    /**
     * Both start and end are inclusive, and a comma goes before every title after the first:
     * indices 0 to 1 of A, B, C give "A, B"; start greater than end gives "".
     */
    @NonNull
    public static String joinGroupTitles(@NonNull List<Group> groups, int start, int end) {
        StringBuilder b = new StringBuilder();
        for (int i = start; i <= end; i++) {
            Group g = groups.get(i);
            if (i != start) {
                b.append(", ");
            }
            b.append(g.getTitle());
        }
        return b.toString();
    }

    /**
     * Fills the bundle that onCreate and onTrackPage read later; the group titles are formatted
     * here once, not when the fragment is shown.
     */
    public static void prepareArgs(@NonNull Bundle args,
                            @NonNull Context context,
                            @NonNull Child child,
                            @Nullable ArrayList<Group> groups,
                            int groupsLeft,
                            String tacticMode){
        String removedGroups = formatGroupTitles(context, groups);
        args.putString(KEY_REMOVED_GROUPS_TEXT, removedGroups);
        args.putParcelable(KEY_LOSS_CHILD, child);
        args.putInt(KEY_GROUPS_LEFT, groupsLeft);
        args.putString(SettingsMainPregnancyChildFragment.KEY_ADD_REPORT_LOSS_TACTIC_MODE,tacticMode);
    }

    private static String getRecordKey() {
        return KEY_RECORD;
    }

    private static String getHealingTypeKey() {
        return KEY_HEALING_TYPE;
    }

    public final void startDisableHealingMode() {
        LoaderManager lm = LoaderManager.getInstance(this);
        // Only one disable request at a time: the request is skipped while loader 1 exists.
        if (lm.getLoader(1) == null) {
            try {
                // setHealingActive(false) is called on the result of copy(), not on the target
                // record itself; requireTargetMemoryRecord throws when healing is already
                // inactive, and the catch below then skips the request.
                MemoryRecord r =
                        requireTargetMemoryRecord()
                                .copy()
                                .setHealingActive(false);
                Bundle args = new Bundle(3);
                args.putParcelable(getRecordKey(), r);
                args.putParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT, getCached().getAccount());
                // Type 4 is the value getSelectedHealingType returns for the "don't need support"
                // button.
                args.putInt(getHealingTypeKey(), 4);
                lm.initLoader(1, args, loaderCallbacks);
            } catch (IllegalStateException e) {
                // suppress
            }
        }
    }

    /**
     * Passes the target record unchanged with the selected type, which is -1 when no button is
     * checked; nothing starts while loader 0 exists or when the record check throws.
     */
    public final void startHealingModeChange(int healingType) {
        LoaderManager lm = LoaderManager.getInstance(this);
        if (lm.getLoader(0) == null) {
            try {
                MemoryRecord r = requireTargetMemoryRecord();
                Bundle args = new Bundle(3);
                args.putParcelable(getRecordKey(), r);
                args.putParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT, getCached().getAccount());
                args.putInt(getHealingTypeKey(), healingType);
                lm.initLoader(0, args, loaderCallbacks);
            } catch (IllegalStateException e) {
                // suppress
            }
        }
    }

    public final void setupViews(@NonNull View v) {
        messageView = v.findViewById(R.id.report_loss_confirmation_message);

        Context context = v.getContext();
        Resources res = context.getResources();

        healingTypeGroup = v.findViewById(R.id.rb_group_type_loss);

        // Holds one entry per week from 1 to 42 inclusive, each pairing the week number with its
        // pregnancy week title.
        List<ResourcePair.SimplePair<Integer>> weeks = new ArrayList<>(42);
        addWeekItems(res,weeks,1,42);
        ArrayAdapter<ResourcePair.SimplePair<Integer>> adapter =
                new ArrayAdapter<>(
                        context,
                        R.layout.spinner_item_settings,
                        android.R.id.text1,
                        weeks
                );

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        saveButton = v.findViewById(R.id.save);
        saveButton.setOnClickListener(this);

        // Turns off the host's header animation while this step is shown.
        getSettingsHost().setHeaderAnimationEnabled(false);
    }

    public final void updateMessage(@NonNull MemoryRecord record) {
        if (messageView != null) {
            // A time of loss greater than 0 picks the child wording; 0 or less picks the pregnancy
            // wording.
            final boolean isChild = record.getTimeOfLoss() > 0;
            String message = buildConfirmationMessage(
                requireContext(),
                isChild,
                removedGroupsText,
                groupsLeft
            );
            messageView.setText(message);
        }
    }

    /**
     * Only loader 0 decides whether the form is locked here. If the target record fails
     * validation, the form stays disabled and no message is set.
     */
    public final void refreshUi() {
        try {
            boolean loading =
                    LoaderManager.getInstance(this)
                    .getLoader(0) != null;
            setUiEnabled(!loading);
            updateMessage(requireTargetMemoryRecord());
        } catch (IllegalStateException e) {
            setUiEnabled(false);
        }
    }

    @Override
    public void setUiEnabled(boolean enabled) {
        // saveButton is dereferenced, so this must not run before setupViews; onCreateLoader calls
        // it too.
        super.setUiEnabled(enabled);
        saveButton.setEnabled(enabled);
    }

    /**
     * The range is inclusive at both ends: 1 to 42 adds 42 entries in order, appended to the list
     * passed in.
     */
    public static void addWeekItems(@NonNull Resources res,
                                     @NonNull List<ResourcePair.SimplePair<Integer>> weeks,
                                     int startWeek, int endWeek){
        for (int i = startWeek; i <= endWeek; i++){
            ResourcePair.SimplePair<Integer> weekItem =
                    new ResourcePair.SimplePair<>(i, WeekByWeekUtils.getPregnancyWeekTitle(res, i, 0));
            weeks.add(weekItem);
        }

    }

    /**
     * Maps the checked button to a healing type: miscarriage 0, stillbirth 1, medical loss 3, no
     * support needed 4, and -1 when none is checked.
     */
    public final int getSelectedHealingType(){
        int type = -1;
        int checkedId = healingTypeGroup.getCheckedRadioButtonId();
        if (checkedId == R.id.rb_miscarriage) {
            type = 0;
        } else if (checkedId == R.id.rb_stillbirth) {
            type = 1;
        } else if (checkedId == R.id.rb_medical_loss) {
            type = 3;
        } else if (checkedId == R.id.rb_i_dont_need_support) {
            type = 4;
        }
        return type;
    }

    @Override
    public void onTrackPage() {
        getTrackingManager().trackScreen(requireActivity(), getTrackingScreen(), getTrackingSection());
        // The tactic mode falls back to "pregnancy_details" only when there are no arguments;
        // arguments without the key pass null.
        getTrackingManager().trackReportLossWhenLossOccurredTap(getTrackingScreen(), getTrackingSection(),
                (getArguments() != null ? getArguments().getString(SettingsMainPregnancyChildFragment.KEY_ADD_REPORT_LOSS_TACTIC_MODE)
                : "pregnancy_details"));
        getTrackingManager().trackReportLossWhenLossOccurredScreenView(getTrackingScreen()
                ,getTrackingSection(),
                (getArguments() != null ? getArguments().getString(SettingsMainPregnancyChildFragment.KEY_ADD_REPORT_LOSS_TACTIC_MODE)
                : "pregnancy_details"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.save) {
            int healingType = getSelectedHealingType();
            // 4: no support needed, healing mode gets disabled
            if (healingType == 4) {
                startDisableHealingMode();
            } else {
                startHealingModeChange(healingType);
            }
            // Tracked on every tap on save, even when no request was started.
            getTrackingManager().trackReportLossSubmitTap(getTrackingScreen(), getTrackingSection(), child.getServerUid());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, child, the group text and the remaining count keep their defaults.
        Bundle b = getArguments();
        if (b != null) {
            removedGroupsText = b.getString(KEY_REMOVED_GROUPS_TEXT);
            child = b.getParcelable(KEY_LOSS_CHILD);
            groupsLeft = b.getInt(KEY_GROUPS_LEFT);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupViews(view);

        // Loaders that survived recreation are reattached with this instance's callbacks, and the
        // form is locked while they run.
        LoaderManager lm = LoaderManager.getInstance(this);
        // reattach loader
        if (lm.getLoader(0) != null) {
            setUiEnabled(false);
            lm.initLoader(0, null, loaderCallbacks);
        }

        if (lm.getLoader(1) != null) {
            setUiEnabled(false);
            lm.initLoader(1, null, loaderCallbacks);
        }

        // Works out the enabled state again from loader 0 and writes the message for the current
        // target record.
        refreshUi();
    }

    /**
     * Adds a check to the parent's validation: a record whose healing mode is off is passed to the
     * host as unsupported, then rejected with an IllegalStateException.
     */
    @NonNull
    @Override
    public MemoryRecord onValidateTargetMemoryRecord(
            @Nullable MemoryRecord targetMemoryRecord) {
        MemoryRecord r = super.onValidateTargetMemoryRecord(targetMemoryRecord);
        if (!r.isHealingActive()) {
            getSettingsHost().onUnsupportedMemoryRecord(targetMemoryRecord);
            throw new IllegalStateException("Memory Record Healing Mode is inactive");
        }
        return r;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_memory_record_details_content_confirm_time_of_loss, container, false);
    }

    @Nullable
    @Override
    public String getTrackingScreen() {
        return "Report_Loss";
    }
}
