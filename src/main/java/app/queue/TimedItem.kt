/*
 * Base for named items with a duration, optional queue owner and timestamp.
 */
package app.queue

abstract class TimedItem(
    val name: String,
    val flag: Boolean
) {
	var owner: TaskQueue? = null
	var timestamp: Long = -1L
	abstract fun getDuration(): Long
	final override fun toString() = name
}
