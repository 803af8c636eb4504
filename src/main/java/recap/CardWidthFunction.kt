/*
 * Returns one fixed dimension resource in pixels, ignoring the media group.
 */
package recap

import android.content.Context

object CardWidthFunction : Function2<Context, MediaGroup, Int> {
    override fun invoke(context: Context, medias: MediaGroup): Int {
        return context.resources.getDimensionPixelSize(2131166834)
    }
}
