package recap

import android.view.View

/**
 * What a recap card shows; its view is what the share action captures as a picture.
 */
interface AdContent {
    fun getView(): View
}
