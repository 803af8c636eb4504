/*
 * Returns one fixed pixel size from resources for any media group; the group itself is ignored.
 */
package app.stories

import android.content.Context
import com.zennezo.R
import recap.MediaGroup

object MediaSizeFunction : (Context, MediaGroup) -> Int {

    override fun invoke(context: Context, medias: MediaGroup): Int {
        return context.resources.getDimensionPixelSize(R.dimen.story_media_size)
    }
}
