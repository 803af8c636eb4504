/*
 * Routes system and app broadcasts to one target object, with the integer passed as ignoreCommand
 * choosing both how onReceive handles the intent and what type target is cast to. Each kind from 0
 * to 18 has its own branch, and any other value falls through to the network branch. Most branches
 * first check the intent action or extras, then call into the cast target. These handle things
 * such as feeding-timer toggles, power, battery and storage state, loader and reaction results,
 * consent state, screen refreshes and activity finishes. A kind whose target does not have the
 * expected type fails with a ClassCastException when its branch runs.
 */
package app.breastfeeding

import android.accounts.Account
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.telephony.TelephonyManager
import android.text.TextUtils
import androidx.work.Logger
import app.bridge.status.ResultStatus
import app.build.FeatureFlags
import compat.BundleUtils
import app.consent.util.IntentActions
import app.consent.util.SyncExtras
import app.consent3.ConsentManager
import app.consent4.ConsentLifecycleCallbacks
import app.consent4.ConsentStore
import app.constraints.BatteryLevelHandler
import app.constraints.BatteryStateTracker
import app.constraints.PowerStateHandler
import app.constraints.StorageLevelHandler
import app.feed.model.UserReactions
import app.feed.ui.BaseHolder
import app.feed.ui.StatusViews
import app.intents.IntentExtras
import app.loaders.CommunityReactionsViewModel
import app.loaders.MessageBatch
import app.network2.NetworkMonitor
import app.network2.TelephonyStateCallback
import app.notification.NotificationAlarms
import app.registry.RegistryBuilderFeedLoader
import app.tracking4.TrackingHelper
import app.tracking4.TrackingManager
import com.google.firebase.crashlytics.internal.concurrency.b_2
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.zennezo.commons.net.CommandExecutionException
import com.zennezo.feeding.BreastFeedingTimerService
import com.zennezo.ui.BaseMenuActivity
import com.zennezo.ui.CompleteProfileStepsActivity
import com.zennezo.ui.CustomSnackbar
import com.zennezo.ui.MainActivity
import com.zennezo.ui.MainBottomNavController
import com.zennezo.ui.WTEDeepLinkingActivity
import com.zennezo.ui.fragment.AbstractUpdateProfileFragment
import com.zennezo.ui.fragment.BaseRecordFragment
import com.zennezo.ui.fragment.MemoryRecordFragment
import com.zennezo.ui.fragment.PregnancyDetailFragment
import com.zennezo.ui.fragment.PregnancySummaryFragment
import com.zennezo.ui.fragment.ProfileSettingsFragment
import com.zennezo.ui.fragment.SettingsFragment4
import com.zennezo.ui.fragment.SyncReportFragment
import com.zennezo.ui.fragment.discussion.CommunityMessagesTreeFragment
import com.zennezo.ui.fragment.discussion.InitialLoadAction
import com.zennezo.utils.BroadcastLoader
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.Outcome
import com.zennezo.utils.SharedStore

/**
 * target is shared by every branch and cast to a different type in each one, so the object a
 * caller passes must match the kind it chooses.
 */
class BreastfeedingActionReceiver(@JvmField val target: Any?, @JvmField val ignoreCommand: Int) : BroadcastReceiver() {
    /**
     * Builds the kind-18 receiver, which only handles the deep-link close action.
     */
    constructor(callbackAdapter: b_2) : this(callbackAdapter, 18)

