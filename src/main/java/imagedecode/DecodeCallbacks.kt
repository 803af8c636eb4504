package imagedecode

import android.graphics.Bitmap
import bitmaps.BitmapPool

/**
 * Steps of an image decode: once the bounds are read, and once the pixels are decoded.
 */
interface DecodeCallbacks {
    fun onObtainBounds()

    fun onDecodeComplete(pool: BitmapPool?, bitmap: Bitmap?)
}
