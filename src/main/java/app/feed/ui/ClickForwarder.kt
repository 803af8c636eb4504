/*
 * Forwards a click on a symptoms card view to its holder's showSymptomsDialog with the stored
 * callback, and every action value leads to that same call.
 */
package app.feed.ui

import android.view.View
import com.zennezo.ui.fragment.HomeFragmentCallbacks

class ClickForwarder(
        val owner: SymptomsViewHolder,
        val callback: HomeFragmentCallbacks,
        val action: Int
) : View.OnClickListener {
    override fun onClick(
            v: View
    ) {
        when (action) {
            0 -> owner.showSymptomsDialog(callback)
            else -> owner.showSymptomsDialog(callback)
        }
    }
}
