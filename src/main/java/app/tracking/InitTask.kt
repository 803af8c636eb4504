package app.tracking

import androidx.lifecycle.L_2
import app.install.entity.AppLogger
import android.webkit.CookieManager
import com.amazon.device.ads.DtbDeviceRegistration
import com.appsflyer.internal.AFj1lSDK
import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorker
import com.vungle.ads.e_2
import com.zennezo.ui.fragment.CommunityFragment

/**
 * Runs one action picked by type. Any type other than 0 to 5, negatives included, falls through to
 * clearing every WebView cookie.
 */
class InitTask(val type: Int) : Runnable {
    override fun run() {
        when (type) {
            0 -> {
                try {
                    // trackerState becomes 3 only if this registration returns. A
                    // NoClassDefFoundError when the lifecycle class is absent sets it to 1 and
                    // logs instead of crashing.
                    L_2.h.f.a(ActivityPayloadWriter())

                    ActivityPayloadWriter.trackerState = 3
                } catch (e: NoClassDefFoundError) {
                    ActivityPayloadWriter.trackerState = 1

                    AppLogger.warn(
                        "c",
                        "Class 'ProcessLifecycleOwner' not found. The tracker can't track lifecycle events."
                    )
                }
            }

            1 -> DtbDeviceRegistration.a()
            2 -> AFj1lSDK.c()
            3 -> AlarmManagerSchedulerBroadcastReceiver.a()
            4 -> CrashlyticsWorker.c()
            5 -> e_2.b()
            else -> {
                val tag = CommunityFragment.TAG
                // A null callback means no completion notice is delivered.
                CookieManager.getInstance().removeAllCookies(null)
            }
        }
    }
}
