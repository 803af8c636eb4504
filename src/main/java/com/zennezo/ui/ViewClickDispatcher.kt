/*
 * Routes clicks from many screens through one View.OnClickListener. Each instance holds a target
 * object and an integer action, and onClick casts the target to the type that action expects. It
 * then runs that screen's handling, often branching again on the clicked view's id. The actions
 * cover the overlay's login and external-link buttons, registration stage picking, the
 * breastfeeding timer panel and mini timer, the feeding and journal filter dialogs, a floating
 * action menu, a notification permission request, sharing, and loader reloads for several
 * fragments. No state is kept between clicks beyond the two fields, so every effect lands on the
 * target or on objects it exposes.
 */
package com.zennezo.ui

import app.account.AccountHelper
import app.account.AccountUtil
import app.adapter2.CommunityMessagesAdapter
import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import app.util.AbstractEncoder
import app.breastfeeding.Event
import app.breastfeeding.CodeLabel
import app.build.FeatureFlags
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.zennezo.R
import com.zennezo.feeding.BreastFeedingTimerService
import com.zennezo.ui.feeding.BaseFeedingEditFragment
import com.zennezo.ui.feeding.BreastFeedingPanelFragment
import com.zennezo.ui.feeding.FeedingDispatcher
import com.zennezo.ui.feeding.FeedingHistoryFilterFragment
import com.zennezo.ui.feeding.FeedingHistoryFilterFragment2
import com.zennezo.ui.feeding.FeedingHistoryTimelineFragment
import com.zennezo.ui.feeding.FeedingItemViewHolder
import com.zennezo.ui.feeding.UpdateListener
import com.zennezo.ui.feeding.FeedingTabsFragment
import com.zennezo.ui.feeding.FeedingTrackerFragment
import com.zennezo.ui.feeding.FilterState
import com.zennezo.ui.feeding.FloatingActionsController
import com.zennezo.ui.feeding.FragmentCallbackHolder
import com.zennezo.ui.feeding.IconTextViewHolder
import com.zennezo.ui.feeding.JournalActionListener
import app.activity.BreastEntry
import com.zennezo.ui.feeding.JournalHistoryTimelineFragment
import com.zennezo.ui.feeding.MiniTimerView
import com.zennezo.ui.feeding.TextEditFragment
import com.zennezo.ui.feeding.TrackerIntentBuilder
import com.zennezo.ui.fragment.ActivePregnancyFragment
import com.zennezo.ui.fragment.AddChildFragment
import com.zennezo.ui.fragment.AddTtcFormFragment
import com.zennezo.ui.fragment.AuthorBioFragment
import com.zennezo.ui.fragment.CreateAccountFragment
import com.zennezo.ui.fragment.MultiCallbacks
import com.zennezo.ui.fragment.OnboardingAnimationFragment
import com.zennezo.ui.fragment.PostalAddressCaptureFragment
import com.zennezo.ui.fragment.PushOptInFragment
import com.zennezo.ui.fragment.RegistrationBabySizeComparisonFragment
import com.zennezo.ui.fragment.ReportBirthFragment
import com.zennezo.ui.fragment.TtcDetailFragment
import com.zennezo.ui.fragment.discussion.CommunityMessagesLinearFragment
import com.zennezo.ui.fragment.discussion.CommunityMessagesTreeFragment
import com.zennezo.ui.fragment.discussion.LoadMessagesAction
import com.zennezo.ui.fragment.discussion.MessageRange
import com.zennezo.ui.fragment.discussion.ScrollToPositionAction
import com.zennezo.utils.CommonUtils
import com.zennezo.widget.FeedAppWidget
import app.deeplink.DeepLinkHandler
import app.log.CrashLog
import app.dialog2.ExtendedResultCallback
import app.tracking4.TrackingHelper
import app.tracking4.TrackingManager
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

/**
 * Both fields are JvmField so Java callers read them directly, and both are fixed at construction,
 * so one instance serves one target and one action. A target whose runtime type does not match the
 * cast for its action fails at that cast. Action values 1, 8, 10, 23 and 27 have no branch and
 * reach the final throw like any other unknown value.
 */
