package app.consent

import android.content.Context
import com.zennezo.ui.feeding.LifecycleBinding
import com.zennezo.ui.feeding.SessionCallback

/**
 * The mini timer's binding to the feeding timer service, one per screen that shows the mini timer.
 * The screen sets [callbacks] (the view told of timer changes, a FeedingCallback) and adds
 * [observer] to its lifecycle; the observer binds the service on create and unbinds it on destroy,
 * and the connection stores the service's [binder] and registers the [forwarder] with it.
 *
 * The other roles this class once held under other kinds were split out into their own classes:
 * RunnerHolder (0), AdSessionContextData (1), ServiceClient (2), DrawableTintHooks (3),
 * OttDataRequestCallback (4), MenuProperty (5), ConsentUiReader (6), MessageControllerBuilder (7),
 * SymptomChipsView (8), ConsentSubmitButton (10) and CachedContentIndex (11).
 */
class ConsentDataHelper(context: Context, @JvmField val kind: Int) {

    // kind is 9 at every caller (the mini timer); it is kept as the callers pass it.

    /** The screen's context; the service is bound and unbound through it. */
    @JvmField var context: Any? = context

    /** The view told of timer changes (a FeedingCallback), set by the screen. */
    @JvmField var callbacks: Any? = null

    /** The service connection (SessionCallback). */
    @JvmField var connection: Any? = SessionCallback(this)

    /** The lifecycle observer (LifecycleBinding kind 0) that binds and unbinds the service. */
    @JvmField var observer: Any? = LifecycleBinding(this, 0)

    /** The forwarder of timer events registered with the service, made when the screen is created. */
    @JvmField var forwarder: Any? = null

    /** The service's binder while connected, else null. */
    @JvmField var binder: Any? = null
}
