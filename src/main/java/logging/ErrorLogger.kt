package logging

import android.util.Log

object ErrorLogger {
    /** Logs the message and the error's own message at the given priority (android.util.Log). */
    @JvmStatic
    fun log(message: String, e: Throwable, priority: Int, tag: String) {
        Log.println(priority, tag, message + e.message)
    }
}
