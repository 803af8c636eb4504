/*
 * Routes clicks from dialogs, a fragment and a compose layout to their callback hosts, with one
 * switch branch per action code. Most dialog branches dismiss the dialog first. They then read its
 * inputs, convert them (duration to milliseconds, volume to millilitres, weight to grams, date to
 * year, month and day) and deliver them to a host found through CommonUtils.requireCallbackHost.
 * Branches that check the view id ignore clicks from any other view.
 */
package app.feed.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.timepicker.MaterialTimePicker;
import com.zennezo.R;
import com.zennezo.ui.CommunityCreateTopicActivity;
import com.zennezo.ui.CommunityEditEntryActivity;
import com.zennezo.ui.CustomSnackbar;
import com.zennezo.ui.fragment.CommunityGroupDetailFragment;
import com.zennezo.ui.fragment.DatePickerDialogFragment;
import com.zennezo.utils.CallbackUtils;
import com.zennezo.ui.fragment.ListenerProvider;
import com.zennezo.ui.fragment.RangeChangeListener;
import com.zennezo.ui.feeding.DurationListener;
import com.zennezo.ui.feeding.DurationListenerProvider;
import com.zennezo.ui.feeding.DurationPickerDialog;
import com.zennezo.ui.feeding.FeedingMarker;
import com.zennezo.ui.feeding.JournalWeightFragment;
import com.zennezo.ui.feeding.VolumeDialogFragment;
import com.zennezo.ui.feeding.VolumeDialogHost;
import com.zennezo.ui.feeding.VolumeDialogListener;
import com.zennezo.ui.feeding.WeightDialogFragment;
import com.zennezo.ui.view.ComposeMessageLayout;
import com.zennezo.utils.CommonUtils;
import app.dialog2.InfoDialog;
import app.feed.model.AccountSettings;
import app.feed.model.Group2;
import app.feed.model.GroupTypeCodec;
import app.feed.model.Message2;
import app.helpers.AppHelpers;
import app.activity.BottleActivity2;
import app.ui.widgets.ComposeAttachmentListener;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Dispatches one click to one of several unrelated targets. `action` picks the branch and fixes
 * the runtime type `target` is cast to, so a mismatched pair fails with ClassCastException on the
 * first click. The created kinds: 0 snackbar action, 1 time picker, 4 attach image, 6 duration,
 * 7 volume, 8 weight, 9 group detail, 10 date picker, 11 compose message. (The library's search
 * bar, track selection and alert button roles, and the trimester share click, had no creator and
 * were removed.)
 */
public final class MultiActionClickListener implements View.OnClickListener {
    public final int action;
    /**
     * Held strongly, so the listener keeps its dialog, fragment or layout reachable for as long as
     * a view holds the listener.
     */
    public final @NonNull Object target;

