package bitmaps

import android.graphics.Bitmap

/**
 * Takes back bitmaps that a decode no longer needs, so that their memory is reused.
 */
interface BitmapPool {
    fun release(bitmap: Bitmap)
}