@Suppress("KotlinConstantConditions", "WhenWithOnlyElse")
class ViewClickDispatcher(@JvmField val target: Any?, @JvmField val action: Int) : View.OnClickListener {
    /**
     * Only the actions the screens create have a branch; any other value is rejected.
     */
    override fun onClick(view: View) {
        // Each branch ends the click on its own. The only early exits are the returns inside
        // actions 5 and 15, which leave onClick entirely.
        when (action) {
            // Overlay screen actions. The inner when has no else, so a view id other than the four
            // listed does nothing.
            0 -> {
                val activity = target as BaseOverlayActivity
                when (view.id) {
                    R.id.overlay_login -> {
                        // The profile is built from the overlay activity's current account, and
                        // only its mode's ordinal is used below.
                        val account = activity.account
                        val profile = AccountUtil.createProfile(activity, account)
                        // Page opened after startup for the account mode; 0 keeps the default page
                        val startTab: Int = when (profile.mode.ordinal) {
                            // For example, a mode ordinal of 3 opens page 4 and an ordinal of 7
                            // opens page 8. Ordinals not listed here, such as 0, 1, 2 or 4, give
                            // 0, so no page extra is added.
                            3 -> 4

                            5 -> 1

                            6 -> 3

                            7 -> 8

                            else -> 0
                        }
                        // The startup activity is launched first and the overlay is then finished,
                        // so Back does not return to the overlay.
                        val intent = Intent(activity, StartupActivity::class.java)
                        if (startTab != 0) {
                            intent.putExtra(
                                MainActivity.OPEN_PAGE_EXTRA,
                                com.lansano.otpublishers.headless.Internal.Helper.b_2.B(startTab),
                            )
                        }
                        activity.startActivity(intent)
                        activity.finish()
                    }

                    // Unlike overlay_login, this always asks for page 6 and does not look at the
                    // account mode.
                    R.id.overlay_sign_in -> {
                        val intent = Intent(activity, StartupActivity::class.java)
                        intent.putExtra(
                            MainActivity.OPEN_PAGE_EXTRA,
                            com.lansano.otpublishers.headless.Internal.Helper.b_2.B(6),
                        )
                        activity.startActivity(intent)
                        activity.finish()
                    }

                    // The contact form URL goes through DeepLinkHandler, which also receives the
                    // activity as provider data before building a view intent.
                    R.id.overlay_contact_us_or_retry -> {
                        val formUrl: String = activity.getString(R.string.contact_us_form_url)
                        val linkHandler = DeepLinkHandler()
                        linkHandler.setUrl(formUrl)
                        linkHandler.setProviderData(activity)
                        var webIntent: Intent? = linkHandler.buildViewIntent(activity)
                        // When buildViewIntent returns null the tap does nothing: there is no
                        // fallback to a web view here, unlike overlay_open.
                        if (webIntent != null) {
                            activity.startActivity(webIntent)
                        }
                    }

                    // Opens the URI the overlay activity was started with in another app, or in an
                    // in-app web view when no other app can view it.
                    R.id.overlay_open -> {
                        val uri: Uri? = activity.intent.data
                        var intent = Intent("android.intent.action.VIEW")
                        intent.setData(uri)
                        val pm = activity.packageManager
                        val localPackage = activity.packageName
                        // The flag picks the ResolveInfoFlags overload or the deprecated int
                        // overload. Both ask for GET_META_DATA, so the resulting list is the same
                        // either way.
                        val apps: List<ResolveInfo> = if (FeatureFlags.useResolveInfoFlags) {
                            pm.queryIntentActivities(
                                intent, PackageManager.ResolveInfoFlags.of(
                                    PackageManager.GET_META_DATA.toLong()
                                )
                            )
                        } else {
                            @Suppress("DEPRECATION")
                            pm.queryIntentActivities(intent, PackageManager.GET_META_DATA)
                        }
                        // Sized for every resolved activity, though entries from this app's own
                        // package are skipped below.
                        val appList = ArrayList<Intent>(apps.size)
                        for (info in apps) {
                            val packageName = info.activityInfo.packageName
                            if (!TextUtils.equals(packageName, localPackage)) {
                                // Each copy is made from the previous copy, but setPackage
                                // replaces the package, so each entry targets only its own app.
                                // For example, with resolvers A, this app and B, the list becomes
                                // [intent for A, intent for B].
                                intent = Intent(intent).setPackage(packageName)
                                appList.add(intent)
                            }
                        }
                        if (appList.isEmpty()) {
                            // The web view gets the overlay's tracking data, the contact form
                            // label as its title, and the URI as its URL.
                            WebViewLauncher()
                                .also { l ->
                                    l.copyTrackingFrom(activity)
                                    l.title = activity.getString(R.string.contact_us_form_label)
                                    l.url = uri.toString()
                                }.launch(activity)
                        } else {
                            // The first app's intent becomes the chooser's main target and the
                            // rest are offered as initial intents. With three apps, one is the
                            // main target and two go in the extra. With one app, the chooser holds
                            // only that app and no extra is added.
                            intent = Intent.createChooser(appList.removeAt(0), activity.getString(R.string.error_choose_app_notify))
                            if (!appList.isEmpty()) {
                                intent.putExtra(
                                    Intent.EXTRA_INITIAL_INTENTS,
                                    appList.toTypedArray<Parcelable>(),
                                )
                            }
                            activity.startActivity(intent)
                        }
                    }
                }
            }

            // Ignores the view and only reloads the consent controller loader of the activity
            // behind the callbacks.
            2 -> {
                val dataProvider = target as AccountCreationCallbacks
                dataProvider.activity.mConsentControllerLoader.reload()
            }
            // Registration stage picker. Every listed id assigns intent and any other id throws,
            // so intent is always set before the dispatch below.
            3 -> {
                val activity = target as WelcomeStagePickerActivity
                val intent: Intent
                when (view.id) {
                    R.id.pregnant_btn -> {
                        // Due date 32 weeks from today
                        val calendar = Calendar.getInstance()
                        // DAY_OF_YEAR addition carries into later months and years, so a tap near
                        // year end gives a due date in the following year.
                        calendar.add(Calendar.DAY_OF_YEAR, 224)
                        intent = RegisterActivity.createIntent(
                            activity,
                            ContentCategory.PREGNANCY,
                            calendar.timeInMillis,
                            activity.abTest?.additionalTactic,
                        )
                    }

                    // Long.MIN_VALUE stands for an unset date here, the same sentinel this file
                    // uses for unset timer starts.
                    R.id.ttc_btn -> {
                        intent = RegisterActivity.createIntent(
                            activity,
                            ContentCategory.TTC,
                            Long.MIN_VALUE,
                            activity.abTest?.additionalTactic,
                        )
                    }

                    // Parenting passes the current time as its date, where pregnancy passes a
                    // future due date.
                    R.id.parent_btn -> {
                        intent = RegisterActivity.createIntent(
                            activity,
                            ContentCategory.PARENTING,
                            System.currentTimeMillis(),
                            activity.abTest?.additionalTactic,
                        )
                    }

                    // The account link opens login rather than registration, yet it goes through
                    // the same dispatch and request code as the stage buttons.
                    R.id.account_text -> intent = Intent(activity, LoginActivity::class.java)
                    else -> throw UnsupportedOperationException(
                        "Unsupported view with id=" + view.id,
                    )
                }
                // All four buttons start with the same request code, so the result cannot tell
                // which button was tapped.
                activity.dispatchActivityResult(WelcomeStagePickerActivity.REQUEST_STAGE_PICKER, intent)
            }

            // When the auth state says to sync for 1, the session is ensured and the fragment's
            // own onClick then handles the view. Otherwise the click becomes executeRequest(0, 0,
            // null) and the view is not handled.
            4 -> {
                val activity = target as BaseFeedingEditFragment<*, *>
                if (activity.presenter.authState.shouldSync(1)) {
                    activity.ensureSession()
                    activity.onClick(view)
                } else {
                    activity.executeRequest(
                        0,
                        0,
                        null,
                    )
                }
            }

            // Breastfeeding timer panel. It is gated by the same shouldSync(1) check as action 4,
            // with the same executeRequest fallback.
            5 -> {
                val activity = target as BreastFeedingPanelFragment
                if (activity.presenter.authState.shouldSync(1)) {
                    val viewId = view.id
                    // The panel's views in the order it registers them, as the older timer screen's
                    // (BreastFeedingFragment): the side buttons, the finish button (note_button,
                    // enabled only while a session runs), the manual entry (empty_state, shown only
                    // while none runs), the note text and its clear button.
                    when (viewId) {
                        R.id.right_button, R.id.left_button -> {
                            // Without a bound timer service, a side button tap is ignored.
                            val timerService = activity.timerBinder
                            if (timerService != null) {
                                // An idle service (no session) must first be bound to this panel's
                                // record and child before a side can start.
                                if (!timerService.service.hasSession()) {
                                    val recordId = activity.recordId
                                    val childId = activity.childId
                                    val service = timerService.service
                                    // Claim the idle service for this record, or report that another one holds it
                                    val error = synchronized(service.lock) {
                                        val currentRecordId = service.userId
                                        // A value of -1 in both ids marks a free service. For
                                        // example, if the service holds -1/-1 and the panel has
                                        // record 7 and child 3, the service takes 7/3 and no error
                                        // results. If it holds 5/3, a CodeLabel(-2) error results.
                                        // If it already holds 7/3, nothing changes.
                                        if (currentRecordId != recordId || service.childId != childId) {
                                            if (currentRecordId != -1L || service.childId != -1L) {
                                                CodeLabel(-2, "Recycle previous activity.")
                                            } else {
                                                service.userId = recordId
                                                service.childId = childId
                                                null
                                            }
                                        } else {
                                            null
                                        }
                                    }
                                    if (error != null) {
                                        // The error goes to the service's event observers under
                                        // errorEvent, and the click ends without toggling a side
                                        // or tracking.
                                        service.events.notifyObservers(BreastFeedingTimerService.errorEvent, error)
                                        return
                                    }
                                } else if (timerService.service.childId != activity.childId) {
                                    return
                                }
                                // Starting a side (not yet activated) offers the scroll hint, as the
                                // older screen scrolls when a timer starts.
                                if (!view.isActivated) {
                                    activity.showScrollHint()
                                }
                                // Side 0 is the left timer (BreastFeedingTimerService.toggleSide; the
                                // notification's TOGGLE_LEFT action toggles 0 and tracks it with true,
                                // as here), so the left button is the side-0 branch.
                                val startRight = viewId == R.id.left_button
                                // The tap is tracked before the toggle, with the binder's current
                                // state and the "big_timer" label.
                                TrackingHelper.trackFeedingTimer(
                                    TrackingManager.getInstance(view.context),
                                    timerService.state,
                                    startRight,
                                    "big_timer",
                                )
                                // The side-0 button maps to side 0 and the other to side 1; the
                                // mini timer uses the same mapping.
                                if (startRight) {
                                    timerService.service.toggleSide(0)
                                } else {
                                    timerService.service.toggleSide(1)
                                }
                            }
                        }

                        // Finishes the running session: saves it as a timed breastfeeding entry,
                        // or discards it if an abandon was requested.
                        R.id.note_button -> {
                            val timerService = activity.timerBinder
                            if (timerService != null) {
                                // Both sides are paused first (the session marked pending, as the
                                // notification's finish does) so the saved record uses current
                                // timer values.
                                timerService.pause()
                                val progress = timerService.state
                                // Nothing is saved when the binder has no state or the state is
                                // not the panel's current session. The pause above still happens
                                // in those cases.
                                if (progress != null && activity.isCurrentSession(progress)) {
                                    // A pending abandon is consumed here: the flag is cleared and
                                    // the views are reset with null, with no save and no tracking.
                                    if (activity.abandonRequested) {
                                        activity.abandonRequested = false
                                        activity.updateViews(null)
                                    } else {
                                        val tracker = activity.tracker
                                        // Locale.US keeps the digits and the numeric offset in a
                                        // fixed form whatever the device locale is.
                                        val timeOfEvent = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
                                            .format(progress.createdDate)
                                        // The flag is passed as the text "true" or "false" so that
                                        // every parameter stays a String.
                                        val hasNotes = if (!TextUtils.isEmpty(progress.note)) "true" else "false"
                                        val params = com.valtator.google.c_2.n(
                                            "routine_type", "breastfeeding",
                                            "time_of_event", timeOfEvent,
                                        )
                                        params.put("action", "create")
                                        params.put("has_notes", hasNotes)
                                        params.put("internal_tactic", "create")
                                        // Every value put above is a String.
                                        @Suppress("UNCHECKED_CAST")
                                        tracker.trackBabyRoutineTap("Feeding Tracker | Breastfeeding", "Feeding Tracker", params as HashMap<String, String?>)
                                        synchronized(timerService.service.lock) {}
                                        // No pause event: saveSession stamps one now.
                                        val segments = emptyArray<Event>()
                                        // The entry is keyed by the session's user and child local
                                        // ids.
                                        val record = BreastEntry(progress.userLocalId, progress.childLocalId)
                                        // The session's guid is the entry's uid shared with the server.
                                        record.serverId = progress.guid
                                        val left = progress.leftTimer
                                        val leftStart = left.firstStartRealtime
                                        // A side's last start orders the sides as their ends do: the
                                        // side started last is the one fed on last.
                                        val leftEnd = left.lastStartRealtime
                                        // Each side's duration is its timer's total elapsed
                                        // milliseconds, which are taken after the pause above.
                                        record.leftDuration = left.totalElapsedMilliseconds
                                        val right = progress.rightTimer
                                        val rightStart = right.firstStartRealtime
                                        val rightEnd = right.lastStartRealtime
                                        record.rightDuration = right.totalElapsedMilliseconds
                                        // The session's created date serves as both the entry's
                                        // start time and its creation time, while its end date
                                        // becomes the end time.
                                        val startTime = progress.createdDate
                                        record.startTime = startTime
                                        record.endTime = progress.endDate
                                        record.createdAt = startTime
                                        // An unset start (Long.MIN_VALUE) orders after a set one
                                        val startOrder = if (leftStart == rightStart) {
                                            0
                                        } else if (leftStart == Long.MIN_VALUE) {
                                            1
                                        } else if (rightStart == Long.MIN_VALUE) {
                                            -1
                                        } else {
                                            leftStart.compareTo(rightStart)
                                        }
                                        // Side 1 is the left side started first, 2 is the right
                                        // side first, and 0 means equal starts, including both
                                        // unset. For example, left 100 and right 250 compare to
                                        // -1, giving startSide 1. Left unset and right 250 give 1,
                                        // so startSide is 2.
                                        record.startSide = if (startOrder < 0) 1 else if (startOrder > 0) 2 else 0
                                        // An unset end (Long.MIN_VALUE) orders before a set one
                                        val endOrder = if (leftEnd == rightEnd) {
                                            0
                                        } else if (leftEnd == Long.MIN_VALUE) {
                                            -1
                                        } else if (rightEnd == Long.MIN_VALUE) {
                                            1
                                        } else {
                                            leftEnd.compareTo(rightEnd)
                                        }
                                        // The mapping is reversed from startSide: the side whose
                                        // last start is later gets the code. For example, left 500
                                        // and right 900 compare to -1, giving endSide 2. Left
                                        // unset and right 900 also give -1, so endSide is 2. Equal
                                        // values give 0.
                                        record.endSide = if (endOrder < 0) 2 else if (endOrder > 0) 1 else 0
                                        // Side switches and notes are copied as the session holds
                                        // them, and a null note stays null.
                                        record.sideSwitches = progress.sideSwitchesCount
                                        // 1: timed entry (the manual editor writes 2).
                                        record.entryMethod = 1
                                        record.notes = progress.note
                                        // The save tracking event is sent only after saveSession
                                        // returns.
                                        activity.saveSession(record, segments)
                                        val tracker1 = activity.tracker
                                        val trackingEvent = tracker1.buildScreenParams(
                                            "Feeding Tracker",
                                            "Feeding Tracker | Breastfeeding",
                                        )
                                        // The big_timer value is the same timer label that the
                                        // side taps above send.
                                        trackingEvent.put("Timer_type", "big_timer")
                                        tracker1.dispatchEvent(
                                            null,
                                            "Save_timed_feeding",
                                            trackingEvent,
                                        )
                                    }
                                }
                            }
                        }

                        // Opens the note editor, prefilled with the trimmed note text and the
                        // field's hint. It is not cancelable, so it closes only through its own
                        // actions.
                        R.id.note_text_view -> {
                            val fm = activity.childFragmentManager
                            val tag = BreastFeedingPanelFragment.NOTE_KEY
                            // An editor already shown under the note tag is left in place, but the
                            // tap below is still tracked.
                            if (fm.findFragmentByTag(tag) == null) {
                                val textEditFragment = TextEditFragment()
                                val args = TextEditFragment.newArguments(
                                    CommonUtils.getTrimmedText(activity.noteTextView),
                                    activity.noteTextView.getHint().toString(),
                                )
                                textEditFragment.setCancelable(false)
                                textEditFragment.arguments = args
                                textEditFragment.show(fm, tag)
                            }
                            val tracker = activity.tracker
                            val trackingEvent = tracker.buildScreenParams(
                                "Feeding Tracker",
                                "Feeding Tracker | Breastfeeding",
                            )
                            tracker.dispatchEvent(
                                null,
                                "Add_note_tap",
                                trackingEvent,
                            )
                        }

                        // Clearing saves a null note and does not ask for confirmation.
                        R.id.clear_view -> {
                            activity.saveNote(null)
                            val tracker = activity.tracker
                            val trackingEvent = tracker.buildScreenParams(
                                "Feeding Tracker",
                                "Feeding Tracker | Breastfeeding",
                            )
                            tracker.dispatchEvent(
                                null,
                                "Delete_note_tap",
                                trackingEvent,
                            )
                        }

                        // Opens the manual breastfeeding editor as tracker screen type 8. The
                        // builder's extras carry the panel's record id and child id through
                        // putTimeRange.
                        R.id.empty_state -> {
                            val builder = TrackerIntentBuilder()
                            builder.setScreenType(8)
                            TrackerIntentBuilder.putTimeRange(builder.extras, activity.recordId, activity.childId)
                            // The editor is started before the tap is tracked.
                            activity.startActivity(builder.buildIntent(view.context))
                            val tracker = activity.tracker
                            val trackingEvent = tracker.buildScreenParams(
                                "Feeding Tracker",
                                "Feeding Tracker | Breastfeeding",
                            )
                            tracker.dispatchEvent(
                                null,
                                "Enter_manual_breastfeeding_edit_tap",
                                trackingEvent,
                            )
                        }
                    }
                } else {
                    // Unsynced auth state: the same request as action 4, and no view id is looked
                    // at.
                    activity.executeRequest(
                        0,
                        0,
                        null,
                    )
                }
            }

            // Mini timer. Unlike the panel, it neither claims an idle service nor checks the child
            // before toggling.
            6 -> {
                val activity = target as MiniTimerView
                val timerService = activity.timerBinder
                if (timerService != null) {
                    val eventId = view.id
                    val service = timerService.service
                    when (eventId) {
                        // start_right is tracked with true and toggles side 0, and start_left is
                        // tracked with false and toggles side 1, which matches the panel's
                        // mapping.
                        R.id.start_right -> {
                            TrackingHelper.trackFeedingTimer(
                                TrackingManager.getInstance(view.context),
                                timerService.state,
                                true,
                                "mini_timer",
                            )
                            service.toggleSide(0)
                        }

                        R.id.start_left -> {
                            TrackingHelper.trackFeedingTimer(
                                TrackingManager.getInstance(view.context),
                                timerService.state,
                                false,
                                "mini_timer",
                            )
                            service.toggleSide(1)
                        }

                        // Abandon is handed to the view with the binder it already checked. Other
                        // view ids do nothing.
                        R.id.abandon -> activity.onFinishClick(view, timerService)
                    }
                }
            }

            // Expands the app bar with animation, then asks the tracker fragment's callback, if
            // any, to update.
            7 -> {
                val trackerFragment = target as FeedingTrackerFragment
                trackerFragment.appBarLayout.setExpanded(
                    true,
                    true,
                )
                val updateListener = trackerFragment.callback
                updateListener?.onUpdate()
            }

            // The dialog is dismissed before tracking and before its result goes out. The clicked
            // view must be a TextView, because its text becomes the link name.
            9 -> {
                val dialog = target as FeedingHistoryFilterFragment
                dialog.dismiss()
                // The dialog's own selection tracking (its Apply/Cancel clicks send the same):
                // the button's label as the link name, from the dialog's tracking host.
                TrackingManager.getInstance(view.context).trackLinkClickSimple(
                    CommonUtils.requireCallbackHost(dialog, app.tracking4.ContentItem::class.java),
                    "baby_tracker", (view as android.widget.TextView).text.toString(), "customize-brt")
                // The step callback is the dialog's result host (DialogBase.listener, the same
                // host lookup as the dialog's ExtendedResultCallback).
                val callback = dialog.listener as? ExtendedResultCallback
                // With no ExtendedResultCallback as its listener, the dialog only closes and the
                // tap is tracked.
                if (callback != null) {
                    // Applying is the dialog's Apply report: the filter state in its negative
                    // extras under its type (47).
                    callback.onResultReceived(dialog.type, dialog.negativeExtras)
                    // The step change is reported only after the result has been delivered.
                    callback.onStepChanged(47)
                }
            }

            // The nullable cast lets a null target make this click a no-op. Long.MIN_VALUE is
            // passed in place of an item id.
            11 -> {
                val listener = target as JournalActionListener?
                listener?.onItemClick2(
                    view,
                    Long.MIN_VALUE,
                )
            }

            12 -> {
                // The journal timeline's filter icon: the filter dialog (type 46) over the journal
                // entry types (tracker type 1) for the account's journal mode, preset with the
                // current filter. Its result comes back to the timeline's onResultReceived(46).
                val fragment = target as JournalHistoryTimelineFragment
                val manager = fragment.childFragmentManager
                // The tag keeps a second tap from stacking another dialog.
                if (manager.findFragmentByTag(JournalHistoryTimelineFragment.FILTER_TAG) == null) {
                    // The bundle is sized for its three entries, and the journal filter is the
                    // only one of the two filter launches that also passes a mode.
                    val args = Bundle(3)
                    // A copy is passed so the dialog's edits do not touch the timeline's own
                    // state. A null filter stays null and is stored as a null entry.
                    args.putParcelable("FeedingHistoryFilterDialogFragment.STATE", fragment.filterState?.let { FilterState(it) })
                    args.putInt("FeedingHistoryFilterDialogFragment.TRACKER_TYPE", 1)
                    args.putInt("FeedingHistoryFilterDialogFragment.TRACKER_MODE", fragment.mode)
                    val dialog = FeedingHistoryFilterFragment2()
                    dialog.arguments = args
                    dialog.show(manager, JournalHistoryTimelineFragment.FILTER_TAG)
                }
            }

            // Passes the clicked view and the holder's activity type to its click callback.
            13 -> {
                val holder = target as IconTextViewHolder
                // Reports the holder's selected index, not the adapter position: the row's
                // activity type, for which the callback (b_2 kind 19) opens the tracker.
                holder.clickCallback.onItemClick2(
                    view,
                    holder.activityType,
                )
            }

            // Same steps as action 7 for the tabs fragment: expand the app bar with animation,
            // then update. A null callback skips the update, and a callback that is not an
            // UpdateListener fails at the cast.
            14 -> {
                val activity = target as FeedingTabsFragment
                activity.appBar.setExpanded(
                    true,
                    true,
                )
                val updateListener = activity.callback
                (updateListener as UpdateListener?)?.onUpdate()
            }

            // Floating action menu. Each mini button maps to a menu item id from 9 to 14, and the
            // main button toggles the menu. Any other id throws.
            15 -> {
                val viewId = view.id
                var itemId: Int
                val controller = target as FloatingActionsController
                when (viewId) {
                    R.id.upload_photo -> {
                        itemId = 10
                    }

                    R.id.prefs -> {
                        itemId = 14
                    }

                    R.id.add_timeline -> {
                        itemId = 11
                    }

                    R.id.add_bottle -> {
                        itemId = 13
                    }

                    R.id.add_journal -> {
                        itemId = 12
                    }

                    R.id.add_breastfeeding -> {
                        itemId = 9
                    }

                    // The main button is tracked first, then the menu flips from the main button's
                    // activated state. The return keeps the store call below from running for it.
                    R.id.main -> {
                        controller.tracker.invoke(
                            controller,
                            view as FloatingActionButton,
                        )
                        controller.setExpanded(!controller.mainFab.isActivated)
                        return
                    }

                    else -> throw UnsupportedOperationException()
                }
                // The menu collapses before the chosen item id is handed to store, together with
                // the tapped extended button.
                controller.setExpanded(false)
                controller.store.invoke(
                    controller,
                    view as ExtendedFloatingActionButton,
                    itemId,
                )
            }

            // Passes the row's activity type and its label view to the holder's callback.
            16 -> {
                val h = target as FeedingItemViewHolder
                // The row's activity type and its label, as ActionListener.onItemAction takes them
                // (its listeners read the label's text and open the tracker for that type).
                h.callback.onItemAction(
                    h.activityType,
                    h.textView,
                )
            }

            // Requests the notification permission through the fragment's delegate, where -1 means
            // no request is pending.
            17 -> {
                val permissions = arrayOf(Manifest.permission.POST_NOTIFICATIONS)
                val fragment = target as PushOptInFragment
                val helper = fragment.permissionResultDelegate
                val pendingCode = helper.pendingRequestCode
                // A request already pending with code 123 is not launched again and is not logged.
                // A pending request with any other code is logged and also not replaced. Only when
                // nothing is pending are the code and permissions recorded and the launcher
                // started.
                if (pendingCode != -1) {
                    if (pendingCode != 123) {
                        val message = "Multiple different requests detected. Last=" + helper.pendingRequestCode + ", new=123"
                        CrashLog.logError(helper.tag, message)
                    }
                } else {
                    helper.pendingRequestCode = 123
                    helper.pendingPermissions = permissions
                    helper.launcher.launch(permissions, null)
                }
                // The tap is tracked in all three cases above, with the continue button's current
                // text as the link title.
                val tracker = fragment.tracker
                val title = fragment.continueBtn.text.toString()
                val params = TrackingManager.buildSimpleLinkClickParams(
                    "6fe4a91df69b49878e70542a14c6ccaf",
                    title,
                    "push_notification_opt_in",
                    "native",
                    "button",
                )
                val context = TrackingManager.buildSourceContextParams(fragment.getAction2())
                // The subtype is added after the parameters are built and travels with the source
                // context built from the fragment's action.
                params["Link_click_subtype"] = "link_click_simple"
                tracker.sendSnowplowEvent(
                    "snowplow_link_click",
                    params,
                    context,
                )
            }

            // Shares the fragment's article through the content built by AbstractEncoder. With no
            // article, nothing is shared or tracked.
            18 -> {
                val fragment2 = target as AuthorBioFragment
                val shareArticle = fragment2.getArticle()
                if (shareArticle != null) {
                    AbstractEncoder.buildShareContent(
                        fragment2.requireContext(),
                        shareArticle,
                    ).share(fragment2.requireContext())
                    // The share is tracked with the same article after the share call returns.
                    fragment2.tracker.trackShare(
                        fragment2.getDescription(),
                        fragment2.getSubtitle(),
                        fragment2.subSection,
                        shareArticle,
                    )
                }
            }

            // The FeedingDispatcher only wraps the real target. Its inner AddChildFragment reloads
            // its profile data holder.
            19 -> {
                val activity = (target as FeedingDispatcher).target as AddChildFragment
                activity.profileDataHolder.reload()
            }

            // The soft keyboard is hidden for any view. Only button1 and btn_skip do more, and
            // other ids stop after hiding it.
            20 -> {
                val fragment2 = target as CreateAccountFragment
                CommonUtils.hideSoftKeyboard(view)
                val viewId = view.id
                if (viewId == android.R.id.button1) {
                    fragment2.submitRegistration()
                } else if (viewId == R.id.btn_skip) {
                    // The skip button of CreateAccountFragment's layout. The user data is read
                    // before the credentials are cleared and is passed to loader 0.
                    val userData = fragment2.userDataProvider.getUserData()
                    fragment2.setUserCredentials(null, null)
                    // If loader 0 already exists, initLoader reuses it and ignores the new bundle,
                    // as LoaderManager does. loaderCallbacks must be set, or the !! throws.
                    androidx.loader.app.LoaderManager.getInstance(fragment2)
                        .initLoader(
                            0,
                            Bundle(1).apply { putParcelable(CreateAccountFragment.KEY_USER_DATA, userData) },
                            fragment2.loaderCallbacks!!,
                        )
                }
            }

            // The callback holder wraps the address fragment. Its sync helper must be set, or the
            // !! throws before the reload.
            21 -> {
                ((target as FragmentCallbackHolder).target as PostalAddressCaptureFragment).addressSyncHelper!!.reload()
            }

            // Same wrapper pattern as action 19, reloading the pregnancy fragment's ad request
            // builder.
            22 -> {
                val fragment = (target as FeedingDispatcher).target as ActivePregnancyFragment
                fragment.adRequestBuilder.reload()
            }

            // The flag makes only the first tap report, even when session is null. In that case
            // the flag is set but no message is shown, so a later tap shows nothing either.
            24 -> {
                val fragment2 = target as OnboardingAnimationFragment
                if (!fragment2.isFinishReported) {
                    fragment2.isFinishReported = true
                    fragment2.session?.showMessage(fragment2.tag)
                }
            }

            // Saves the chosen size comparison type for the current account. Without an account,
            // the click becomes executeRequest(0, 0, Bundle.EMPTY) instead.
            25 -> {
                val fragment2 = target as RegistrationBabySizeComparisonFragment
                val accountInfo = fragment2.currentRequest
                val ubsType = fragment2.selectedCategory
                if (accountInfo.hasAccount()) {
                    val context = fragment2.requireContext()
                    // The type is stored in the account's user data (AccountProfile.getSizeType
                    // reads it back) and the account listeners hear of the change.
                    val accountHelper = AccountHelper.getInstance(context)
                    accountHelper.setUserData(accountInfo.account, "ubs_type", ubsType)
                    // Account listeners are told with change code 3 and no extra data.
                    accountHelper.sendAccountChanged(
                        3,
                        null,
                    )
                    // Both widget types (horizontal and vertical) are redrawn with the new type.
                    FeedAppWidget.updateWidgets(context)
                    val tracker2 = fragment2.tracker
                    // For example, a sanitized type of "fruit" gives the label "submit_fruit".
                    // Locale.US keeps the formatting the same on every device.
                    val label = String.format(
                        Locale.US,
                        "submit_%1\$s",
                        TrackingHelper.sanitizeEventName(ubsType),
                    )
                    val params2 = TrackingManager.buildSimpleLinkClickParams(
                        "00f8ba75706847bb921383d325291aac",
                        label,
                        "set_size_comparison",
                        "native",
                        "button",
                    )
                    val context2 = TrackingManager.buildSourceContextParams(fragment2.getAction2())
                    params2["Link_click_subtype"] = "link_click_simple"
                    tracker2.sendSnowplowEvent(
                        "snowplow_link_click",
                        params2,
                        context2,
                    )
                    // The fragment's message is shown only after storing, widget updates and
                    // tracking, and only when a user manager is present.
                    fragment2.userManager?.showMessage(fragment2.tag)
                } else {
                    fragment2.executeRequest(
                        0,
                        0,
                        Bundle.EMPTY,
                    )
                }
            }

            // Same wrapper pattern as action 19, reloading the TTC form's consent request.
            26 -> ((target as FeedingDispatcher).target as AddTtcFormFragment).consentRequest.reload()
            // Community message list's scroll arrow. An expandState outside 1 and 2 matches
            // neither branch, so the tap does nothing.
            28 -> {
                val fragment = target as CommunityMessagesLinearFragment
                // The arrow's state is ScrollDirection's ordinal + 1 (1 UP, 2 DOWN; the first
                // commit's EnumOrdinals.of mapping): UP goes up to the first message, DOWN down
                // to the newest.
                when (fragment.expandState - 1) {
                    0 -> {
                        val adapter =
                            fragment.adapter as CommunityMessagesAdapter
                        val pages = adapter.items
                        // With the first page loaded the list scrolls; a far list position first
                        // jumps to 5, so the smooth scroll covers at most five items (from
                        // position 120 it jumps to 5, then animates to 0). Otherwise page 1 is
                        // loaded and shown from its top.
                        if (pages.pages.size > 0 && pages.firstPageNumber == 1) {
                            if (fragment.layoutManager.findFirstVisibleItemPosition() > 5) {
                                fragment.recyclerView.scrollToPosition(5)
                            }
                            fragment.recyclerView.smoothScrollToPosition(0)
                        } else {
                            fragment.setPendingPosition(
                                MessageRange(
                                    1,
                                    0,
                                ),
                            )
                        }
                    }
                    // The topic loader (its like callbacks) reloads and scrolls down.
                    1 -> fragment.loadTopicByUrl(true)
                }
            }

            // Feeding timeline's filter icon: opens the filter dialog once, with a copy of the
            // current filter.
            29 -> {
                // The feeding timeline's filter icon (the calendar row's date_image): the filter
                // dialog (type 46) over the feeding entry types (tracker type 0), preset with the
                // current filter. Its result comes back to the timeline's onResultReceived(46).
                val fragment = target as FeedingHistoryTimelineFragment
                val manager = fragment.childFragmentManager
                // The tag keeps a second tap from stacking another dialog.
                if (manager.findFragmentByTag(FeedingHistoryTimelineFragment.FILTER_KEY) == null) {
                    // Sized for its two entries. Unlike the journal launch in action 12, no
                    // tracker mode is passed.
                    val args = Bundle(2)
                    // A copy, as the tracker card's filter hands one: the dialog changes its own state, and the
                    // timeline reloads when the result differs from its current filter.
                    args.putParcelable("FeedingHistoryFilterDialogFragment.STATE", fragment.currentFilter?.let { FilterState(it) })
                    // Tracker type 0 selects the feeding entry types, where the journal launch
                    // passes 1.
                    args.putInt("FeedingHistoryFilterDialogFragment.TRACKER_TYPE", 0)
                    val dialog = FeedingHistoryFilterFragment2()
                    dialog.arguments = args
                    dialog.show(manager, FeedingHistoryTimelineFragment.FILTER_KEY)
                }
            }

            else -> throw IllegalArgumentException("No click action $action")
        }
    }
}
