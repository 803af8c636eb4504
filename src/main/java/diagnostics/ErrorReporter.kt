package diagnostics

import android.util.Log

object ErrorReporter {
    /** Logs the message, completed with the error's own message, at the given priority. */
    @JvmStatic
    fun report(e: Throwable, message: StringBuilder, priority: Int, tag: String) {
        Log.println(priority, tag, message.append(e.message).toString())
    }
}
