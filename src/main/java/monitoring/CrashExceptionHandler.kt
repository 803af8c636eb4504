package monitoring

import android.app.Application
import app.log.CrashLog

/**
 * Logs an uncaught exception with the thread it ended, then hands it to the handler that was the
 * default before, which ends the process.
 */
class CrashExceptionHandler(
    private val application: Application,
    private val previousHandler: Thread.UncaughtExceptionHandler?
) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        CrashLog.logErrorWithCause(
            "CrashExceptionHandler",
            "Uncaught exception in thread \"" + thread.name + "\" of " + application.packageName,
            throwable
        )
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable)
        } else {
            android.os.Process.killProcess(android.os.Process.myPid())
        }
    }
}
