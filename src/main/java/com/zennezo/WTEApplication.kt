/*
 * Sets up each process of the app on start: it works out whether this is the package's main
 * process, gives WebView a per-process data directory and installs a crash handler that is handed
 * the previous one. Only the main process then builds the account store and consent manager, ties
 * crash reporting and performance monitoring to consent category 3, records app versions in
 * preferences, registers activity callbacks, creates two notification channels and applies the
 * saved night mode. A timing mark follows each step, and the marks are logged as per-step
 * durations at the end of onCreate. The three lateinit fields are assigned only on the
 * main-process path.
 */
package com.zennezo

import app.account.AccountHelper
import app.account.AccountStore
import app.account.AuthDefaults
import alarm.ExactAlarmStateReceiver
import android.app.ActivityManager
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.WebView
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.build.FeatureFlags
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.lansano.otpublishers.headless.Internal.Network.f_2
import com.lansano.otpublishers.headless.UI.fragment.u_2
import com.zennezo.tracking.ActivityLifecycleTrackingCallbacks
import com.zennezo.utils.ActivityLifecycleTracker
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.DefaultUrlConfig
import com.zennezo.utils.HardStopConsentLauncher
import app.consent3.ConsentManager
import app.consent.ConsentStateFactory
import app.consent4.ConsentLifecycleCallbacks
import app.consent4.ConsentStore
import app.loaders.LocaleChangeReceiver
import app.log.CrashLog
import monitoring.AccountStateListener
import monitoring.CrashExceptionHandler
import monitoring.CrashReportingState
import monitoring.PerformanceMonitoring
import app.notification.NotificationHelper
import app.preferences.PreferencesAccess
import app.tracking4.ActivityTrackingCallbacks
import app.tracking4.TrackingManager
import java.util.Objects

open class WTEApplication : Application() {
    /**
     * Assigned only in the main process; reading it in any other process throws
     * UninitializedPropertyAccessException.
     */
    lateinit var accountStore: AccountStore

    @JvmField
    var isMainProcess = false

    /**
     * Main process only, like accountStore; the crash reporting and performance monitoring steps
     * both register consent listeners on it.
     */
    lateinit var consentManager: ConsentManager

    /**
     * Main process only; created with the consent manager and updated through its category 3
     * listener.
     */
    lateinit var performanceMonitoring: PerformanceMonitoring

