/*
 * One class whose four generic fields take different meanings depending on which constructor built
 * it, and every method casts those fields to the types of that role. In the connectivity role it
 * holds a main-thread handler, weakly held listeners and a lock, and it registers a broadcast
 * receiver; updateState changes the state and then notifies the listeners. In the parsing role it
 * turns error codes from a response into a state number and a message. Other roles format US
 * currency amounts or just hold a name, a type, a list and data.
 */
package app.network2

import android.content.Context
import android.content.IntentFilter
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.JsonReader
import androidx.media3.exoplayer.upstream.c_2
import app.community.FieldParser
import app.sync2.ProviderUtils
import app.log.CrashLog
import app.breastfeeding.BreastfeedingActionReceiver
import com.zennezo.R
import java.io.IOException
import java.lang.ref.WeakReference
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.NumberFormat
import java.util.ArrayList
import java.util.Collections
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

open class NetworkMonitor : FieldParser {

    @JvmField
    var primary: Any? = null

    @JvmField
    var secondary: Any? = null

    @JvmField
    var tertiary: Any? = null

    @JvmField
    var state = 0

    /**
     * Kind 4 keeps the context for parseField. Every other kind sets up the connectivity role,
     * with tertiary as the lock that getState and updateState synchronise on.
     */
    constructor(context: Context, kind: Int) {
        when (kind) {
            4 -> {
                state = Int.MIN_VALUE
                primary = context
            }

            else -> {
                primary = Handler(Looper.getMainLooper())
                secondary = CopyOnWriteArrayList<WeakReference<c_2>>()
                tertiary = Any()
                state = 0
                val filter = IntentFilter()
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
                context.registerReceiver(BreastfeedingActionReceiver(this, 19), filter)
            }
        }
    }

    constructor(kind: Int, name: String?, type: Int, list: ArrayList<*>?, data: ByteArray?) {
        primary = name
        state = type
        // A null list becomes the shared empty list, and any other list is wrapped read-only, so
        // secondary is never null in this role.
        secondary = if (list == null) Collections.EMPTY_LIST else Collections.unmodifiableList(list)
        tertiary = data
    }

    /**
     * Kind 3 builds two US currency formatters, one with cents and one without. state holds the
     * full formatter's fraction-digit count and tertiary holds its rounding mode; formatNumber
     * reads both.
     */
    constructor(kind: Int) {
        when (kind) {
            3 -> {
                val locale = Locale.US
                val currencyInstance = NumberFormat.getCurrencyInstance(locale)
                primary = currencyInstance
                val wholeCurrencyInstance = NumberFormat.getCurrencyInstance(locale)
                wholeCurrencyInstance.maximumFractionDigits = 0
                wholeCurrencyInstance.minimumFractionDigits = 0
                secondary = wholeCurrencyInstance
                state = currencyInstance.maximumFractionDigits
                tertiary = currencyInstance.roundingMode
            }

            else -> {
            }
        }
    }

    constructor()

    /** @return capabilities associated with current state.  */
    open val capabilityFlags: Int
        get() {
            // State 2 maps to flag 2048, state 3 maps to 512, and every other state maps to 0.
            return when (state) {
                STATE_SUSPENDED -> 2048
                STATE_EVENT_FEED -> 512
                else -> 0
            }
        }

    open fun getState(): Int {
        synchronized(tertiary!!) {
            return state
        }
    }

    open fun getErrorMessage(context: Context, error: String): String? {
        // Each of the three known codes sets its own state (11, 10 or 9) and returns the same
        // server-error text. Any other code returns null and leaves the state unchanged.
        when (error) {
            "TokenVerificationFailed" -> {
                state = 11
                return context.getString(R.string.fatal_err_msg_server_error)
            }

            "UserVerificationRequired" -> {
                state = 10
                return context.getString(R.string.fatal_err_msg_server_error)
            }

            "UserIsNotFound" -> {
                state = 9
                return context.getString(R.string.fatal_err_msg_server_error)
            }
        }
        return null
    }

    open fun hasErrorDetail(): Boolean {
        return tertiary != null
    }

    /**
     * Negative amounts give an empty string, and NaN or infinity go straight to the full
     * formatter. Otherwise the amount is rounded both to state digits and to zero digits;
     * compareTo ignores scale. With two digits, 3.0 gives 3.00 and 3, which are equal, so the
     * whole-number formatter is used; 3.5 gives 3.50 and 4, so the cents are kept.
     */
    open fun formatNumber(fraction: Double): String {
        if (fraction < 0) return ""
        if (!fraction.isInfinite() && !fraction.isNaN()) {
            val d = BigDecimal(fraction)
            val roundingMode = tertiary as RoundingMode?
            // Amounts that round to a whole number are shown without fraction digits.
            if (d.setScale(state, roundingMode)
                    .compareTo(BigDecimal(fraction).setScale(0, roundingMode)) == 0
            ) {
                return (secondary as NumberFormat).format(fraction)
            }
        }
        return (primary as NumberFormat).format(fraction)
    }

    @Throws(IOException::class)
    override fun parseField(reader: JsonReader, name: String): Boolean {
        when (name) {
            "Error" -> {
                val error = ProviderUtils.readString(reader, null)
                if (error != null) {
                    val context = primary as Context
                    tertiary = error
                    secondary = getErrorMessage(context, error)
                }
                return true
            }

            "ErrorCode", "ErrorDetail" -> {
                CrashLog.getClassName(javaClass)
                ProviderUtils.readString(reader, null)
                return true
            }
        }
        return false
    }

    companion object {
        private const val STATE_SUSPENDED = 2
        private const val STATE_EVENT_FEED = 3

        @JvmField
        var instance: NetworkMonitor? = null

        @JvmField
        var handlerThread: HandlerThread? = null

        @JvmField
        var handler: Handler? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): NetworkMonitor {
            // The monitor is created lazily, once, under the class lock; the context passed on
            // later calls is ignored.
            if (instance == null) {
                val monitor = NetworkMonitor(context, 0)
                instance = monitor
            }
            return instance!!
        }

        @JvmStatic
        fun updateState(state: Int, monitor: NetworkMonitor) {
            // The state is compared and set under the monitor's lock, so a repeated state returns
            // early; listeners are notified only after the lock is released.
            synchronized(monitor.tertiary!!) {
                if (monitor.state == state) {
                    // The same state.
                    return
                } else {
                    // Update the state.
                    monitor.state = state
                }
            }
            @Suppress("UNCHECKED_CAST")
            val listeners = monitor.secondary as CopyOnWriteArrayList<WeakReference<c_2>>
            // CopyOnWriteArrayList iterates over a snapshot, so references whose listener is gone
            // can be removed during the loop.
            for (ref in listeners) {
                val listener = ref.get()
                if (listener != null) {
                    listener.a(state)
                } else {
                    listeners.remove(ref)
                }
            }
        }
    }
}
