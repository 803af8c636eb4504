/*
 * Loads an image from a URL string into an ImageView and, when the item is shown, sets a fixed
 * alpha on whatever drawable the view then holds. The mode chosen at construction picks the
 * request style: 0 is a centered-inside thumbnail, 1 is a center-cropped load with the default
 * thumbnail as both placeholder and error image, and any other value uses the default thumbnail
 * load. The loader is held only weakly, so every bind first checks that it is still alive and does
 * nothing if it has been collected.
 */
package app.feed.ui

import android.view.View
import android.widget.ImageView
import app.imageloader.ImageLoader
import app.imageloader.ImageLoaderImpl
import java.lang.ref.WeakReference

class ImageLoadBinder(
    view: ImageView,
    imageLoader: ImageLoader,
    key: String?,
    opacity: Float,
    val mode: Int
) : BaseHolder(key, view) {

    /**
     * A weak reference keeps this binder from holding the loader in memory; get() returns null
     * once the loader has been collected, and each branch then skips the load.
     */
    val imageLoaderRef: WeakReference<ImageLoader> = WeakReference(imageLoader)
    /**
     * Opacity is scaled from 0..1 to the 0..255 drawable alpha and truncated: 0.5 gives 127 and
     * 1.0 gives 255. Values outside 0..1 are not clamped.
     */
    val alpha: Int = (opacity * 255f).toInt()

    override fun onBindText(view: View, text: String) {
        val ref = imageLoaderRef
        when (mode) {
            0 -> {
                val imageView = view as ImageView
                val loader = ref.get()
                if (loader != null) {
                    ThumbnailLoader.loadCenterInside(imageView, loader, text).into(imageView)
                }
            }

            1 -> {
                val imageView = view as ImageView
                val loader = ref.get()
                if (loader != null) {
                    // Mode 1 casts the loader to ImageLoaderImpl to reach loadUrl, so in this mode
                    // any other ImageLoader implementation throws ClassCastException.
                    val request = (loader as ImageLoaderImpl).loadUrl(text)
                    request.placeholder(com.zennezo.R.drawable.misc_default_thumb)
                        .error(com.zennezo.R.drawable.misc_default_thumb)
                    request.centerCrop()
                    request.into(imageView)
                }
            }

            else -> {
                val imageView = view as ImageView
                val loader = ref.get()
                if (loader != null) {
                    ThumbnailLoader.loadDefault(imageView, loader, text).into(imageView)
                }
            }
        }
    }

    override fun onItemShown(view: View) {
        when (mode) {
            // All three modes apply the same alpha. Before an image has been set the drawable is
            // null, and the safe call then leaves the view untouched.
            0 -> (view as ImageView).drawable?.alpha = alpha
            1 -> (view as ImageView).drawable?.alpha = alpha
            else -> (view as ImageView).drawable?.alpha = alpha
        }
    }
}
