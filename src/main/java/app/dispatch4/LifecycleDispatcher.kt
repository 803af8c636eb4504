/*
 * Runs one of several one-shot or forwarding reactions to lifecycle events. An integer code picks
 * the reaction once, at construction, and a single when inside onStateChanged applies it. Every
 * constructor fills the same three fields. The two-observer constructor fixes the code to 2, and
 * the class-info constructor fixes it to 4 while getting its callback info from the shared d_2.c
 * cache. Most branches remove the observer after acting once, so it must be registered on the
 * lifecycle it later removes itself from; a branch whose condition is not met leaves it registered
 * to wait for a later event.
 */
package app.dispatch4

import android.os.Handler
import android.view.View
import android.view.accessibility.AccessibilityEvent
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.b_2
import androidx.lifecycle.d_2
import androidx.lifecycle.Lifecycle as o_2
import androidx.lifecycle.LifecycleObserver as u_2
import app.dispatch.TaskDispatcher
import app.startup.StartAction
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lansano.otpublishers.headless.UI.TVUI.fragments.n_2
import com.lansano.otpublishers.headless.UI.fragment.h_2

// Lifecycle observer whose behaviour is picked by [type]; target and extra hold the objects that behaviour works on.
class LifecycleDispatcher : LifecycleEventObserver {
    /**
     * Selects the branch in onStateChanged; 0 to 7 each have their own branch, and any other value
     * falls to the last one, which reads extra instead of target.
     */
    val type: Int
    val extra: Any?
    val target: Any?

    constructor(type: Int, extra: Any?, target: Any?) : super() {
        this.type = type
        this.extra = extra
        this.target = target
    }

    /**
     * Fills the same fields as the first constructor with the arguments in a different order; flag
     * is not stored.
     */
    constructor(target: Any?, type: Int, extra: Any?, flag: Boolean) : super() {
        this.type = type
        this.target = target
        this.extra = extra
    }

    /**
     * Code 2 wraps a DefaultLifecycleObserver in target, with an optional further observer in
     * extra that receives each event afterwards.
     */
    constructor(defaultLifecycleObserver: DefaultLifecycleObserver, next: LifecycleEventObserver?) : super() {
        this.type = 2
        this.target = defaultLifecycleObserver
        this.extra = next
    }

