/*
 * Lets the user set one notification alarm of the type a subclass names, and switch it on or off.
 * The stored alarm is queried through the LOADER_QUERY_ALARM loader. Edits go to alarm, a working
 * copy that ensureAlarm makes from savedAlarm or from defaults, and a picked time or a switch
 * toggle is saved through the ACTION_UPDATE_ALARM loader. Only one save runs at a time: a change
 * made meanwhile waits in pendingAlarm and is written from onLoadFinished on top of the save's
 * result. The shared calendar serves as scratch for every time computation, and alarm survives
 * recreation through the saved instance state.
 */
package app.alarm.settings

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.DialogFragment
import app.account.AccountProfile
import app.consent.util.IntentActions
import app.dialog2.ItemPickedListener
import app.dialog2.ListenerProvider
import app.dialog2.ResultCallback
import app.feed.model.AccountSettings
import app.feed.ui.MultiActionClickListener
import app.helpers.ConfigHelpers
import app.helpers.getParcelableCompat
import app.notification.UserNotificationAlarm
import app.notification.UserNotificationAlarmLoader
import app.sync2.NotificationAlarmsContract
import app.taskloader.Loader
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat
import com.zennezo.R
import com.zennezo.notification.ui.JournalNotificationPreferencesActivity
import com.zennezo.ui.NavigationUtils
import com.zennezo.ui.feeding.FragmentCallbackHolder
import com.zennezo.ui.view.SwitchCompat
import com.zennezo.utils.Outcome
import java.text.DateFormat
import java.util.Calendar
import java.util.TimeZone
import loader2.LoaderCallbacks

