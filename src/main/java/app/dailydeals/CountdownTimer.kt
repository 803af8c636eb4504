/*
 * Schedules one tick on a main-looper Handler for a stored expiry time. Callers set the expiry
 * with updateExpiry. trigger marks the timer started and posts the tick. suspend clears the
 * started flag, and reset clears both the expiry and the queued tick. The expiry, started and
 * expired flags are shared across threads under one lock, while Handler calls run outside it.
 */
package app.dailydeals

import android.os.Handler
import android.os.Looper
import app.feeding.tooltip.TaskRunnable
import java.util.Formatter
import java.util.Locale
import java.util.concurrent.TimeUnit

abstract class CountdownTimer {
    /**
     * Guards endTime, started and expired. Handler posting and removal happen after the lock is
     * released.
     */
    val lock = Any()
    val builder = StringBuilder()
    val handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Long.MIN_VALUE is the marker for no known expiry, and trigger schedules nothing while it
     * holds.
     */
    var endTime = Long.MIN_VALUE
    val tickRunnable = TaskRunnable(sub = this, sup = 1)
    var started = false
    val duration = THIRTY_MINUTES
    var expired = false
    fun updateExpiry(expiry: Long) {
        synchronized(lock) { endTime = expiry }
    }

    /**
     * The expiry is read under the lock, but scheduling happens after the lock is released. Any
     * pending tick is removed before rescheduling, so repeated calls leave only one tick queued.
     */
    fun trigger() {
        synchronized(lock) {
            started = true
            endTime
        }.also { expiry ->
            if (expiry != Long.MIN_VALUE) {
                handler.removeCallbacks(tickRunnable)
                startCountdown(expiry)
            }
        }
    }

    /**
     * Only the flag changes here, so a tick that is already posted stays queued.
     */
    fun suspend() {
        synchronized(lock) { started = false }
    }

    fun reset() {
        synchronized(lock) {
            endTime = Long.MIN_VALUE
            expired = false
        }
        handler.removeCallbacks(tickRunnable)
    }

    /**
     * Pending posts are not removed here, so callers cancel tickRunnable first. Example: a diff of
     * 3723456 ms gives 1 hour, 2 minutes, 3 seconds and 456 ms, formatted as "1 h 02 min 03 sec
     * 456 ms". The tick is then posted 3723456 ms later.
     */
    fun startCountdown(expiry: Long) {
        val diff = expiry - System.currentTimeMillis()
        if (diff > 0) {
            val millis = diff % 1000
            val seconds = diff / 1000 % 60
            val minutes = diff / 1000 / 60 % 60
            val hours = diff / 1000 / 60 / 60
            builder.setLength(0)
            val formatter = Formatter(builder, Locale.US).apply {
                if (hours > 0) format(
                    "%d h %02d min %02d sec %02d ms", hours,
                    minutes,
                    seconds,
                    millis
                ).toString() else if (minutes > 0) format(
                    "%d min %02d sec %02d ms", minutes,
                    seconds,
                    millis
                ).toString() else if (seconds > 0) format(
                    "%d sec %02d ms", seconds,
                    millis
                ).toString() else format(
                    "%02d ms",
                    millis
                ).toString()
            }
            val message = builder.toString()
            handler.postDelayed(tickRunnable, diff)
        } else {
            // The expiry is already reached, so the tick runs on the next main-loop turn.
            handler.post(tickRunnable)
        }
    }

    companion object {
        @JvmField
        val THIRTY_MINUTES = TimeUnit.MINUTES.toMillis(30)
    }
}