    constructor(owner: u_2) : super() {
        this.type = 4
        this.target = owner
        // Reuse the cached callback info for the owner's class, building it on first use
        val cache = d_2.c
        val ownerClass = owner.javaClass
        val info = cache.a[ownerClass] as b_2?
        this.extra = info ?: cache.a(ownerClass, null)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (type) {
            0 -> {
                val ix = extra as GridAdapter
                val b = target as AccountHelper
                // While the manager's state is saved nothing happens and the observer stays
                // registered, so binding is retried on a later event. Once state is not saved, it
                // unregisters first and binds only if the holder's itemView is still attached to a
                // window.
                if (!ix.manager.isStateSaved()) {
                    source.lifecycle.removeObserver(this)
                    if (b.itemView.isAttachedToWindow) {
                        ix.bindHolder(b)
                    }
                    return
                }
            }
            1 -> {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    (target as Handler).removeCallbacks(extra as TaskDispatcher)
                    source.lifecycle.removeObserver(this)
                }
            }
            2 -> {
                when (event) {
                    Lifecycle.Event.ON_CREATE -> (target as DefaultLifecycleObserver).onCreate(source)
                    Lifecycle.Event.ON_START -> (target as DefaultLifecycleObserver).onStart(source)
                    Lifecycle.Event.ON_RESUME -> (target as DefaultLifecycleObserver).onResume(source)
                    Lifecycle.Event.ON_PAUSE -> (target as DefaultLifecycleObserver).onPause(source)
                    Lifecycle.Event.ON_STOP -> (target as DefaultLifecycleObserver).onStop(source)
                    Lifecycle.Event.ON_DESTROY -> (target as DefaultLifecycleObserver).onDestroy(source)
                    // Receiving ON_ANY as a real event throws here, before the observer in extra
                    // is reached.
                    Lifecycle.Event.ON_ANY -> throw IllegalArgumentException("ON_ANY must not been send by anybody")
                    else -> {}
                }
                val fx = extra as? LifecycleEventObserver
                fx?.onStateChanged(source, event)
                return
            }
            3 -> {
                if (event == Lifecycle.Event.ON_START) {
                    (target as o_2).removeObserver(this)
                    val b = extra as StartAction
                    b.perform()
                    return
                }
            }
            4 -> {
                val b = extra as b_2
                val map = b.a
                // Handlers listed for this exact event are called first, then those listed under
                // ON_ANY; an event with no list passes null.
                b_2.a(map[event] as List<*>?, source, event, (target as u_2))
                b_2.a(map[Lifecycle.Event.ON_ANY] as List<*>?, source, event, (target as u_2))
                return
            }
            5 -> {
                if (event == Lifecycle.Event.ON_RESUME) {
                    // On the first ON_RESUME the dialog is shown through the activity's fragment
                    // manager. The observer then leaves the activity's lifecycle, not source's, so
                    // it has to be registered on that activity.
                    val activity = extra as FragmentActivity
                    val h_2 = target as h_2
                    val fmx = activity.supportFragmentManager
                    h_2.show(fmx, "OT_AGE_GATE")
                    activity.lifecycle.removeObserver(this)
                }
            }
            6 -> {
                if (event == Lifecycle.Event.ON_RESUME) {
                    val activity = extra as FragmentActivity
                    val b = target as BottomSheetDialogFragment
                    val fmx = activity.supportFragmentManager
                    // Follows the same one-shot pattern as code 5, with a bottom sheet and a
                    // different tag.
                    b.show(fmx, "OT_UC_PURPOSES")
                    activity.lifecycle.removeObserver(this)
                }
            }
            7 -> {
                // The cast runs on every event, before ON_RESUME is checked.
                val b = target as n_2
                if (event == Lifecycle.Event.ON_RESUME) {
                    // Focus goes to the first of M and N that is non-null and visible, and m_2 is
                    // posted 100 ms later with 0 for M or 1 for N. If neither qualifies, b is
                    // focused and an accessibility-focus event is sent at once.
                    if (b.M != null && b.M?.visibility == View.VISIBLE) {
                        b.M?.requestFocus()
                        // Handler() uses the calling thread's looper, so the delayed task runs on
                        // the thread that delivered ON_RESUME.
                        Handler().postDelayed(
                            com.lansano.otpublishers.headless.UI.TVUI.fragments.m_2(b, 0),
                            100
                        )
                    } else if (b.N != null && b.N?.visibility == View.VISIBLE) {
                        b.N?.requestFocus()
                        Handler().postDelayed(
                            com.lansano.otpublishers.headless.UI.TVUI.fragments.m_2(b, 1),
                            100
                        )
                    } else {
                        b.b?.requestFocus()
                        b.b?.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED)
                    }
                    // Unregistering from b's own lifecycle limits this focus step to the first
                    // ON_RESUME.
                    b.lifecycle.removeObserver(this)
                    return
                }
            }
            else -> {
                // Mirrors code 7 for the e_2 held in extra, posting d_2 from its own package
                // instead of m_2; the cast happens on every event.
                val b = extra as com.lansano.otpublishers.headless.cmp.ui.tv.fragments.e_2
                if (event == Lifecycle.Event.ON_RESUME) {
                    if (b.M != null && b.M?.visibility == View.VISIBLE) {
                        b.M?.requestFocus()
                        Handler().postDelayed(
                            com.lansano.otpublishers.headless.cmp.ui.tv.fragments.d_2(b, 0),
                            100
                        )
                    } else if (b.N != null && b.N?.visibility == View.VISIBLE) {
                        b.N?.requestFocus()
                        Handler().postDelayed(
                            com.lansano.otpublishers.headless.cmp.ui.tv.fragments.d_2(b, 1),
                            100
                        )
                    } else {
                        b.b?.requestFocus()
                        b.b?.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED)
                    }
                    b.lifecycle.removeObserver(this)
                    return
                }
            }
        }
    }
}
