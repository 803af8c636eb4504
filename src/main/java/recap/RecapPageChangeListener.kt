/*
 * Handles ViewPager2 page selection in the recap activity. Tracking is reset when the current
 * recap id differs from the last tracked one. Any pending card pre-draw listener is detached and
 * the auto-advance controller is restarted. The window background and image resource are then
 * chosen by the page's view type, and each is applied only when it differs from the cached value.
 */
package recap

import android.graphics.drawable.ColorDrawable
import app.dialog2.AutoAdvanceController
import com.zennezo.recap.PregnancyRecap2Activity
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2

class RecapPageChangeListener(
    private val activity: PregnancyRecap2Activity,
    private val cardHost: AutoAdvanceController
) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        val act = activity
        if (act.lastTrackedEntryId != act.currentRecap?.id) {
            act.pageSettled = false
            act.cardTracker.resetAll()
            act.pageTracker.resetAll()
        }
        act.updateTrackedCard()
        val activity = activity
        // A capturer still waiting on the previous page is detached so its pre-draw callback no
        // longer fires there.
        activity.preDrawListener?.let {
            val vto = it.view.viewTreeObserver
            if (vto.isAlive) {
                vto.removeOnPreDrawListener(it)
            }
        }
        activity.preDrawListener = null
        val host = cardHost
        host.reset()
        host.start()
        // Returns early when the window, image view or adapter is null, after tracking and
        // auto-advance have already been reset.
        val window = activity.window ?: return
        val imageView = activity.imageView ?: return
        val adapter = activity.pagerAdapter ?: return
        var bgColor: Int
        var res: Int
        // View types 1 to 3 share one color and image. Every other type uses another color and
        // clears the image view.
        when (adapter.getItemViewType(position)) {
            1, 2, 3 -> {
                bgColor = 2131099764
                res = 2131231866
            }

            else -> {
                bgColor = 2131099763
                res = 0
                imageView.setImageDrawable(null)
            }
        }
        // backgroundColor caches the applied color resource, so the window drawable is replaced
        // only on change.
        if (activity.backgroundColor != bgColor) {
            activity.backgroundColor = bgColor
            val color = ContextCompat.getColor(activity, bgColor)
            window.setBackgroundDrawable(ColorDrawable(color))
        }
        // trackedCount caches the last image resource set, so the image reloads only when the
        // resource changes.
        if (activity.trackedCount != res) {
            activity.trackedCount = res
            imageView.setImageResource(res)
        }
    }
}
