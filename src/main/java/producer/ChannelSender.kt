/*
 * Declares a suspending send and a non-suspending trySend, each returning an untyped result.
 */
package producer

interface ChannelSender {
    suspend fun send(element: Any?): Any
    fun trySend(element: Any?): Any
}
