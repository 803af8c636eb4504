package app.dispatch2

import java.util.concurrent.ThreadFactory

/**
 * Thread Factory which controls the name of the created thread and can optionally set the daemon
 * flag.
 */
class DaemonThreadFactory(val name: String, val daemon: Boolean) : ThreadFactory {
    override fun newThread(runnable: Runnable): Thread {
        val thread = Thread(runnable, name)
        // Every thread gets the same name. Daemon threads do not keep the JVM alive.
        thread.setDaemon(daemon)
        return thread
    }
}
