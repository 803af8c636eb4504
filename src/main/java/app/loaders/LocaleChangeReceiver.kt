/*
 * One receiver class serves three unrelated jobs, chosen by the constructor and kept in mode. Mode
 * 0 reloads a ResolvingLoader when the device country changes. Mode 1 collects an uploaded image's
 * URI and URL into a caller's map and then releases a latch. Mode 2 copies the logged-in profile's
 * stored consent answer into a hard-stop flag. The target and country fields hold different types
 * in each mode, so onReceive casts them by mode.
 */
package app.loaders

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import app.account.AccountUtil
import app.community.ImageUploadCommand
import androidx.core.os.BundleCompat
import app.consent4.ConsentStore
import com.zennezo.WTEApplication
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.HardStopConsentLauncher
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.withLock

/**
 * A [BroadcastReceiver] for listening of the [Locale] change events.
 *
 */
internal class LocaleChangeReceiver : BroadcastReceiver {
    /**
     * Object that is notified: a [ResolvingLoader], a [CountDownLatch] or the application.
     */
    private val target: Any
    /**
     * Holds the last seen country in mode 0, the result map in mode 1 and the consent store in
     * mode 2.
     */
    private var country: Any?
    private val mode: Int

    /**
     * Constructor.
     *
     * @param loader the [ResolvingLoader] to which [LocaleChangeReceiver]
     * control will be delegated.
     * @param context the Context in which it is running.
     */
    internal constructor(loader: ResolvingLoader, context: Context) {
        this.mode = 0
        target = loader
        country = CommonUtils.getLocale(context).country
    }

    /**
     * Constructor.
     */
    internal constructor(info: MutableMap<Uri?, String?>, latch: CountDownLatch) {
        this.mode = 1
        country = info
        target = latch
    }

    /**
     * Constructor.
     */
    internal constructor(app: WTEApplication) {
        this.mode = 2
        target = app
        country = ConsentStore.instance
    }

    override fun onReceive(context: Context, intent: Intent) {
        when (this.mode) {
            0 -> {
                var refresh = false
                // Any other action leaves refresh false, so the loader only reloads when a locale
                // change brings a different country code.
                if (Intent.ACTION_LOCALE_CHANGED == intent.action) {
                    val newCountry = CommonUtils.getCountryCode(context)
                    if (newCountry != country) {
                        country = newCountry
                        refresh = true
                    }
                }
                if (refresh) {
                    (target as ResolvingLoader).onContentChanged()
                }
            }

            1 -> {
                val latch = target as CountDownLatch
                // The countDown in finally releases the waiting thread even when the intent has no
                // extras and the !! throws; that entry is then just not recorded.
                try {
                    val extras = intent.extras!!
                    val uri = BundleCompat.getParcelable(extras, ImageUploadCommand.URI_KEY, Uri::class.java)
                    val url = extras.getString(ImageUploadCommand.URL_KEY)
                    // An entry is added only when both the URI and a non-empty URL are present.
                    if (uri != null && !TextUtils.isEmpty(url)) {
                        (country as MutableMap<Uri?, String?>)[uri] = url
                    }
                } finally {
                    latch.countDown()
                }
            }

            2 -> {
                val app = target as WTEApplication
                val profile = AccountUtil.getProfile(app)
                if (profile.hasAccount()) {
                    // Hard stop applies only when the stored consent is explicitly declined.
                    var stop = false
                    (country as ConsentStore)
                    // The consent value is read under the consent store lock: "true" leaves stop
                    // false, "false" sets it, and any other stored value also leaves it false.
                    ConsentStore.lock.withLock {
                        val account = profile.account
                        if (account != null) {
                            val profile = AccountUtil.getAccountInfo(app, account)
                            val stored = profile.getString("ucs_cs", "")!!
                            if ("true" == stored) {
                                stop = false
                            } else if ("false" == stored) {
                                stop = true
                            }
                        }
                    }

                    // Writes "1" or "0" under the hard-stop lock, and checks again that the
                    // profile still has an account before storing.
                    HardStopConsentLauncher.hardStopLock.withLock {
                        if (profile.hasAccount()) {
                            val flag = if (stop) "1" else "0"
                            // Store.
                            profile.setUserValue("uhs_m", flag)
                        }
                    }
                }
            }
        }
    }
}
