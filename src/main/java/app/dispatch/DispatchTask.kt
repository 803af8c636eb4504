package app.dispatch

/**
 * A posted task of one [type] on [target] and [argument]. The kinds this class held (the web video
 * player's subtitle, event-relay, cue and script tasks, the event tracker's emitter and payload
 * tasks, WorkManager's worker futures) were created only by classes that nothing creates (the
 * player assembler and its hubs, the OM tracker, the tracker's state machines, the constraint
 * worker's kind of TaskRunnable), so they were removed as dead code; a task of any kind is refused.
 */
class DispatchTask(val type: Int,
                   val target: Any?,
                   val argument: Any?
                   ) : Runnable {

    override fun run() {
        throw IllegalArgumentException("Unknown task kind: $type")
    }
}
