package com.zennezo.ui

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.zennezo.ui.fragment.BaseFragment
import java.lang.ref.WeakReference

/**
 * Main-thread handler of an activity or a fragment, held weakly. A message that arrives while the
 * target can't run fragment transactions (its state is saved) is kept in [pending] and handled
 * when [register] runs on the next resume. After [release] or [unregister] messages are dropped
 * until [reset] or [register].
 */
abstract class FragmentHandler<T : Any>(target: T) : Handler(Looper.getMainLooper()), PausableHandler {

    val targetRef: WeakReference<T> = WeakReference(target)

    /**
     * Copies of the messages kept for later, in arrival order.
     */
    val pending: ArrayList<Message> = ArrayList()

    var released = false

    override fun handleMessage(msg: Message) {
        val target = targetRef.get()
        if (released || target == null) {
            return
        }
        if (!canHandle(target)) {
            pending.add(Message.obtain(msg))
            return
        }
        when (target) {
            is BaseMenuActivity -> handleActivityMessage(target, msg)
            is BaseFragment -> handleFragmentMessage(target, msg)
        }
    }

    private fun canHandle(target: T): Boolean = when (target) {
        is BaseMenuActivity -> !target.isFinishing && !target.supportFragmentManager.isStateSaved
        is BaseFragment -> target.isAdded && !target.isStateSaved
        else -> false
    }

    /**
     * Handles a message for an activity target.
     */
    open fun handleActivityMessage(activity: BaseMenuActivity, msg: Message) {
    }

    /**
     * Handles a message for a fragment target.
     */
    open fun handleFragmentMessage(fragment: BaseFragment, msg: Message) {
    }

    /**
     * Takes messages again after [release].
     */
    open fun reset() {
        released = false
    }

    /**
     * Takes messages again and sends the kept ones anew, in the order they came.
     */
    fun register() {
        released = false
        val kept = ArrayList(pending)
        pending.clear()
        for (msg in kept) {
            sendMessage(msg)
        }
    }

    /**
     * The screen is resumed: the same as [register].
     */
    override fun resume() {
        register()
    }

    fun unregister() {
        release()
    }

    /**
     * Forgets the kept messages; later ones are still taken.
     */
    open fun clearPendingMessages() {
        pending.clear()
    }

    /**
     * Drops every queued and kept message; later ones are dropped until [reset] or [register].
     */
    fun release() {
        released = true
        removeCallbacksAndMessages(null)
        pending.clear()
    }
}