    public MultiActionClickListener(@NonNull Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        // Codes 2, 3 and 5, and any other value without a case, fall through the switch, so their
        // clicks do nothing.
        switch (action) {
            // Any click here only dismisses the snackbar; no listener is notified.
            case 0: {
                //noinspection ConstantConditions
                ((CustomSnackbar) target).dismiss();
            } break;
            case 1: {
                MaterialTimePicker dialog = (MaterialTimePicker) target;
                // Uses the dialog package's ListenerProvider, not the fragment package's one used
                // in the date branch. It picks the listener by the dialog's target request code
                // and passes the chosen hour and minute. The picker is not dismissed in this
                // branch.
                CommonUtils.requireCallbackHost(dialog, app.dialog2.ListenerProvider.class)
                        .getListener(CommonUtils.getTargetRequestCode(dialog))
                        .onItemPicked(dialog, dialog.getHour(), dialog.getMinute());
            } break;
            case 4: {
                final CommunityEditEntryActivity activity = (CommunityEditEntryActivity) this.target;
                // Opens a chooser limited to image MIME types, with the result going to the
                // activity's imageCallback.
                activity.permissionHelper.openChooser(activity.imageCallback, "image/*", "filesystem");
            } break;
            case 6: {
                final int viewId = v.getId();
                final DurationPickerDialog dialog = (DurationPickerDialog) this.target;
                // Reset only closes the dialog and reports no value.
                if (viewId == R.id.duration_reset) {
                    dialog.dismiss();
                } else if (viewId == R.id.duration_set) {
                    dialog.dismiss();
                    DurationListenerProvider provider =
                            CommonUtils.requireCallbackHost(dialog, DurationListenerProvider.class);
                    CommonUtils.getTargetRequestCode(dialog);
                    DurationListener listener = provider.getDurationListener();
                    // Both fields go through parseDuration; the first field is the larger unit and
                    // the second the smaller.
                    long hours = DurationPickerDialog.parseDuration(dialog.hoursInput);
                    long minutes = DurationPickerDialog.parseDuration(dialog.minutesInput);
                    long duration;
                    // mMode 1 reads the fields as hours and minutes; any other mode reads them as
                    // minutes and seconds. Example: fields 1 and 30 give 5,400,000 ms in mode 1
                    // and 90,000 ms in any other mode.
                    if (dialog.mMode == 1) {
                        duration = TimeUnit.HOURS.toMillis(hours);
                        duration += TimeUnit.MINUTES.toMillis(minutes);
                    } else {
                        duration = TimeUnit.MINUTES.toMillis(hours);
                        duration += TimeUnit.SECONDS.toMillis(minutes);
                    }
                    listener.onDurationSet(dialog, duration);
                }
            } break;
            case 7: {
                final int viewId = v.getId();
                final VolumeDialogFragment dialog = (VolumeDialogFragment) this.target;
                // Reuses the reset and set button ids from the duration dialog.
                if (viewId == R.id.duration_reset) {
                    dialog.dismiss();
                } else if (viewId == R.id.duration_set) {
                    dialog.dismiss();
                    VolumeDialogHost
                            host = CommonUtils.requireCallbackHost(dialog, VolumeDialogHost.class);
                    CommonUtils.getTargetRequestCode(dialog);
                    VolumeDialogListener listener = host.getVolumeListener();
                    String text = dialog.volumeInput.getText().toString().trim();
                    // Empty or unparseable text leaves volume at 0, so the listener still receives
                    // a value, converted by toMl from the dialog's unit.
                    double volume = 0;
                    if (!TextUtils.isEmpty(text)) {
                        try {
                            volume = Double.parseDouble(text);
                        } catch (NumberFormatException e) {
                            // IGNORE
                        }
                    }
                    listener.onVolumeSelected(dialog, dialog.unit.toMl(volume));
                }
            } break;
            case 8: {
                final int viewId = v.getId();
                final WeightDialogFragment dialog = (WeightDialogFragment) this.target;
                if (viewId == R.id.duration_reset) {
                    dialog.dismiss();
                } else if (viewId == R.id.duration_set) {
                    dialog.dismiss();
                    // The host is looked up by the FeedingMarker interface but later cast to
                    // JournalWeightFragment, so any other host type throws ClassCastException.
                    FeedingMarker host =
                            CommonUtils.requireCallbackHost(dialog, FeedingMarker.class);
                    CommonUtils.getTargetRequestCode(dialog);
                    String text = CommonUtils.getTrimmedText(dialog.amountInput);
                    // As with volume, blank or unparseable input becomes 0 before toGrams converts
                    // it.
                    double weight = 0;
                    if (!TextUtils.isEmpty(text)) {
                        try {
                            weight = Double.parseDouble(text);
                        } catch (NumberFormatException e) {
                            // IGNORE
                        }
                    }
                    weight = dialog.unit.toGrams(weight);
                    JournalWeightFragment fragment = (JournalWeightFragment) host;
                    // ensureSession runs before session is read. The session must be a
                    // BottleActivity2 for the weight to be written.
                    fragment.ensureSession();
                    ((BottleActivity2) fragment.session).weight = weight;
                    fragment.updateWeightText(weight);
                    // Saving is enabled after any confirmed weight, including 0.
                    fragment.updateSaveEnabled(true);
                }
            } break;
            case 9: {
                final int viewId = v.getId();
                final CommunityGroupDetailFragment fragment =
                        (CommunityGroupDetailFragment) this.target;
                if (viewId == R.id.community_create_btn_holder) {
                    // getHost returns null when the fragment is detached, and the click is then
                    // dropped.
                    Object host = fragment.getHost();
                    if (host != null) {
                        AccountSettings accountSettings = fragment.presenter.getAuthState();
                        Bundle arguments = fragment.requireArguments();
                        // group comes from the fragment arguments and is dereferenced only on the
                        // synced path below.
                        Group2 group = AppHelpers.getParcelableCompat(
                                arguments,
                                CommunityGroupDetailFragment.GROUP_KEY,
                                Group2.class
                        );
                        //noinspection ConstantConditions
                        if (accountSettings.shouldSync(2)) {
                            // Sync flag 2 allows creating a topic. The intent carries the account,
                            // the encoded group type and the title, plus groupId under both the
                            // category key and the item key. It goes to the fragment's
                            // handleActivityResult with request code 123.
                            Context context = v.getContext();
                            Intent intent = new Intent(context, CommunityCreateTopicActivity.class);
                            Bundle data = new Bundle();
                            data.putParcelable(
                                    CommunityCreateTopicActivity.EXTRA_ACCOUNT,
                                    accountSettings.account
                            );
                            String groupType = GroupTypeCodec.encode(group.groupType);
                            data.putString(CommunityCreateTopicActivity.EXTRA_GROUP_TYPE, groupType);
                            data.putString(
                                    CommunityCreateTopicActivity.EXTRA_GROUP_TITLE,
                                    group.title.toString()
                            );
                            data.putString(
                                    CommunityCreateTopicActivity.EXTRA_GROUP_CATEGORY,
                                    group.groupId
                            );
                            data.putString(CommunityCreateTopicActivity.EXTRA_ITEM_GUID, group.groupId);
                            intent.putExtras(data);
                            fragment.handleActivityResult(123, intent);
                        } else {
                            // Without sync flag 2, executeRequest(2, 4) runs with empty extras,
                            // and no intent is built.
                            fragment.executeRequest(2, 4, Bundle.EMPTY);
                        }
                    }
                } else if (viewId == R.id.community_join_button) {
                    // Membership means joinState has the group as a key, and toJoin is its
                    // inverse. Joining checks sync flag 2; leaving checks flag 1.
                    boolean joined = fragment.joinState.containsKey(fragment.group);
                    boolean toJoin = !joined;
                    boolean authorized;
                    if (toJoin) {
                        authorized = fragment.presenter.getAuthState().shouldSync(2);
                    } else {
                        authorized = fragment.presenter.getAuthState().shouldSync(1);
                    }
                    if (authorized) {
                        // setJoined runs first, and the welcome InfoDialog is shown only when
                        // joining.
                        fragment.setJoined(toJoin);
                        if (!joined) {
                            Context context = fragment.requireContext();
                            InfoDialog.newInstance(context, fragment.group.title.toString())
                                    .show(fragment.getChildFragmentManager(), CommunityGroupDetailFragment.TAG_DIALOG_WELCOME_KEY);
                        }
                    } else {
                        // When not authorized, the intended join or leave is saved under
                        // PENDING_ITEM_KEY in the extras for request 1 with code 4.
                        Bundle extras = new Bundle(1);
                        extras.putBoolean(CommunityGroupDetailFragment.PENDING_ITEM_KEY, toJoin);
                        fragment.executeRequest(1, 4, extras);
                    }
                }
            }
            break;
            case 10: {
                final int viewId = v.getId();
                final DatePickerDialogFragment dialog = (DatePickerDialogFragment) this.target;
                if (viewId == R.id.cancel) {
                    dialog.dismiss();
                } else if (viewId == R.id.confirm) {
                    dialog.dismiss();
                    CommonUtils.getTargetRequestCode(dialog);
                    // The picker's millisecond date is split through a Calendar in the default
                    // time zone. MONTH is zero-based, so March arrives as 2.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(dialog.datePicker.getDate());
                    // If the dialog has an OnDateSetListenerProvider host, the date goes to the
                    // dialog's own listener with a null view. Otherwise a ListenerProvider host is
                    // required, and it receives onRangeChanged.
                    if (CallbackUtils.getSafeCallback(dialog,
                            DatePickerDialogFragment.OnDateSetListenerProvider.class) != null) {
                        // The dialog's other host contract (the due date calculator, the profile
                        // forms): the listener for its request code, which may be null.
                        DatePickerDialog.OnDateSetListener dateListener = dialog.getOnDateSetListener();
                        if (dateListener != null) {
                            dateListener.onDateSet(null,
                                    calendar.get(Calendar.YEAR),
                                    calendar.get(Calendar.MONTH),
                                    calendar.get(Calendar.DAY_OF_MONTH));
                        }
                    } else {
                        ListenerProvider host = CommonUtils
                                .requireCallbackHost(dialog, ListenerProvider.class);
                        RangeChangeListener listener = host.getListener();
                        listener.onRangeChanged(
                                calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DAY_OF_MONTH)
                        );
                    }
                }
            }
            break;
            case 11: {
                int viewId = v.getId();
                final ComposeMessageLayout layout = (ComposeMessageLayout) target;
                if (viewId == R.id.close_button) {
                    // Close only calls setReplyTo(null).
                    layout.setReplyTo(null);
                } else if (viewId == R.id.send_button) {
                    // The views are refreshed before validation and again after it passes.
                    // validateViews(true) gates sending, so an invalid form sends nothing.
                    layout.formController.refreshAll();
                    if (layout.formController.validateViews(true)) {
                        layout.formController.refreshAll();
                        Message2 replyTo = layout.replyTo;
                        Editable text = layout.messageInput.getText();
                        // The reply target is null when not replying. Reply target, text and
                        // attachment URIs go to the callback in one onSend call, which is skipped
                        // if no callback is set.
                        Uri[] attachments = layout.attachmentAdapter.getUris();
                        ComposeAttachmentListener listener = layout.callback;
                        if (listener != null) {
                            listener.onSend(replyTo, text, attachments);
                        }
                    }
                } else if (viewId == R.id.attach_button) {
                    // The attach button is routed to the callback's onCancel; without a callback
                    // the click does nothing.
                    ComposeAttachmentListener listener = layout.callback;
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            } break;
        }
    }
}
