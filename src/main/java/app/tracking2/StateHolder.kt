/*
 * Holds a state that is resolved lazily and only once: the first call with a machine set resolves
 * the event against the parent's resolved state, caches the result and clears the inputs, so later
 * calls just return the cached state.
 */
package app.tracking2

import analytics.events.SnowplowEntity
import app.statemachine.StateMachine

class StateHolder {

    var event: SnowplowEntity? = null
    var parent: StateHolder? = null

    var machine: StateMachine? = null
    var state: State? = null

    @Synchronized
    fun resolveState(): State? {
        if (state == null && machine != null) {
            val parentState = parent?.resolveState()
            // When the event is null the state stays null, yet the inputs are still cleared, so
            // every later call returns null.
            state = event?.let { machine!!.resolve(it, parentState) }

            event = null
            parent = null
            machine = null
        }

        return state
    }

}