    override fun onReceive(context: Context, intent: Intent) {
        when (ignoreCommand) {
            0 -> {
                val action = intent.action
                // Only the two toggle actions are handled here, and any other action on this kind
                // is ignored.
                if (action != null && ("com.zennezo.BREASTFEEDING_NOTIFICATION_TOGGLE_LEFT_TIMER" == action
                            || "com.zennezo.BREASTFEEDING_NOTIFICATION_TOGGLE_RIGHT_TIMER" == action)) {
                    val left = "com.zennezo.BREASTFEEDING_NOTIFICATION_TOGGLE_LEFT_TIMER" == action
                    val tracker = TrackingManager.getInstance(context)
                    val service: BreastFeedingTimerService = target as BreastFeedingTimerService
                    // The toggle is tracked with the current session before the side changes, so
                    // the event carries the session as it was before the toggle.
                    TrackingHelper.trackFeedingTimer(tracker, service.getSession(), left, "notification_timer")
                    if (left) {
                        // Side 0 is the left timer and side 1 is the right one, matching the left
                        // flag worked out above.
                        service.toggleSide(0)
                    } else {
                        service.toggleSide(1)
                    }
                }
            }
            1 -> {
                val receiver: BatteryStateTracker = target as BatteryStateTracker
                // eventType selects the state being tracked on the same tracker. 0 reads
                // power-connection actions, 1 reads battery low or okay, and any other value reads
                // device-storage actions. In every case true means the good state (power
                // connected, battery okay, storage okay) and false means the opposite.
                when (receiver.eventType) {
                    0 -> {
                        val action = intent.action
                        if (action != null) {
                            Logger.get().debug(PowerStateHandler.TAG, "Received $action")
                            when (action) {
                                "android.intent.action.ACTION_POWER_DISCONNECTED" -> receiver.state = false
                                "android.os.action.DISCHARGING" -> receiver.state = false
                                "android.os.action.CHARGING" -> receiver.state = true
                                "android.intent.action.ACTION_POWER_CONNECTED" -> receiver.state = true
                            }
                        }
                    }
                    // A battery action that is neither low nor okay is logged but leaves state
                    // unchanged.
                    1 -> if (intent.action != null) {
                        Logger.get().debug(BatteryLevelHandler.TAG, "Received ${intent.action}")
                        val action = intent.action
                        if (action != null) {
                            when (action) {
                                "android.intent.action.BATTERY_LOW" -> receiver.state = false
                                "android.intent.action.BATTERY_OKAY" -> receiver.state = true
                            }
                        }
                    }
                    else -> if (intent.action != null) {
                        // Storage actions other than the two listed are logged and leave state
                        // unchanged.
                        Logger.get().debug(StorageLevelHandler.TAG, "Received ${intent.action}")
                        val action = intent.action
                        if (action != null) {
                            when (action) {
                                "android.intent.action.DEVICE_STORAGE_OK" -> receiver.state = true
                                "android.intent.action.DEVICE_STORAGE_LOW" -> receiver.state = false
                            }
                        }
                    }
                }
            }
            2 -> {
                // Each early return here drops the broadcast silently: when there are no extras,
                // when the view model is cleared, or when no message-id list was sent.
                val bundle = intent.extras
                    ?: return
                val observer: CommunityReactionsViewModel = target as CommunityReactionsViewModel
                if (observer.cleared) {
                    return
                }
                val messageIds = bundle.getStringArrayList("CommunityGetReactionsCommand.MESSAGE_IDS") ?: return
                val reactions = BundleUtils.getParcelable(bundle,
                    "CommunityGetReactionsCommand.USER_REACTIONS", UserReactions::class.java)
                var error: Exception? = null
                // A missing reactions parcel is treated as a failure. Its error is the serialized
                // exception when one was sent; otherwise it is a CommandExecutionException built
                // from the message text, with errorCode set to Int.MIN_VALUE when no custom code
                // is present.
                if (reactions == null) {
                    val errorMessage = bundle.getString(ResultStatus.MESSAGE_KEY)
                    error = CommonUtils.getSerializableCompat(bundle, ResultStatus.EXCEPTION_KEY) as Exception?
                    if (error == null) {
                        error = CommandExecutionException(errorMessage).apply {
                            errorCode = bundle.getInt(ResultStatus.CUSTOM_ERROR_CODE_KEY, Int.MIN_VALUE)
                        }
                    }
                }
                // With a listener present, only the reactions (null on failure) are passed on.
                // Without one, the message ids, reactions and error are queued together in
                // pendingResults.
                val l = observer.listener
                if (l != null) {
                    // Notify listener
                    l.onResult(reactions)
                } else {
                    // Queue result till active listener available
                    observer.pendingResults.add(MessageBatch(messageIds, reactions, error))
                }
            }
            // Only the finish action closes the activity. Any other action on this kind is
            // ignored.
            3 -> if (IntentActions.ACTION_FINISH == intent.action) {
                (target as BaseMenuActivity).finish()
            }
            4 -> {
                if (CompleteProfileStepsActivity.EXTRA_EMAIL_VERIFICATION_REQUEST == intent.action
                    && intent.extras != null) {
                    val activity: CompleteProfileStepsActivity = target as CompleteProfileStepsActivity
                    val adapter = activity.stepsAdapter
                    // With no steps adapter the result is dropped, and nothing is stored or shown.
                    if (adapter != null) {
                        val code = ResultStatus.fromBundle(intent.extras)
                        // The stored flag and the adapter's expanded flag both follow the error
                        // state. For example, an ERROR result stores true and expands the card,
                        // while any other result stores false, collapses it, sends the tracking
                        // event and shows the snackbar.
                        val isError = code == ResultStatus.ERROR
                        SharedStore.SHARED_STORE
                            .putValue(isError, CompleteProfileStepsActivity.EXTRA_EMAIL_VERIFICATION_CARD_SESSION_ENABLED)
                        adapter.setExpandedFlag(isError)
                        if (!isError) {
                            val tracker = activity.tracker
                            tracker.dispatchEvent(null, "Verification_link_sent",
                                tracker.buildScreenParams("Account_verification", "Settings"))
                            val verificationToast = CustomSnackbar
                                .make(activity.recyclerView, 2131624838, 0)
                            StatusViews.bindEmptyState(verificationToast, 2132019459, 2132019496)
                            verificationToast.show()
                        }
                    }
                }
            }
            5 -> {
                val action = intent.action
                // The same receiver handles time-change and locale-change broadcasts, so each
                // action-specific step below is guarded separately while the tab refresh runs for
                // any action.
                val isTimeChangedIntent = IntentActions.ACTION_TIME_CHANGED == action
                val activity = target as MainActivity
                if (isTimeChangedIntent) {
                    // lastDateCheckMillis is updated only on a time change and not on a locale
                    // change.
                    activity.lastDateCheckMillis = System.currentTimeMillis()
                }
                val tabBinding = activity.navigationHolder
                if (tabBinding != null) {
                    val fm = activity.supportFragmentManager
                    // When the fragment manager is missing or its state is saved, the refresh is
                    // deferred through mRefreshPending instead of running now.
                    if (fm != null && !fm.isStateSaved) {
                        activity.refreshMode()
                    } else {
                        activity.refreshPending = true
                    }
                    (tabBinding.b as MainBottomNavController)
                        .refreshMenu()
                }
                // The daily reminder is rescheduled after a time change, since the clock it was
                // set against has moved.
                if (isTimeChangedIntent) {
                    NotificationAlarms.scheduleDailyReminder(context)
                }
                if (IntentActions.ACTION_LOCALE_CHANGED == action) {
                    activity.supportInvalidateOptionsMenu()
                }
            }
            6 -> {
                // Only the first item is refreshed. Nothing happens while the fragment has no
                // adapter.
                val adapter = (target as PregnancySummaryFragment).adapter
                adapter?.notifyItemChanged(0)
            }
            7 -> {
                val action = intent.action
                if (IntentActions.ACTION_SYNC_REPORT == action) {
                    // A missing state extra arrives as -1.
                    val state = intent.getIntExtra("com.zennezo.SYNC_REPORT_STATE", -1)
                    // The exception extra is read through IntentExtras or as a plain serializable
                    // extra, depending on the build flag, and may be null.
                    val error = (if (FeatureFlags.USE_INTENT_PARCEL) {
                        IntentExtras.read(SyncExtras.EXTRA_KEY, intent)
                    } else {
                        intent.getSerializableExtra(SyncExtras.EXTRA_KEY)
                    }) as Exception?
                    (target as SyncReportFragment).updateSyncStatus(state, error)
                }
            }
            8 -> {
                val action = intent.action
                if (IntentActions.ACTION_LOCALE_CHANGED == action) {
                    (target as PregnancyDetailFragment).setDueDateEnabled(false)
                }
            }
            9 -> if (MemoryRecordFragment.ACTION_MEMORY_RECORD_CHANGED == intent.action) {
                val fragment = target as BaseRecordFragment
                // The reset runs only while the fragment has a host, so a detached fragment
                // ignores the change.
                if (fragment.host != null) {
                    // Force data reset
                    fragment.onClearData()
                }
            }
            10 -> if (ProfileSettingsFragment.ACTION_CHILD_CHANGED_KEY == intent.action) {
                val fragment = target as BaseRecordFragment
                // Data is reloaded only while the fragment has a host.
                if (fragment.host != null) {
                    fragment.onPrepareData()
                }
            }
            11 -> if (SettingsFragment4.ACTION_RECORD_CHANGED_KEY == intent.action) {
                val fragment = target as AbstractUpdateProfileFragment
                // The refresh is skipped when no profile callback is set.
                if (fragment.profileCallback != null) {
                    fragment.onDataRefreshed()
                }
            }
            12 -> {
                val args = intent.extras
                if (args != null) {
                    // The sub-action comes from the extras rather than from intent.action, and
                    // only "CommunityOnReply" is handled.
                    val action = args.getString(IntentActions.EXTRA_ACTION)
                    args.getString(IntentActions.EXTRA_ACTION_DATA)
                    if (!TextUtils.isEmpty(action)) {
                        when (action) {
                            "CommunityOnReply" -> {
                                val fragment: CommunityMessagesTreeFragment = target as CommunityMessagesTreeFragment
                                val commentPosition = intent.getIntExtra(IntentActions.EXTRA_COMMENT_POSITION, -1)
                                val replyPosition = intent.getIntExtra(IntentActions.EXTRA_REPLY_POSITION, -1)
                                // A snackbar is shown only for a valid comment position, and
                                // replyPosition may stay -1 when no reply was targeted. For
                                // example, comment 3 with no reply extra gives
                                // InitialLoadAction(3, -1).
                                if (commentPosition >= 0) {
                                    fragment.showSnackbar(2132017457, InitialLoadAction(commentPosition, replyPosition), true)
                                }
                            }
                        }
                    }
                }
            }
            13 -> {
                val loader = target as BroadcastLoader
                val args = intent.extras
                val result: Outcome<*>
                // On success the loader builds its own result from the extras. Any other status
                // becomes a failed Outcome carrying the status code, an exception and a message.
                if (ResultStatus.fromBundle(args) == ResultStatus.SUCCESS) {
                    result = loader.buildResult(args)
                } else {
                    val errorCode = args!!.getInt(ResultStatus.STATUS_CODE_KEY)
                    // Loaders that post the user's content (pendingDelivery) get a readable message
                    // from getErrorMessage; the others keep the raw MESSAGE_KEY string.
                    val errorMessage = if (loader.pendingDelivery) {
                        CommonUtils.getErrorMessage(loader.context, args).toString()
                    } else {
                        args.getString(ResultStatus.MESSAGE_KEY)
                    }
                    // As in the reactions branch, the sent exception is preferred. Otherwise a
                    // CommandExecutionException is built with the custom error code, or
                    // Int.MIN_VALUE when that code is absent.
                    var error = CommonUtils.getSerializableCompat(args, ResultStatus.EXCEPTION_KEY) as Exception?
                    if (error == null) {
                        error = CommandExecutionException(errorMessage).apply {
                            this.errorCode = args.getInt(ResultStatus.CUSTOM_ERROR_CODE_KEY, Int.MIN_VALUE)
                        }
                    }
                    result = Outcome<Any?>(errorCode, error, errorMessage)
                }
                // A reset loader discards the result. A stopped loader still caches it in
                // lastResult, and it is delivered only while started.
                if (!loader.isReset()) {
                    loader.lastResult = result
                    if (loader.isStarted()) {
                        loader.deliverResult(result)
                    }
                }
            }
            14 -> (target as BaseHolder).reset()
            15 -> if ("RegistryBuilderFeedUrlLoader.REFRESH" == intent.action) {
                val loader: RegistryBuilderFeedLoader = target as RegistryBuilderFeedLoader
                loader.onContentChanged()
            }
            16 -> {
                val action = intent.action
                val manager: ConsentManager = target as ConsentManager
                // The action name selects the consent group. A null, empty or unknown action uses
                // group 0.
                val groupId = if (!action.isNullOrEmpty()) ConsentManager.GROUP_IDS_BY_NAME[action] ?: 0 else 0

                val consentStatusBefore = manager.getConsentStatus(groupId)
                val currentStatusInt = intent.getIntExtra("OTT_EVENT_STATUS", -1)
                // The extra is mapped to a tri-state: 0 gives false, 1 gives true, and a missing
                // extra (-1) or any other value gives null.
                val currentStatus: Boolean? = when (currentStatusInt) {
                    0 -> false
                    1 -> true
                    else -> null
                }

                // The comparison is between nullable values, so a change from null to false also
                // counts. For example, a stored true with an extra of 0 gives false, which is a
                // change.
                val anyChange: Boolean = consentStatusBefore != currentStatus
                val returningListener = manager.manager
                if (anyChange) {
                    // Create new client instance
                    val oneTrustClient = OTPublishersHeadlessSDK(returningListener.context)
                    // On a change, a new headless client replaces the manager's old one and gets
                    // the manager's event listener.
                    manager.oneTrustClient = oneTrustClient
                    oneTrustClient.addEventListener(manager.eventListener)
                }
                // Observers of this group are notified with the group id and new status whether or
                // not the status changed. Nothing happens when the group has no observers.
                val returningListeners = returningListener.listenersByType[groupId]
                returningListeners?.notifyObservers(returningListener.secondaryExecutor,
                    Pair(groupId, currentStatus))
            }
            17 -> {
                val args = intent.extras
                val bundle = args
                if ("com.zennezo.consent.inappconsent.GET_CONSENT_STATE" == intent.action
                    && bundle != null) {
                    // The account is read only when the key is present, and without an account
                    // this broadcast changes nothing.
                    val account: Account? = if (bundle.containsKey(IntentActions.EXTRA_ACCOUNT)) {
                        BundleUtils.getParcelable(bundle, IntentActions.EXTRA_ACCOUNT, Account::class.java)
                    } else null

                    val result: Boolean?
                    if (bundle.containsKey("GetConsentStatusCommand.RESULT")) {
                        // The default false is never used, because the key was checked just above.
                        val r = bundle.getBoolean("GetConsentStatusCommand.RESULT", false)
                        result = r
                    } else result = null

                    account?.let { a ->
                        val returningListener = target as ConsentLifecycleCallbacks
                        // With a result, the account's pending check is set to 2 and the consent
                        // state is saved. Without a result it is set to 0 and nothing is saved.
                        if (result != null) {
                            returningListener.pendingChecks.put(a, 2)
                            ConsentStore.instance.updateConsentState(context, a, result, false)
                        } else {
                            returningListener.pendingChecks.put(a, 0)
                        }
                    }
                }
            }
            18 -> {
                val action = intent.action
                if (IntentActions.ACTION_DEEP_LINK_CLOSE == action) {
                    // The target is unwrapped to reach the deep-linking activity, which is
                    // finished only on the close action.
                    val activity: WTEDeepLinkingActivity = (target as b_2).b as WTEDeepLinkingActivity
                    activity.finish()
                }
            }
            else -> {
                // Any kind outside 0 to 18 lands here, and the target is then treated as a
                // NetworkMonitor.
                val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

                // Network type code derived from the active connection
                val initialNetworkStatus: Int = run {
                    // The run block gives a single status code. The outcome is 0 when there is no
                    // connectivity service, the lookup throws SecurityException, or NR is seen
                    // below Android Q. It is 1 when no network is connected.
                    if (connectivityManager == null) return@run 0

                    val activeNetworkInfo: NetworkInfo? = try {
                        connectivityManager.activeNetworkInfo
                    } catch (ignored: SecurityException) {
                        return@run 0
                    }

                    if (activeNetworkInfo == null || !activeNetworkInfo.isConnected) {
                        return@run 1
                    }

                    // The connection type picks the code: Wi-Fi 2, WiMAX 5, Ethernet 7, and any
                    // other type 8. Mobile types are split further by subtype.
                    return@run when (activeNetworkInfo.type) {
                        ConnectivityManager.TYPE_WIFI -> 2
                        ConnectivityManager.TYPE_MOBILE,
                        ConnectivityManager.TYPE_MOBILE_DUN,
                        ConnectivityManager.TYPE_MOBILE_HIPRI -> when (activeNetworkInfo.subtype) {
                            // For example, an EDGE link gives 3, HSPA gives 4 and LTE gives 5.
                            // IWLAN shares Wi-Fi's 2, and an unlisted mobile subtype gives 6.
                            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE -> 3
                            TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_EVDO_0,
                            TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_HSDPA,
                            TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_IDEN,
                            TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP,
                            TelephonyManager.NETWORK_TYPE_TD_SCDMA -> 4
                            TelephonyManager.NETWORK_TYPE_LTE -> 5
                            TelephonyManager.NETWORK_TYPE_IWLAN -> 2
                            TelephonyManager.NETWORK_TYPE_NR -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) 9 else 0
                            else -> 6
                        }
                        ConnectivityManager.TYPE_WIMAX -> 5
                        ConnectivityManager.TYPE_ETHERNET -> 7
                        else -> 8
                    }
                }

                val networkMonitor = target as NetworkMonitor
                // Only a code of 5 on Android S or later takes the telephony-callback path. Every
                // other case passes the computed code straight to updateState.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    && initialNetworkStatus == 5) {
                    try {
                        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                        val csc = TelephonyStateCallback(networkMonitor)
                        telephonyManager.registerTelephonyCallback(context.mainExecutor, csc)
                        // The callback is registered on the main executor and then unregistered
                        // right away, with the monitor wrapped in TelephonyStateCallback.
                        telephonyManager.unregisterTelephonyCallback(csc)
                    } catch (ignored: RuntimeException) {
                        // If registration throws, the monitor still gets code 5 so its state is
                        // updated.
                        NetworkMonitor.updateState(5, networkMonitor)
                    }
                } else {
                    NetworkMonitor.updateState(initialNetworkStatus, networkMonitor)
                }
            }
        }
    }

    companion object {
        /**
         * 0 is the kind whose branch handles the breastfeeding timer toggle actions.
         */
        const val DEFAULT_KIND: Int = 0
    }
}
