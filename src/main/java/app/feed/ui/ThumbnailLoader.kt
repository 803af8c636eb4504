/*
 * Builds image requests sized to an ImageView's layout params and scaled with centerInside. Each
 * helper checks the size first, casts the loader to ImageLoaderImpl and returns the request
 * without binding it to a view, so the caller must do that.
 */
package app.feed.ui

import android.widget.ImageView
import app.imageloader.ImageLoader
import app.imageloader.ImageLoaderImpl
import app.imageloader.ImageRequest
import com.zennezo.utils.CommonUtils

class ThumbnailLoader(@JvmField val mode: Int) {

    companion object {
        @JvmField
        val DEFAULT_INSTANCE = ThumbnailLoader(0)

        @JvmField
        val PLACEHOLDER_IDS = arrayOf(
            2131428659,
            2131428660,
            2131428661,
            2131428662,
            2131428663
        )

        @JvmStatic
        fun loadCenterInside(
            imageView: ImageView,
            imageLoader: ImageLoader,
            src: String?
        ): ImageRequest {
            // The width and height come from the layout params, not from the measured view, so a
            // view that has not been laid out still gives the values set for it;
            // requirePositiveSize is called before they reach resize.
            val layoutParams = imageView.layoutParams
            CommonUtils.requirePositiveSize(layoutParams)
            // The cast throws ClassCastException for any other ImageLoader implementation.
            val request = (imageLoader as ImageLoaderImpl).loadUrl(src)
            request.resize(layoutParams.width, layoutParams.height)
            request.centerInside()
            return request
        }

        @JvmStatic
        fun loadDefault(
            imageView: ImageView,
            imageLoader: ImageLoader,
            src: String?
        ): ImageRequest {
            // Takes the same steps as loadCenterInside: a size check, a resize to the layout
            // params and centerInside.
            val layoutParams = imageView.layoutParams
            CommonUtils.requirePositiveSize(layoutParams)
            val request = (imageLoader as ImageLoaderImpl).loadUrl(src)
            request

            .resize(layoutParams.width, layoutParams.height)
            request

            .centerInside()
            return request
        }
    }
}
