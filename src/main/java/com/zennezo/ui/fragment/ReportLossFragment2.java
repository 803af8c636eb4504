/*
 * Asks the user to confirm what kind of pregnancy loss to report, then sends it through one of two
 * loaders. onCreate reads the child, the removed-groups text and the groups-left count from the
 * arguments; onViewCreated picks a radio group from child.hasReportedBirth, reattaches running
 * loaders and fills in the status line. On save, the checked radio button maps to a healing type:
 * type 4 starts loader 1 with a record whose healingActive is cleared, and every other type starts
 * loader 0. Both loaders get the record, the account and the healing type, and the memory fields
 * are filled from the child when the switch is on.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zennezo.R;
import com.zennezo.ui.feeding.FragmentCallbackHolder;
import com.zennezo.ui.view.SwitchCompat;

import app.helpers.AppHelpers;
import app.consent.util.IntentActions;
import app.ads2.Child;
import app.ads2.MemoryRecord;
import app.tracking4.ScreenSourceContext;
import app.tracking4.TrackingManager;

import java.util.Locale;
import java.util.Map;

public class ReportLossFragment2 extends BaseRecordFragment implements View.OnClickListener {
    /**
     * Argument keys read in onCreate; EXTRA_RECORD and EXTRA_HEALING_TYPE are keys in the loader
     * argument Bundle built in onClick.
     */
    public static final String EXTRA_REMOVED_GROUPS_TEXT_PART = ReportLossFragment2.class.getName() + ".REMOVED_GROUPS_TEXT_PART";

    public static final String EXTRA_LOSS_CHILD_ENTRY = ReportLossFragment2.class.getName() + ".LOSS_CHILD_ENTRY";

    /**
     * Read from the arguments; onViewCreated and onClick dereference it without a null check.
     */
    public Child child;
    public static final String EXTRA_GROUPS_LEFT = ReportLossFragment2.class.getName() + ".GROUPS_LEFT";

    public static final String EXTRA_RECORD = ReportLossFragment2.class.getName() + ".RECORD";
    public static final String EXTRA_HEALING_TYPE = ReportLossFragment2.class.getName() + ".HEALING_TYPE";

    public TextView statusText;
    public TextView healingTypeLabel;
    public View submitButton;
    public SwitchCompat recordSwitch;
    /**
     * null, empty and non-empty values each select a different subtitle in updateStatusText.
     */
    public String removedGroupsText;
    public RadioGroup groupRadioSingle;
    public RadioGroup groupRadioMultiple;
    /**
     * A value above zero appends an extra sentence to the subtitle.
     */
    public int groupsLeft;
    /**
     * Serves as the callbacks for both loader 0 and loader 1.
     */
    public final FragmentCallbackHolder loaderCallbacks = new FragmentCallbackHolder(this, 12);

    public ReportLossFragment2() {
        // Required empty public constructor
        super(0);
    }

    @Override
    public ScreenSourceContext getTrackingInfo() {
        ScreenSourceContext context = new ScreenSourceContext(getParentTrackingInfo());
        context.subSource = "report_loss";
        context.tactic = String.format(Locale.US, "report_loss_v2_%1$s", getPreferencesKey());
        context.section = "report_loss";
        context.pageType = "report_loss_form";
        context.pageId = "report_loss_v2_loss_type";
        context.formId = "wte_android_report_loss_v2";
        context.formPage = "confirm_loss_type";
        return context;
    }

    @Override
    public String getSubtitle() {
        return "Report_Loss";
    }

    @Override
    public void onFirstScreenView() {
        String previousScreen = "Update_profile";
        // Sends a plain screen view, then a Snowplow custom screen view, with a tactic that
        // carries the preferences key.
        getTracker().trackScreenView(requireActivity(), "Report_Loss", previousScreen, null);
        TrackingManager t = getTracker();

        String internalTactic = String.format(Locale.US, "report_loss_v2_%1$s", getPreferencesKey());
        Map<String, String> eventParams = t.buildScreenParams(previousScreen, "Report_Loss");
        eventParams.put("Page", "Report_a_loss_when_loss_occurred");
        eventParams.put("internal_tactic", internalTactic);
        t.sendSnowplowEvent("custom_screen_view", eventParams, null);
    }

    @Override
    public void onScreenTracked() {
        getTracker().trackScreenViewPage(this);
    }

    @Override
    public String getImageUrl() {
        return "settings";
    }

    @NonNull
    @Override
    public MemoryRecord requireRecord(MemoryRecord record) {
        // The base check runs first; a record outside healing mode is then posted to the host and
        // rejected.
        super.requireRecord(record);
        if (!record.healingActive) {
            //Force record change
            ((MemoryRecordFragment) host).postRecordChange(record);
            // Callers such as onViewCreated and onClick catch this exception to disable the form
            // or skip sending.
            throw new IllegalStateException("Memory Record Healing Mode is inactive");
        }
        return record;
    }

    @NonNull
    @Override
    public String getLabel() {
        return "9e81317991f74ecc971fabe29d76024f";
    }

    @Override
    public String getLink() {
        return "confirm_loss_type";
    }

    public void setFormEnabled(boolean enabled) {
        // Used while a loader is running or the record is invalid, so no second submission can
        // start.
        submitButton.setEnabled(enabled);
        recordSwitch.setEnabled(enabled);
        groupRadioSingle.setEnabled(enabled);
        groupRadioMultiple.setEnabled(enabled);
    }

    public void updateStatusText() {
        // statusText is only set in onViewCreated, so calls made before then do nothing.
        if (statusText != null) {
            Context ctx = requireContext();
            boolean isMultiple = child.hasReportedBirth;
            String text = removedGroupsText;
            int groupsLeft = this.groupsLeft;
            // When hasReportedBirth is true the pregnancy wording is used; otherwise the plain
            // wording.
            String what = ctx.getString(isMultiple ? R.string.report_loss_subtitle_pregnancy : R.string.report_loss_subtitle);
            String str;
            // A null text uses the no-text-part string. An empty text uses the empty-part string.
            // Any other text is formatted into the subtitle. The last two add the "more" part when
            // groupsLeft > 0; for example, text "A" with groupsLeft 2 gives the subtitle built
            // from what and "A", followed by the more-part string.
            if (text == null) {
                str = ctx.getString(R.string.report_loss_subtitle_2_no_text_part, what);
            } else if (text.length() == 0) {
                str = ctx.getString(R.string.report_loss_subtitle_2_empty_text_part, what);
                if (groupsLeft > 0) {
                    str = new StringBuilder(str)
                                        .append(ctx.getString(R.string.report_loss_subtitle_2_more_text_part))
                                        .toString();
                }
            } else {
                str = ctx.getString(R.string.report_loss_subtitle_2,
                                    what,
                                    text);
                if (groupsLeft > 0) {
                    str = new StringBuilder(str)
                                        .append(ctx.getString(R.string.report_loss_subtitle_2_more_text_part))
                                        .toString();
                }
            }
            statusText.setText(str);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.save) {
            int healing;
            // Without a reported birth, the single-pregnancy radio group is the visible one.
            boolean singleMode = !child.hasReportedBirth;
            if (singleMode) {
                // Each checked button id maps to a healing type; when no button is checked the
                // value is -1.
                switch (groupRadioSingle.getCheckedRadioButtonId()) {
                    case 2131429118:
                        healing = 0;
                        break;
                    case 2131429120:
                        healing = 1;
                        break;
                    case 2131429117:
                        healing = 3;
                        break;
                    case 2131429116:
                        healing = 4;
                        break;
                    default:
                        healing = -1;
                        break;
                }
            } else {
                // In the multiple group, one button gives 4 and any other id, including none
                // checked, gives 2.
                switch (groupRadioMultiple.getCheckedRadioButtonId()) {
                    case 2131429119:
                        healing = 4;
                        break;
                    case 2131429121:
                    default:
                        healing = 2;
                        break;
                }
            }
            FragmentCallbackHolder h1 = loaderCallbacks;
            // Type 4 uses loader 1 and the other types loader 0, so the two kinds of submission
            // have separate callbacks and reattachment in onViewCreated.
            if (healing == 4) {
                final LoaderManager lm = LoaderManager.getInstance(this);
                // A loader that already exists is not started again, so repeated taps do not send
                // twice.
                if (lm.getLoader(1) == null) {
                    try {
                        // Loader 1 always receives the result of copy() with healingActive set to
                        // false.
                        MemoryRecord record = getRecord().copy();
                        record.healingActive = false;
                        // With the switch on, the memory record takes its name and date from the
                        // child and is flagged as reported and enabled.
                        if (recordSwitch.isChecked()) {
                            record.name = child.name;
                            record.dateToRemember = child.birthday;
                            record.userMemoryReported = true;
                            record.memoryEnabled = true;
                        }
                        Bundle arguments = new Bundle(3);
                        arguments.putParcelable(EXTRA_RECORD, record);
                        arguments.putParcelable(IntentActions.EXTRA_ACCOUNT, presenter.getAuthState().account);
                        arguments.putInt(EXTRA_HEALING_TYPE, healing);
                        lm.initLoader(1, arguments, h1);
                    } catch (IllegalStateException ignore) {
                    }
                }
            } else {
                //Send loss state
                LoaderManager lm = LoaderManager.getInstance(this);
                if (lm.getLoader(0) == null) {
                    try {
                        // Here copy() is only called when the switch is on; otherwise getRecord's
                        // result is passed unchanged.
                        MemoryRecord record = getRecord();
                        if (recordSwitch.isChecked()) {
                            record = record.copy();
                            record.name = child.name;
                            record.dateToRemember = child.birthday;
                            record.userMemoryReported = true;
                            record.memoryEnabled = true;
                        }
                        Bundle arguments = new Bundle(3);
                        arguments.putParcelable(EXTRA_RECORD, record);
                        arguments.putParcelable(IntentActions.EXTRA_ACCOUNT, presenter.getAuthState().account);
                        arguments.putInt(EXTRA_HEALING_TYPE, healing);
                        lm.initLoader(0, arguments, h1);
                    } catch (IllegalStateException ignore) {
                    }
                }
            }

            // The submit event is sent on every save tap, whether or not a loader was started.
            TrackingManager t = getTracker();
            String previousScreen = "Update_profile";
            String artMethod = child.serverUid;
            Map<String, String> eventParams = t.buildScreenParams(previousScreen, "Report_Loss");
            eventParams.put("preg_id", artMethod);
            t.sendSnowplowEvent("Report_a_loss_submit_tap", eventParams, null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.removedGroupsText = arguments.getString(EXTRA_REMOVED_GROUPS_TEXT_PART);
            this.child = AppHelpers.getParcelableCompat(arguments, EXTRA_LOSS_CHILD_ENTRY, Child.class);
            // A missing groups-left value reads as 0.
            this.groupsLeft = arguments.getInt(EXTRA_GROUPS_LEFT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_report_loss2, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        statusText = view.findViewById(R.id.status_text);
        groupRadioSingle = view.findViewById(R.id.reported_pregnancy_status_group);
        groupRadioMultiple = view.findViewById(R.id.reported_multi_pregnancy_status_group);
        healingTypeLabel = view.findViewById(R.id.healing_type_label);
        recordSwitch = view.findViewById(R.id.create_record_switch);
        submitButton = view.findViewById(R.id.save);
        submitButton.setOnClickListener(this);
        int labelStringResource;

        // Only the multiple case changes visibility, so the single group and its label keep the
        // layout's defaults otherwise.
        if (child.hasReportedBirth) {
            groupRadioSingle.setVisibility(View.GONE);
            groupRadioMultiple.setVisibility(View.VISIBLE);
            healingTypeLabel.setText(R.string.report_loss_healing_type_label_2_child);
            labelStringResource = R.string.recap_switch_label_child;
        } else {
            labelStringResource = R.string.recap_switch_label;
        }
        recordSwitch.setText(labelStringResource);

        // Hide the host's loading animation
        LottieAnimationHolder animationHolder = ((MemoryRecordFragment) host).loadingHelper;
        // Hides the host's loading animation once this form is shown.
        animationHolder.animationView.setVisibility(View.GONE);

        // Observe already launched loaders
        final LoaderManager loaderManager = LoaderManager.getInstance(this);
        // initLoader on an existing id reconnects the callbacks and keeps the loader's original
        // arguments, so passing null here is enough; the form stays disabled while it runs.
        final Loader<?> loaderOne = loaderManager.getLoader(0);
        final FragmentCallbackHolder holder = loaderCallbacks;
        if (loaderOne != null) {
            setFormEnabled(false);
            loaderManager.initLoader(0, null, holder);
        }

        final Loader<?> loaderTwo = loaderManager.getLoader(1);
        if (loaderTwo != null) {
            setFormEnabled(false);
            loaderManager.initLoader(1, null, holder);
        }

        // getRecord throws IllegalStateException for a record outside healing mode; the form is
        // then disabled and the status text left unset.
        try {
            //Test my record is fine
            getRecord();
            updateStatusText();
        } catch (IllegalStateException ignore) {
            setFormEnabled(false);
        }
    }
}
