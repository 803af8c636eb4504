/*
 * Registers state machines under string ids and indexes them in several maps keyed by event name,
 * schema or state, where the key "*" matches every event. dispatchEvent hands the listeners for an
 * event name, plus the wildcard listeners, to a background task. handleEvent gives each transition
 * machine a new StateHolder chained to the machine's previous holder, stores it, resolves it and
 * returns a copied snapshot of the stored holders. removeMachine drops a machine from the id maps,
 * the store and every index, and all three methods lock the manager.
 */
package app.tracking2

import analytics.events.SnowplowEntity
import app.dispatch.DispatchTask
import app.install.entity.Event
import app.statemachine.StateMachine
import app.statemachine.StateStore
import app.tasks.TaskRunner
import java.util.LinkedList

class StateMachineManager {

    /**
     * The id-to-machine map and its reverse are kept in step so that removal and state lookup can
     * work from either side.
     */
    val machines = HashMap<String, StateMachine>()
    val machineIds = HashMap<StateMachine, String>()

    val transitionsByEvent = HashMap<String, MutableList<StateMachine>>()
    val exitsByEvent = HashMap<String, MutableList<StateMachine>>()
    val entriesByState = HashMap<String, MutableList<StateMachine>>()
    val listenersByName = HashMap<String, MutableList<StateMachine>>()
    val observersByState = HashMap<String, MutableList<StateMachine>>()
    val observersByEvent = HashMap<String, MutableList<StateMachine>>()

    val stateStore = StateStore(1)

    @Synchronized
    fun dispatchEvent(event: Event) {
        // Resolve listeners by event name.
        val observers = LinkedList<StateMachine>()
        // A machine listed under both the event name and "*" is added twice and so receives the
        // event twice.
        listenersByName[event.name]?.let {
            observers.addAll(it)
        }
        listenersByName["*"]?.let {
            observers.addAll(it)
        }

        val task = if (observers.isNotEmpty()) {
            DispatchTask(21, observers, event)
        }
        else {
            null
        }
        task?.let {
            TaskRunner.execute(false, "e", it)
        }
    }

    @Synchronized
    fun removeMachine(identifier: String) {
        val machine = machines.remove(identifier)
        if (machine != null) {
            machineIds.remove(machine)
            // Drops the machine's stored holder so its state chain is discarded as well.
            stateStore.states.remove(identifier)

            transitionsByEvent.unindex(machine.transitionEvents(), machine)
            exitsByEvent.unindex(machine.exitEvents(), machine)
            entriesByState.unindex(machine.entryStates(), machine)
            listenersByName.unindex(machine.listenerNames(), machine)
            observersByState.unindex(machine.observerStates(), machine)
            observersByEvent.unindex(machine.observerEvents(), machine)
        }
    }

    @Synchronized
    fun handleEvent(event: SnowplowEntity): StateStore {
        if (event is SnowplowEntity) {
            val machines = LinkedList<StateMachine>()
            transitionsByEvent[event.schema]?.let {
                machines.addAll(it)
            }
            transitionsByEvent["*"]?.let {
                machines.addAll(it)
            }

            for (machine in machines) {
                val machineId = machineIds[machine]
                // The machine's previously stored holder becomes the parent of the new one; a
                // machine without an id gets no parent and its holder is never stored.
                val parentState = machineId?.let { stateStore.get(it) }

                StateHolder().also {
                    it.event = event
                    it.parent = parentState
                    it.machine = machine
                }.let { holder ->
                    machineId?.let {
                        synchronized(stateStore) {
                            // Replacing the stored holder under the same id forms a chain, with
                            // each event resolving on top of the previous state.
                            stateStore.states[machineId] = holder
                        }
                    }
                    // Resolves immediately so the holder caches its state and releases the event,
                    // parent and machine.
                    holder.resolveState()
                }
            }
        }

        synchronized(stateStore) {
            return StateStore(1).also {
                // Copying the map gives the caller a snapshot that later events do not change.
                it.states = HashMap(stateStore.states)
            }
        }
    }

    companion object {
        @JvmStatic
        fun MutableMap<String, MutableList<StateMachine>>.index(
            keys: List<String>,
            machine: StateMachine,
        ) {
            for (key in keys) {
                (this[key] ?: LinkedList<StateMachine>().also {
                    this[key] = it
                }).add(machine)
            }
        }

        @JvmStatic
        fun MutableMap<String, MutableList<StateMachine>>.unindex(
            keys: List<String>,
            machine: StateMachine,
        ) {
            for (key in keys) {
                // Only removes the machine; a list left empty stays in the map.
                this[key]?.remove(machine)
            }
        }
    }

}
