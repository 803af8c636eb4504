/*
 * Bundles many unrelated zero-argument actions into one Function0. invoke switches on caseIndex
 * and casts receiver to the type that case expects, so a receiver of the wrong type fails with
 * ClassCastException. The secondary constructor fixes caseIndex at 20, which no branch names, so
 * those instances run the else branch and call the wrapped function for a certificate list. Case
 * 11 delegates to another DispatchLambda held as the receiver and casts what it returns.
 */
package app.cancel

import D9.n_2
import android.content.res.Configuration
import android.database.sqlite.SQLiteOpenHelper
import android.graphics.Rect
import android.widget.ImageView
import app.serial.N_2
import app.serial.f0_2
import app.serial.w_2
import com.valtator.render.mraid.Host
import com.amazon.aps.ads.activity.ApsInterstitialActivity
import com.lansano.otpublishers.headless.UI.fragment.H_2
import java.io.File
import java.security.cert.X509Certificate
import javax.net.ssl.SSLPeerUnverifiedException
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import kotlin.reflect.KType
import kotlin.time.AbstractLongTimeSource

class DispatchLambda(val receiver: Any?, val caseIndex: Int) : Lambda<Any?>(0), Function0<Any?> {

    constructor(function: Function0<*>) : this(function, 20)

    override fun invoke(): Any? {
        when (caseIndex) {
            0 -> {
                // e!! throws NullPointerException when the connection has no value there, and each
                // element of a() must be an X509Certificate or the map throws.
                val handshake = (this.receiver as n_2).e!!
                return handshake.a().map { certificate -> certificate as X509Certificate }
            }
            1 -> {
                // Returns an all-null array sized to the receiver array; three elements in gives
                // three nulls out.
                return arrayOfNulls<L1.c_2>((this.receiver as Array<k9.g_2>).size)
            }
            2 -> {
                val dataStore = this.receiver as T.F_2<*>
                val invoke: File = dataStore.a.invoke() as File
                val absolutePath = invoke.absolutePath
                // Only one active store is allowed per file path.
                synchronized(T.F_2.j) {
                    val set = T.F_2.i
                    if (set.contains(absolutePath)) {
                        throw IllegalStateException(("There are multiple DataStores active for the same file: " + invoke + ". You should either maintain your DataStore as a singleton or confirm that there is no two DataStore's active on the same file (by confirming that the scope is cancelled).").toString())
                    }
                    set.add(absolutePath)
                }
                return invoke
            }
            3 -> {
                val fileProvider = this.receiver as M1.b_2
                val invoke2 = fileProvider.invoke() as File
                // File.extension is the text after the last dot, so settings.preferences_pb passes
                // while settings.pb or a name with no dot throws.
                if (invoke2.extension == "preferences_pb") {
                    return invoke2
                }
                val message = ("File extension for file: " + invoke2 + " does not match required extension for Preferences file: preferences_pb").toString()
                throw IllegalStateException(message)
            }
            4 -> {
                // Builds the MRAID host state from the current view geometry.
                val adHost = this.receiver as Z1.F_2
                // This string also sets the last argument of orientationControl below.
                val placementType = if (adHost.f.k()) "interstitial" else "inline"

                val adView = adHost.v_3
                val displayMetrics = adView.resources.displayMetrics
                // Every size and offset below is a raw pixel value from the view or display,
                // passed through B1.a_2.H with the display metrics.
                val maxWidth = B1.a_2.H(displayMetrics, adView.rootView.width)
                val maxHeight = B1.a_2.H(displayMetrics, adView.rootView.height)
                val maxSize = f0_2(maxWidth, maxHeight)
                val positionMetrics = adView.resources.displayMetrics
                val position = N_2(
                    B1.a_2.H(positionMetrics, adView.width),
                    B1.a_2.H(positionMetrics, adView.height),
                    B1.a_2.H(positionMetrics, adView.left),
                    B1.a_2.H(positionMetrics, adView.top)
                )
                // Visible only when adView.b is set and getGlobalVisibleRect reports some part of
                // the view on screen; the filled Rect is discarded.
                val visible =
                    adView.b && adView.getGlobalVisibleRect(Rect())
                // Any orientation value other than landscape, including undefined, maps to
                // portrait.
                val orientationName =
                    if (adView.context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) "landscape" else "portrait"
                val orientation = b2.c_2(orientationName)
                val metrics = adView.resources.displayMetrics
                val screenSize =
                    f0_2(B1.a_2.H(metrics, metrics.widthPixels), B1.a_2.H(metrics, metrics.heightPixels))
                val orientationControl = w_2(maxWidth, maxHeight, placementType == "interstitial")
                // The same position object fills two argument slots, and the state starts as
                // loading.
                return Host(
                    orientation,
                    position,
                    visible,
                    placementType,
                    maxSize,
                    screenSize,
                    null,
                    null,
                    position,
                    "loading",
                    orientationControl,
                    mapOf("inlineVideo" to true),
                    "3.0"
                )
            }
            5 -> {
                val adSession = (this.receiver as a2.h_2).a()
                x5.a_2.w(adSession, "AdSession is null")
                // A session receives its event object only once: after this case stores it in
                // adSession.e.c, a further invocation for that session throws.
                if (adSession.e.c != null) {
                    throw IllegalStateException("AdEvents already exists for AdSession")
                }
                x5.a_2.R(adSession)
                val adEvents = o3.a_2(adSession)
                adSession.e.c = adEvents
                return adEvents
            }
            6 -> {
                return androidx.lifecycle.U.g(this.receiver as androidx.lifecycle.g0_2)
            }
            7 -> {
                return (this.receiver as com.lansano.otpublishers.headless.UI.fragment.l_2).b
            }
            8 -> {
                return (this.receiver as com.lansano.otpublishers.headless.UI.fragment.y_2).b
            }
            9 -> {
                return (this.receiver as H_2).b
            }
            10 -> {
                return this.receiver as f7.s_2
            }
            11 -> {
                return (this.receiver as DispatchLambda).invoke() as androidx.lifecycle.g0_2
            }
            12 -> {
                // The cast only checks the receiver type; the result is always 0L.
                this.receiver as AbstractLongTimeSource
                return 0L
            }
            13 -> {
                val kind = t9.c_2.e
                val typeParameters = arrayOf<t9.g_2>()
                val serializer = this.receiver as r9.d_2
                val descriptor = k5.b_2.t("kotlinx.serialization.Polymorphic", kind, typeParameters, B9.i_2(serializer, 17))
                return t9.b_2(descriptor, serializer.a)
            }
            14 -> {
                val kind = t9.c_2.f
                val typeParameters = arrayOf<t9.g_2>()
                val serializer = this.receiver as r9.f_2
                return k5.b_2.t("com.valtator.render.mraid.Command", kind, typeParameters, r9.e_2(serializer, 1))
            }
            15 -> {
                // Reads the classifier of the first KType in the list, so an empty list throws
                // IndexOutOfBoundsException.
                return ((this.receiver as ArrayList<*>).get(0) as KType).classifier
            }
            16 -> {
                return (this.receiver as W7.s_2).b()
            }
            17 -> {
                val descriptor = this.receiver as t9.h_2
                return v9.d0_2.e(descriptor, descriptor.k)
            }
            18 -> {
                val activity: ApsInterstitialActivity = this.receiver as ApsInterstitialActivity
                val closeButton: ImageView = ImageView(activity)
                closeButton.setImageDrawable(com.bumptech.glide.c_2.s(activity, 2131231724))
                return closeButton
            }
            19 -> {
                val configuration = this.receiver as x1.h_2
                // The file goes into noBackupFilesDir only when a name is present and flag d is
                // set; otherwise b is passed unchanged, possibly null.
                val sqlDelightDatabase: SQLiteOpenHelper = if ((configuration.b != null && configuration.d)) {
                    val noBackupFile = File(configuration.a.noBackupFilesDir, configuration.b!!)
                    val supportSQLiteOpenHelper =
                        x1.g_2(configuration.a,
                            noBackupFile.absolutePath,
                            p6.e_2(6),
                            configuration.c,
                            configuration.e)
                    supportSQLiteOpenHelper
                } else {
                    val supportSQLiteOpenHelper =
                        x1.g_2(configuration.a,
                            configuration.b,
                            p6.e_2(6),
                            configuration.c,
                            configuration.e)
                    supportSQLiteOpenHelper
                }
                val helper = sqlDelightDatabase
                // Write-ahead logging comes from flag g whichever helper was built.
                helper.setWriteAheadLoggingEnabled(configuration.g)
                return helper
            }
            else -> {
                // Reached for caseIndex 20 and every other unlisted value; only
                // SSLPeerUnverifiedException becomes an empty list, and other exceptions from the
                // wrapped function propagate.
                val certificates =
                    try {
                        (this.receiver as Function0<*>).invoke() as List<*>
                    } catch (e: SSLPeerUnverifiedException) {
                        emptyList<X509Certificate>()
                    }
                return certificates
            }
        }
    }
}
