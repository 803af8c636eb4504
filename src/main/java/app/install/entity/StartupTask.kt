/*
 * Runs one startup or sign-out chore, picked by an integer id, on whatever thread calls the
 * Runnable. Task 0 asks the install referrer service while a preference key is unset. Task 1 syncs
 * app locales and enables the appcompat locales holder, then sets a flag on TokenCacheHolder.
 * Tasks 2, 3, 9 and 10 call into messaging, consent, tracking and alarm code, and tasks 4 to 8 and
 * 11 to 14 each clear one preference file. Task 15 hands id 16 to a new executor, where it falls
 * into the DeferredInstaller branch.
 */
package app.install.entity

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.RemoteException
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.google.firebase.messaging.FirebaseMessaging
import app.installer.DeferredInstaller
import app.notification.RemoveAlarmsCommand
import app.tracking4.TrackingManager
import app.preferences.PreferencesAccess
import app.util.TokenCacheHolder
import app.util.ContextHolder
import app.util.LocaleHolder
import app.util.LocaleListHolder
import app.util.LocaleHelper
import app.util.LanguageTagsCompat
import consent.webview.BootstrapHelper
import com.zennezo.utils.CommonUtils
import j.q_2
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Each run performs exactly one branch of the when below; ids with no case of their own, such as
 * 16 or -1, go to the else branch.
 */
class StartupTask(val context: Context, val taskId: Int) : Runnable {
    override fun run() {
        when (taskId) {
            0 -> {
                // The whole referrer query is skipped once installed_before holds any string, so
                // it repeats on every start until that key is written.
                if (PreferencesAccess.getPreferences(context).getString("installed_before", null) == null) {
                    val referrerReceiver = AutoAdvanceController()
                    val installReferrerClient = InstallReferrerClient.newBuilder(context).build()
                    installReferrerClient.startConnection(object : InstallReferrerStateListener {
                        override fun onInstallReferrerSetupFinished(responseCode: Int) {
                            try {
                                when (responseCode) {
                                    InstallReferrerClient.InstallReferrerResponse.OK -> referrerReceiver.onInstallReferrer(
                                        context,
                                        installReferrerClient.installReferrer.installReferrer,
                                    )
                                    // No store to ask: no referrer will ever come, so none is recorded.
                                    InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED ->
                                        referrerReceiver.onInstallReferrer(context, null)
                                    // Other codes leave the key unset, so the next start asks again.
                                    else -> {}
                                }
                            } catch (e: RemoteException) {
                                // The service went away while answering: asked again next start.
                            } finally {
                                // Closing in finally releases the binding after every answered
                                // setup, including the RemoteException path, so one connection
                                // serves one query.
                                installReferrerClient.endConnection()
                            }
                        }

                        // A dropped connection is ignored: nothing is retried in this run, and
                        // with the key still unset the check repeats the next time task 0 runs.
                        override fun onInstallReferrerServiceDisconnected() {
                        }
                    })
                }
                return
            }
            1 -> {
                // Applies the stored app locales once, before enabling the locales holder service.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    val componentName = ComponentName(context, "androidx.appcompat.app.AppLocalesMetadataHolderService")
                    if (context.packageManager.getComponentEnabledSetting(componentName) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                        val holder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            // Takes the context of the first entry in activeInstances whose
                            // reference still yields a ContextHolder, and falls back to EMPTY if
                            // none is found or the locale service is missing.
                            TokenCacheHolder.activeInstances.firstNotNullOfOrNull { (it.get() as ContextHolder?)?.context }
                                ?.getSystemService("locale")
                                ?.let { LocaleHolder(LocaleListHolder(q_2.a(it))) }
                                ?: LocaleHolder.EMPTY
                        } else {
                            TokenCacheHolder.requestedLocales ?: LocaleHolder.EMPTY
                        }
                        // Only when no app locales are stored is the default tag from LocaleHelper
                        // passed to q_2.b with the locale service.
                        if (holder.localeList.locales.isEmpty()) {
                            val languageTag = LocaleHelper.getDefaultLocale(context)
                            context.getSystemService("locale")?.let { q_2.b(it, LanguageTagsCompat.forLanguageTags(languageTag)) }
                        }
                        // DONT_KILL_APP changes the component state without stopping the running
                        // process.
                        context.packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
                    }
                }
                // Set on every path of task 1, including API levels below TIRAMISU and runs where
                // the component was already enabled.
                TokenCacheHolder.localeSyncChecked = true
                return
            }
            2 -> {
                // The Task returned by deleteToken is not awaited, so this branch returns before
                // the token is gone.
                if (CommonUtils.isGooglePlayServicesAvailable2(context)) {
                    FirebaseMessaging.getInstance().deleteToken()
                }
                return
            }
            3 -> {
                // Creates the consent state, which starts the consent SDK.
                BootstrapHelper.getInstance(context)
                return
            }
            4 -> {
                // clear plus apply empties every key of the file in memory at once and writes to
                // disk in the background; tasks 5 to 8 and 11 to 14 do the same for their own
                // named files.
                val editor = PreferencesAccess.getPreferences(context).edit()
                editor.clear()
                editor.apply()
                return
            }
            5 -> {
                val editor = context.getSharedPreferences("feeding_sync", Context.MODE_PRIVATE).edit()
                editor.clear()
                editor.apply()
                return
            }
            6 -> {
                val editor = context.getSharedPreferences("breast_feeding_timer", Context.MODE_PRIVATE).edit()
                editor.clear()
                editor.apply()
                return
            }
            7 -> {
                val editor = context.getSharedPreferences("registry_builder", Context.MODE_PRIVATE).edit()
                editor.clear()
                editor.apply()
                return
            }
            8 -> {
                val editor = context.getSharedPreferences("journal_symptoms_stats", Context.MODE_PRIVATE).edit()
                editor.clear()
                editor.apply()
                return
            }
            9 -> {
                // Listeners are called in list order on this thread; the !! throws if the list is
                // null, ending the task before any logout.
                for (listener in TrackingManager.getInstance(context).listeners!!) {
                    listener.logout()
                }
                return
            }
            10 -> {
                RemoveAlarmsCommand().execute(context, null)
                return
            }
            11 -> {
                val editor = context.getSharedPreferences("product_carousel", Context.MODE_PRIVATE).edit()
                editor.clear()
                editor.apply()
                return
            }
            12 -> {
                val editor = context.getSharedPreferences("daily_deals", Context.MODE_PRIVATE).edit()
                editor.clear()
                editor.apply()
                return
            }
            13 -> {
                val editor = context.getSharedPreferences("wte_in_app_messaging", Context.MODE_PRIVATE).edit()
                editor.clear()
                editor.apply()
                return
            }
            14 -> {
                val editor = context.getSharedPreferences("wte_preg_recap_2", Context.MODE_PRIVATE).edit()
                editor.clear()
                editor.apply()
                return
            }
            15 -> {
                // With 0 core threads and an unbounded queue, execute queues the task and starts
                // one worker because none exist; the zero keep-alive lets that thread exit once
                // the queue is empty.
                ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, LinkedBlockingQueue()).execute(StartupTask(context, 16))
                return
            }
            else -> {
                // Reached by id 16 from task 15 and by any id outside 0 to 15.
                DeferredInstaller.install(context, androidx.media3.exoplayer.dash.offline.a_2(0), DeferredInstaller.DEFAULT_CALLBACK, false)
                return
            }
        }
    }
}
