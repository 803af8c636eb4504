package impression

import androidx.recyclerview.widget.RecyclerView
import android.view.View
import app.deeplink.CheckBoxTint
import app.offers.ViewCallback
import app.registry.CallbackWrapper
import app.visibility.VisibilityTracker

/**
 * An implementation of [RecyclerView.OnChildAttachStateChangeListener] which is meant to be used with the [RecyclerView].
 *
 * @param recyclerView The target recycler view.
 * @param tracker The target instance of [ElementImpressionTracker].
 * @param callback The target instance of [ViewCallback] passed to the impression tracking of each item.
 */
internal class RecyclerImpressionListener(
    private val recyclerView: RecyclerView,
    private val tracker: ElementImpressionTracker,
    private val callback: ViewCallback
) : RecyclerView.OnChildAttachStateChangeListener {

    override fun onChildViewDetachedFromWindow(view: View) {
        // Do nothing
    }

    override fun onChildViewAttachedToWindow(view: View) {
        val temp = recyclerView.getChildViewHolder(view)
        // Only view holders that implement Trackable are tracked; other children are skipped.
        if (temp is Trackable) {
            VisibilityTracker.findFirstText(0, view)
            // Each tracked child gets a new CallbackWrapper around the same shared callback.
            CheckBoxTint.trackImpression(
                tracker,
                view,
                recyclerView,
                temp,
                CallbackWrapper(callback, 7)
            )
        }
    }
}