    final override fun onCreate() {
        super.onCreate()
        // relative image links resolve against the images host string
        DefaultUrlConfig.init(this)
        // A SecurityException here leaves the name null, which the next line counts as the main
        // process.
        val processName: String? = try {
            readProcessName(this)
        } catch (e: SecurityException) {
            // initializes the logging configuration
            CrashLog.NONE
            Log.e("WTEApplication", "While reading process name", e)
            null
        }
        // The main process runs under the package name itself; any other name, such as one with a
        // ":suffix", is a secondary process.
        val mainProcess = if (processName == null) true else packageName == processName
        isMainProcess = mainProcess
        // Objects.hash of one value is 31 plus its hashCode, so a secondary process gets a tag
        // such as "other" followed by that number, which differs between differently named
        // processes.
        val processTag = if (mainProcess) "main" else "other" + Objects.hash(readProcessName(this))

        // Startup step timings, dumped to the log at the end of onCreate
        val timings = f_2(11, false)
        timings.b = processTag
        // The dump below treats c as the list of marks and d as the label at the same index, with
        // index 0 as the starting mark.
        val existingMarks = timings.c as ArrayList<*>?
        if (existingMarks == null) {
            timings.c = ArrayList<Any?>()
            timings.d = ArrayList<Any?>()
        } else {
            existingMarks.clear()
            (timings.d as ArrayList<*>).clear()
        }
        timings.L(null)

        // The suffix must be set before any WebView is created in this process, and it keeps
        // processes from sharing one WebView data directory.
        WebView.setDataDirectorySuffix(processTag)
        timings.L("Set WebView directory suffix")

        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        // Installed in every process, ahead of the main-process work, so failures during the rest
        // of startup already reach it.
        Thread.setDefaultUncaughtExceptionHandler(CrashExceptionHandler(this, defaultHandler))
        timings.L("Exception handler")

        // Everything in this block runs only in the main process; the others go straight to the
        // timing dump.
        if (isMainProcess) {
            accountStore = AccountHelper.getInstance(this)
            timings.L("Account manager init")

            consentManager = ConsentStateFactory.create(this).callbacks
            timings.L("Consent manager")

            // ensures the provider is initialized
            ConsentStore.instance
            // The store instance is touched first so it exists before the callbacks it backs are
            // registered.
            registerActivityLifecycleCallbacks(ConsentLifecycleCallbacks(this))
            timings.L("In-App Consent Status Provider")

            // ensures the hard stop manager is initialized
            HardStopConsentLauncher.hardStopLock
            registerActivityLifecycleCallbacks(ActivityLifecycleTracker())
            val consentStateReceiver = LocaleChangeReceiver(this)
            // Registered through LocalBroadcastManager, so only broadcasts sent locally in this
            // process with exactly this action reach the receiver.
            LocalBroadcastManager.getInstance(this).registerReceiver(
                consentStateReceiver,
                IntentFilter("com.zennezo.consent.IN_APP_CONSENT_STATE_CHANGED")
            )
            timings.L("HardStop manager")

            val manager = consentManager
            val crashReporting = CrashReportingState()
            // A null consent counts as false, so Crashlytics collection is off until category 3 is
            // granted.
            val crashConsent = manager.store.getConsent(3) == true
            // Crashlytics is called only when the state's flag and the consent differ, and the
            // flag is kept in step with the new value.
            if (crashReporting.enabled != crashConsent) {
                crashReporting.enabled = crashConsent
                FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(crashConsent)
            }
            // Registering for category 3 hands later consent changes to the same state object.
            manager.addListener(3, crashReporting)
            timings.L("Crash reporting init")

            val monitoringManager = consentManager
            val monitoring = PerformanceMonitoring(this, monitoringManager)
            performanceMonitoring = monitoring
            // The monitor starts with the current category 3 consent and enabled false, then
            // update() works from those two values.
            monitoring.consent = monitoringManager.store.getConsent(3)
            monitoring.enabled = false
            monitoring.update()
            monitoringManager.addListener(3, monitoring)
            // onCreate runs on the main thread, so this posted task runs only after onCreate has
            // returned.
            Handler(Looper.getMainLooper()).post(u_2(monitoring, 20))
            timings.L("Performance monitoring init")

            // Remember the previous and the current app version
            val preferences = PreferencesAccess.getPreferences(this)
            val editor = preferences.edit()
            val versionCode = CommonUtils.getAppVersionCode(this)
            var changed = false
            // -1 marks a missing key. A first install with version 50 stores 50 as both the old
            // and the current version.
            if (preferences.getInt("ver_old_version", -1) == -1) {
                editor.putInt("ver_old_version", versionCode)
                changed = true
            }
            var currentVersion = preferences.getInt("ver_current_version", -1)
            if (currentVersion == -1) {
                editor.putInt("ver_current_version", versionCode)
                changed = true
                currentVersion = versionCode
            }
            // On an upgrade from 50 to 51 the stored current 50 moves to the old key and 51
            // becomes current; a launch on the same version writes nothing.
            if (currentVersion != versionCode) {
                editor.putInt("ver_old_version", currentVersion)
                editor.putInt("ver_current_version", versionCode)
                changed = true
            }
            // Apply is skipped when nothing changed, so ordinary launches cause no preference
            // write.
            if (changed) {
                editor.apply()
            }
            timings.L("Update versions state")

            TrackingManager.getInstance(this)
            registerActivityLifecycleCallbacks(ActivityTrackingCallbacks())
            // TrackingManager2's trackers follow the screens too; the first screen makes it on the
            // main thread, as its getInstance requires, before a sync reads it.
            registerActivityLifecycleCallbacks(ActivityLifecycleTrackingCallbacks())
            timings.L("Tracking manager")

            // ensures the token storage is initialized
            AuthDefaults.defaultDispatcher
            timings.L("Token storage")

            // ensures the notification channels holder is initialized
            NotificationHelper.registry
            val notificationManager = NotificationManagerCompat.from(this)
            val channels = ArrayList<NotificationChannel>()

            val generalName = getString(2132018777)
            val generalDescription = getString(2132018776)
            // An existing channel's importance, vibration and lights are copied, so the channel
            // built below carries the values it already has.
            val existingGeneral = notificationManager.getNotificationChannel("ch_0")
            val generalImportance: Int
            val generalVibrate: Boolean
            val generalLights: Boolean
            if (existingGeneral != null) {
                generalImportance = existingGeneral.importance
                generalVibrate = existingGeneral.shouldVibrate()
                generalLights = existingGeneral.shouldShowLights()
            } else {
                // With no channel yet, a missing "pwknot_status" gives default importance with
                // vibration and lights. Any stored value gives low importance, with vibration and
                // lights only when it is 6; a status of 2, for example, gives neither.
                val status = PreferencesAccess.getPreferences(this).getInt("pwknot_status", -1)
                if (status == -1) {
                    generalLights = true
                    generalVibrate = true
                    generalImportance = NotificationManager.IMPORTANCE_DEFAULT
                } else {
                    generalLights = status == 6
                    generalImportance = NotificationManager.IMPORTANCE_LOW
                    generalVibrate = generalLights
                }
            }
            val generalChannel = NotificationChannel("ch_0", generalName, generalImportance)
            generalChannel.description = generalDescription
            generalChannel.enableVibration(generalVibrate)
            generalChannel.enableLights(generalLights)
            generalChannel.lightColor = ContextCompat.getColor(this, 2131099833)
            channels.add(generalChannel)

            val secondName = getString(2132018775)
            val secondDescription = getString(2132018774)
            val existingSecond = notificationManager.getNotificationChannel("ch_1")
            // The second channel falls back to default importance with vibration and lights when
            // it does not exist yet.
            var secondImportance = NotificationManager.IMPORTANCE_DEFAULT
            val secondVibrate: Boolean
            val secondLights: Boolean
            if (existingSecond != null) {
                secondImportance = existingSecond.importance
                secondVibrate = existingSecond.shouldVibrate()
                secondLights = existingSecond.shouldShowLights()
            } else {
                secondLights = true
                secondVibrate = true
            }
            val secondChannel = NotificationChannel("ch_1", secondName, secondImportance)
            secondChannel.description = secondDescription
            secondChannel.enableVibration(secondVibrate)
            secondChannel.enableLights(secondLights)
            secondChannel.lightColor = ContextCompat.getColor(this, 2131099855)
            channels.add(secondChannel)

            // Both channels are created in one call, built from the values computed above.
            notificationManager.createNotificationChannels(channels)
            timings.L("Notification channels")

            val accountStateListener = AccountStateListener()
            // Assigned at the start of this block, so accountStore is initialized here.
            accountStore.registerListener(accountStateListener)
            timings.L("Account state listener")

            if (FeatureFlags.exactAlarmsAvailable) {
                // constructed for its side effects only
                ExactAlarmStateReceiver(4)
                timings.L("Exact Alarm state receiver")
            }

            // A missing "system_appearance" key gives -1, which is
            // AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM.
            AppCompatDelegate.setDefaultNightMode(
                PreferencesAccess.getPreferences(applicationContext).getInt("system_appearance", -1)
            )
            timings.L("Force theme")
        }

        // Runs in every process; a secondary process only has marks for the WebView suffix and
        // exception handler steps.
        val timingTag = timings.b as String
        Log.d("WTEApplication", "$timingTag: begin")
        val marks = timings.c as ArrayList<*>
        val first = marks[0] as Long
        var now = first
        // Each line shows the gap since the previous mark. Marks at 100, 130 and 180 ms log 30 ms
        // and 50 ms, then "end, 80 ms".
        for (i in 1 until marks.size) {
            now = marks[i] as Long
            val label = (timings.d as ArrayList<*>)[i] as String?
            val previous = marks[i - 1] as Long
            Log.d("WTEApplication", timingTag + ":      " + (now - previous) + " ms, " + label)
        }
        Log.d("WTEApplication", timingTag + ": end, " + (now - first) + " ms")
    }

    companion object {
        /** True while one of this app's activities is started. */
        @JvmField
        var sStrictMode = false

        /** True while one of this app's activities is resumed. */
        @JvmField
        var sLoggingEnabled = false

        /** Returns the name of the process this application runs in, or null if it can't be found. */
        @JvmStatic
        fun readProcessName(application: WTEApplication): String? {
            // "activity" is the ACTIVITY_SERVICE name; a missing manager, a null process list or
            // no entry with this pid each give null.
            val activityManager = application.getSystemService("activity") as ActivityManager?
            if (activityManager != null) {
                val processes = activityManager.runningAppProcesses
                if (processes != null) {
                    val myPid = android.os.Process.myPid()
                    for (info in processes) {
                        if (info != null && info.pid == myPid) {
                            return info.processName
                        }
                    }
                }
            }
            return null
        }
    }
}
