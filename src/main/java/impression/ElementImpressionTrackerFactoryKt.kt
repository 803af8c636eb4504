@file:JvmName("ElementImpressionTrackerFactoryKt")

package impression

import androidx.lifecycle.ViewModelProvider
import app.error.MappingUtils
import app.tracking4.TrackingManager
import app.util.ListUtils
import com.zennezo.ui.BaseMenuActivity
import com.zennezo.ui.fragment.BaseCallbackFragment
import java.util.concurrent.atomic.AtomicInteger

/**
 * Shared by both factories; being atomic, concurrent calls never get the same number.
 */
private val idCounter = AtomicInteger()

/**
 * Static factory [ElementImpressionTracker] creator for activities.
 *
 * @param activity The target host activity which will receive the [ElementImpressionTracker].
 * @return A pre-configured instance of [ElementImpressionTracker].
 */
fun createForActivity(
    activity: BaseMenuActivity,
    trackingManager: TrackingManager
): ElementImpressionTracker {
    // For example, the first tracker created gets "ElementImpressionTracker1".
    val id = "ElementImpressionTracker" + idCounter.incrementAndGet()
    val provider = ViewModelProvider(activity)
    // ListUtils is a ViewModel of the activity, so recorded ids survive configuration changes.
    val listUtils = provider.get(ListUtils::class.java)
    val tracker = ElementImpressionTracker(id, trackingManager, activity, activity, listUtils)
    val lifecycle = activity.lifecycle
    lifecycle.addObserver(tracker.lifecycleObserver)
    return tracker
}

/**
 * Static factory [ElementImpressionTracker] creator for fragments.
 *
 * @param fragment The target host fragment which will receive the [ElementImpressionTracker].
 * @return A pre-configured instance of [ElementImpressionTracker].
 */
fun createForFragment(
    fragment: BaseCallbackFragment,
    trackingManager: TrackingManager
): ElementImpressionTracker {
    val id = MappingUtils.concatIntAndString(idCounter.incrementAndGet(), "ElementImpressionTracker")
    // Throws if the fragment has no view, so this must run while its view exists.
    val owner = fragment.viewLifecycleOwner
    // Ids are scoped to the fragment, so they outlive a recreated view, while the observer follows
    // the view lifecycle.
    val provider = ViewModelProvider(fragment)
    val listUtils = provider.get(ListUtils::class.java)
    val tracker = ElementImpressionTracker(id, trackingManager, fragment, owner, listUtils)
    val lifecycle = owner.lifecycle
    lifecycle.addObserver(tracker.lifecycleObserver)
    return tracker
}
