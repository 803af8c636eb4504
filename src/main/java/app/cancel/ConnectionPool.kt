/*
 * Finds a pooled connection that can serve a call, and detects calls that dropped a connection
 * without releasing it. acquire walks the shared queue, locking each connection while it tests it,
 * and hands the first match to the call. pruneAndGetAllocationCount clears dead entries from a
 * connection's transmitter list and reports how many live ones remain.
 */
package app.cancel

import D9.h_2
import D9.j_2
import D9.n_2
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeUnit
import z9.a_2

class ConnectionPool(taskRunner: C9.c_2) {
    public val cleanupQueue: C9.b_2 = taskRunner.e()
    /**
     * Five minutes, that is 300,000,000,000 nanoseconds.
     */
    public val keepAliveNanos = TimeUnit.MINUTES.toNanos(5)
    public val cleanupTask: B9.h_2 =
        B9.h_2(
            this,
            "${A9.d_2.h} ConnectionPool",
            2
        )
    /**
     * ConcurrentLinkedQueue lets acquire iterate while other threads add or remove connections,
     * seeing a weakly consistent view.
     */
    public val connections: ConcurrentLinkedQueue<n_2> = ConcurrentLinkedQueue()

    public fun acquire(address: a_2, call: j_2, routes: ArrayList<*>?, requireMultiplexed: Boolean): Boolean {

        for (connection in connections) {
            synchronized(connection) {
                if (requireMultiplexed) {
                    // return@synchronized only leaves the lock block, so a connection with null g
                    // is skipped and the loop continues.
                    if (connection.g == null)
                        return@synchronized
                }

                if (connection.h(address, routes)) {
                    call.b(connection)
                    return true
                }
            }
        }

        return false
    }

    public fun pruneAndGetAllocationCount(connection: n_2, now: Long): Int {
        val transmitters = connection.p

        var i = 0
        while (i < transmitters.size) {
            val reference = transmitters[i]

            if (reference.get() != null) {
                // The connection is in use.
                i++
                continue
            }

            val referenceATransmitter: h_2 = reference as h_2
            // We've discovered a leaked call.
            val message = "A connection to ${connection.b.a.h} was leaked. Did you forget to close a response body?"
            I9.n_2.a.j(referenceATransmitter.a, message)

            // removeAt shifts later entries down, so i is not advanced after a removal.
            transmitters.removeAt(i)
            connection.j = true

            // If this was the last allocation, back-date the idle time by the keep-alive duration.
            if (transmitters.isEmpty()) {
                // For example, with now at 1,000,000,000 ns, q becomes 1,000,000,000 minus
                // 300,000,000,000.
                connection.q = now - keepAliveNanos
                return 0
            }
        }

        // Only entries whose referents were still reachable are counted.
        return transmitters.size
    }

}