abstract class AbstractAlarmFragment :
    BaseNotificationPreferencesFragment(),
    ResultCallback,
    ListenerProvider,
    ItemPickedListener,
    View.OnClickListener {
    /**
     * Row id taken from the LOCAL_ITEM_ID_EXTRA argument; 0, the value when the argument is
     * missing, keeps URI_EXTRA out of the query args.
     */
    private var alarmId: Long = 0L
    /**
     * The alarm as last returned by a save; hasAlarm counts it as stored only while its triggerAt
     * (the row id) is above 0.
     */
    var savedAlarm: UserNotificationAlarm? = null
    /**
     * Working copy being edited; null means no edit is open, and a successful save sets it back to
     * null so the next ensureAlarm copies the new savedAlarm.
     */
    private var alarm: UserNotificationAlarm? = null
    /**
     * Read from the system setting in onViewCreated; picks the 24-hour or 12-hour clock for the
     * time picker.
     */
    private var is24HourFormat = false
    /**
     * Cached formatter for timeView; updateTimeText rebuilds it when the device time zone differs
     * from the formatter's own.
     */
    private var timeFormat: DateFormat? = null
    var timeView: TextView? = null
    var enableSwitch: SwitchCompat? = null
    var alarmGroup: Group? = null
    /**
     * With the default isEnabled, true disables timeView and the switch (see setEnabledState).
     */
    protected var isBusy = false
    /**
     * Scratch calendar shared by onClick, onItemPicked, getUpdatedAlarm and AlarmUtils; each user
     * sets its time before reading it, so nothing is carried between calls.
     */
    val calendar: Calendar = Calendar.getInstance()

    private var lastTimezoneId: String = TimeZone.getDefault().id

    /**
     * Latest change asked for while a save was running; each new one replaces the last, so after
     * three quick toggles only the third is saved once the running save ends.
     */
    private var pendingAlarm: UserNotificationAlarm? = null

    /**
     * ensureAlarm runs first so onAlarmStateChanged and getUpdatedAlarm find a non-null alarm;
     * getUpdatedAlarm dereferences it with !!. The saved alarm takes the switch's state: off
     * cancels its scheduled alarm.
     */
    private val switchListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
        ensureAlarm()
        onAlarmStateChanged(isChecked)
        if (isAlarmEditable()) {
            // getUpdatedAlarm sets enabled to true, so the apply afterwards puts the switch's real
            // state back.
            loadAlarm(ACTION_UPDATE_ALARM, getUpdatedAlarm().apply { enabled = isChecked })
        }
    }

    /**
     * The query loader (id LOADER_QUERY_ALARM): kind 22 queries this user's alarm of
     * getAlarmType() (or the row of URI_EXTRA), then shows its time and switch state.
     */
    private val settingsLoaderCallbacks = FragmentCallbackHolder(this, 22)

    /**
     * The update loader: the id is the action id passed to loadAlarm. Every loadAlarm call puts
     * CURRENT_ALARM_EXTRA in the args, so the !! holds for loaders started there.
     */
    private val alarmLoaderCallbacks = object : LoaderCallbacks {
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<*> {
            val alarm = args!!.getParcelableCompat(
                CURRENT_ALARM_EXTRA,
                UserNotificationAlarm::class.java
            )!!
            // triggerAt holds the alarm's row id: a stored alarm is updated (2), a new one is
            // inserted (1) after the scheduled alarms of its type are cancelled, since this
            // screen keeps one alarm per type.
            val operation = when (id) {
                ACTION_UPDATE_ALARM -> if (alarm.triggerAt > 0L) 2 else 1
                else -> throw IllegalArgumentException("Unsupported action id=$id")
            }
            return UserNotificationAlarmLoader(requireContext(), alarm, operation, operation == 1)
        }

        // A null result leaves savedAlarm as it was. On success, a soft refresh re-queries the
        // stored alarm, and the next change starts from it (an inserted alarm's row id). The
        // loader is destroyed so the next loadAlarm starts a new one.
        override fun onLoadFinished(loader: Loader<Any?>, data: Any?) {
            // A null Outcome and a null value inside it both count as a failed save.
            val result = (data as Outcome<*>?)?.value as UserNotificationAlarm?
            NavigationUtils.destroyLoader(loader2.LoaderManager.getInstance(this@AbstractAlarmFragment), loader.id)
            val pending = pendingAlarm
            pendingAlarm = null
            if (result != null) {
                savedAlarm = result
                if (pending != null) {
                    // The pending change was built before this save ended, so its triggerAt may
                    // still be 0; copying the result and taking only time, zone and enabled from
                    // the pending change keeps the new row id, so the follow-up save updates that
                    // row instead of inserting a second one.
                    loadAlarm(ACTION_UPDATE_ALARM, result.copy().apply {
                        lastTriggerAt = pending.lastTriggerAt
                        timeZoneId = pending.timeZoneId
                        enabled = pending.enabled
                    })
                } else {
                    alarm = null
                    refreshAlarm(true)
                }
            } else if (pending != null) {
                // After a failed save the waiting change is tried on its own, as it was built.
                loadAlarm(ACTION_UPDATE_ALARM, pending)
            }
        }

        override fun onLoaderReset(loader: Loader<Any?>) = Unit
    }

    /**
     * One channel id; the base class hands it to f_2 in onCreate, and final keeps subclasses from
     * changing it.
     */
    final override fun getChannelIds() = arrayOf("ch_0")

    abstract fun getTitleResId(): Int

    /**
     * Time for a new alarm and the fallback shown when there is none. With this default, a new
     * alarm saved from a toggle is already past, so getUpdatedAlarm moves it to the next allowed
     * day, e.g. created at 10:00 Monday with mask 127 gives 10:00 Tuesday.
     */
    open fun getDefaultTime(): Long = System.currentTimeMillis()

    abstract fun getAlarmType(): Int

    /**
     * An alarm not yet saved has row id 0 and so counts as none.
     */
    fun hasAlarm(): Boolean = (savedAlarm?.triggerAt ?: 0L) > 0L

    open fun isToggleEnabled(enabled: Boolean): Boolean = enabled

    /**
     * The soft path restarts the query and is used after a save or an account check; the other
     * path calls initLoader, as onViewCreated does.
     */
    protected fun refreshAlarm(soft: Boolean) {
        val args = Bundle(2)
        // The alarm rows are kept under the account's local row id (their user_id).
        args.putLong(IntentActions.EXTRA_USER_ID, presenter.authState.userId)
        if (alarmId > 0L) {
            val uri = Uri.withAppendedPath(NotificationAlarmsContract.CONTENT_URI, alarmId.toString())
            args.putParcelable(URI_EXTRA, uri)
        }
        val lm = loader2.LoaderManager.getInstance(this)
        if (soft) {
            lm.restartLoader(LOADER_QUERY_ALARM, args, settingsLoaderCallbacks)
        } else {
            if (lm.getLoader(LOADER_QUERY_ALARM) != null) {
                // Disable until reload the alarm state
                setEnabledState(true)
            }
            lm.initLoader(LOADER_QUERY_ALARM, args, settingsLoaderCallbacks)
        }
    }

    /**
     * Returning false lets a subclass change the shown time and the switch without any save being
     * started.
     */
    protected open fun isAlarmEditable(): Boolean = true

    /**
     * advanceAlarm gets overdueOnly true, so its result is never null here. An alarm that is not
     * overdue comes back as alarm itself, which is why the copy is taken before fields are set. It
     * throws for an overdue alarm whose mode is not 0.
     */
    protected open fun getUpdatedAlarm(): UserNotificationAlarm {
        val currentTime = System.currentTimeMillis()
        return AlarmUtils.advanceAlarm(alarm!!, calendar, currentTime, true)!!
            .copy().apply {
                createdAt = presenter.authState.userId
                this.enabled = true
            }
    }

    /**
     * Called from the switch listener with the new switch state, before any save starts.
     */
    protected open fun onAlarmStateChanged(enabled: Boolean) {}

    open fun isEnabled(): Boolean = isBusy

    /**
     * true marks the screen busy and, with the default isEnabled, disables both views; false
     * enables them again. isToggleEnabled can keep the switch disabled regardless, and a call with
     * the current value changes nothing.
     */
    fun setEnabledState(enableAndDisable: Boolean) {
        if (isBusy != enableAndDisable) {
            isBusy = enableAndDisable
            val enabled = !isEnabled()
            timeView?.isEnabled = enabled
            enableSwitch?.isEnabled = isToggleEnabled(enabled)
        }
    }

    /**
     * Builds the working copy once per edit. It is either a copy of savedAlarm, so edits never
     * touch that object, or a fresh alarm with row id 0 for the current user, mode 0, and the
     * default time in the device zone.
     */
    private fun ensureAlarm() {
        if (alarm == null) {
            alarm = if (hasAlarm()) {
                savedAlarm!!.copy()
            } else {
                UserNotificationAlarm(0L, getAlarmType()).apply {
                    createdAt = presenter.authState.userId
                    mode = 0
                    lastTriggerAt = getDefaultTime()
                    timeZoneId = TimeZone.getDefault().id
                    // 127: every day of the week
                    priority = this@AbstractAlarmFragment.alarm?.priority ?: 127
                }
            }
        }
    }

    /**
     * If a loader with this id already exists, the alarm is kept and saved once that loader finishes.
     */
    private fun loadAlarm(actionId: Int, alarm: UserNotificationAlarm) {
        val lm = loader2.LoaderManager.getInstance(this)
        // onLoadFinished destroys the update loader, so one still present here means a save is
        // running.
        if (lm.getLoader(actionId) == null) {
            val args = Bundle(1)
            args.putParcelable(CURRENT_ALARM_EXTRA, alarm)
            lm.initLoader(actionId, args, alarmLoaderCallbacks)
        } else {
            pendingAlarm = alarm
        }
    }

    /**
     * Does nothing before onViewCreated has set timeView.
     */
    fun updateTimeText(time: Long) {
        val tv = timeView
        if (tv != null) {
            var format = timeFormat
            // Recreate the formatter after a time zone change
            if (format == null || format.timeZone.id != TimeZone.getDefault().id) {
                format = android.text.format.DateFormat.getTimeFormat(requireContext())
                timeFormat = format
            }
            tv.text = format!!.format(time)
        }
    }

    final override fun onResultReceived(requestCode: Int, result: Bundle?) = Unit

    final override fun onResultCancelled(requestCode: Int, request: Bundle?) = Unit

    /**
     * Picker results for any request code come back to onItemPicked below.
     */
    final override fun getListener(requestCode: Int): ItemPickedListener? = this

    /**
     * The picked hour and minute become the next time after now on a day the alarm's mask allows,
     * e.g. 07:15 picked at 22:00 Tuesday with mask 127 gives 07:15 Wednesday; the mask is read
     * before ensureAlarm, so a new alarm uses 127.
     */
    final override fun onItemPicked(dialogFragment: DialogFragment, hour: Int, minute: Int) {
        val currentTime = System.currentTimeMillis()
        val computedTime = AlarmUtils.computeNextTime(
            calendar,
            currentTime,
            hour,
            minute,
            0,
            alarm?.priority ?: 127
        )
        ensureAlarm()
        alarm?.apply {
            lastTriggerAt = computedTime
            timeZoneId = TimeZone.getDefault().id
        }
        updateTimeText(computedTime)
        if (isAlarmEditable()) {
            loadAlarm(ACTION_UPDATE_ALARM, getUpdatedAlarm())
        }
    }

    final override fun onClick(v: View) {
        // Without a syncable account (shouldSync(1)), a click asks for sign-in through
        // executeRequest instead of opening the picker.
        if (presenter.authState.shouldSync(1)) {
            ensureAlarm()
            when (v.id) {
                R.id.alarm_time -> {
                    val fm = childFragmentManager
                    // The tag lookup keeps a second tap from opening another picker while one is
                    // shown.
                    if ((fm.findFragmentByTag(TAG_TIME_PICKER) as DialogFragment?) == null) {
                        // The picker opens at the alarm's time of day in the device zone, as
                        // worked out by getAlarmTimeMillis.
                        calendar.timeInMillis = alarm?.let {
                            AlarmUtils.getAlarmTimeMillis(it, calendar)
                        } ?: getDefaultTime()
                        val hour = calendar.get(Calendar.HOUR_OF_DAY)
                        val minute = calendar.get(Calendar.MINUTE)

                        MaterialTimePicker.Builder()
                            .setHour(hour)
                            .setMinute(minute)
                            .setTimeFormat(if (is24HourFormat) TimeFormat.CLOCK_24H else TimeFormat.CLOCK_12H)
                            .build()
                            .apply {
                                addOnPositiveButtonClickListener(
                                    MultiActionClickListener(this, REQUEST_SELECT_TIME)
                                )
                                (arguments ?: Bundle(1).also { arguments = it })
                                    .putInt(
                                        "com.zennezo.utils.FragmentUtils.TARGET_REQUEST_CODE",
                                        REQUEST_SELECT_TIME
                                    )
                            }
                            .also { it.show(fm, TAG_TIME_PICKER) }

                    }
                }
            }
        } else {
            executeRequest(0, 0, null)
        }
    }

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val arguments = arguments
        alarmId =
            arguments?.getLong(JournalNotificationPreferencesActivity.LOCAL_ITEM_ID_EXTRA, 0L) ?: 0L

        // Restoring alarm keeps an unsaved edit across recreation; on a first start it stays null
        // until ensureAlarm runs.
        savedInstanceState?.let {
            alarm = it.getParcelableCompat(CURRENT_ALARM_EXTRA, UserNotificationAlarm::class.java)
            lastTimezoneId = it.getString(LAST_TIMEZONE_ID_EXTRA, lastTimezoneId)
        }
    }

    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_notification_alarm, container, false)
    }

    final override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // alarm may be null here, which stores a null entry.
        outState.putParcelable(CURRENT_ALARM_EXTRA, alarm)
        outState.putString(LAST_TIMEZONE_ID_EXTRA, lastTimezoneId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        is24HourFormat = android.text.format.DateFormat.is24HourFormat(view.context)
        // Attach callbacks
        view.findViewById<TextView>(R.id.alarm_title)
            .setText(getTitleResId())
        timeView = view.findViewById<TextView>(R.id.alarm_time).also { it.setOnClickListener(this) }
        enableSwitch = view.findViewById<SwitchCompat>(R.id.alarm_switch)
            ?.apply { setOnCheckedChangeListener(switchListener) }
        alarmGroup = view.findViewById(R.id.alarm_group)
        // Update view
        ConfigHelpers.attachDatePickerListener(childFragmentManager, "I9.d")
        (childFragmentManager.findFragmentByTag(TAG_TIME_PICKER) as? MaterialTimePicker)?.let {
            // A picker restored after recreation no longer has the positive-button listener added
            // in onClick, so it is added again.
            it.addOnPositiveButtonClickListener(MultiActionClickListener(it, REQUEST_SELECT_TIME))
        }
        // Shows the restored working copy's time, or the default time, until the query has run.
        updateTimeText(alarm?.let { AlarmUtils.getAlarmTimeMillis(it, calendar) } ?: getDefaultTime())
        refreshAlarm(false)
    }

    override fun onAccountValidated(
        accountInfo: AccountProfile,
        cached: AccountSettings
    ) {
        // The query args carry authState's user id, so the alarm is queried again once the account
        // is validated.
        refreshAlarm(true)
    }

    companion object {
        /**
         * Keys carry the class name as prefix so they don't collide with other entries in the same
         * Bundle.
         */
        internal val URI_EXTRA = AbstractAlarmFragment::class.java.name + ".URI"
        private val CURRENT_ALARM_EXTRA =
            AbstractAlarmFragment::class.java.name + ".CURRENT_ALARM"
        private val LAST_TIMEZONE_ID_EXTRA =
            AbstractAlarmFragment::class.java.name + ".LAST_TIMEZONE_ID"

        private const val REQUEST_SELECT_TIME = 1
        private const val TAG_TIME_PICKER = "V7.Z"

        /**
         * Both loaders share one LoaderManager, so their ids must differ; ACTION_UPDATE_ALARM is
         * both the update loader's id and the action onCreateLoader checks.
         */
        private const val LOADER_QUERY_ALARM = 0
        private const val ACTION_UPDATE_ALARM = 1
    }
}
