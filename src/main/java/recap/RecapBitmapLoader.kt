/*
 * Keeps the latest captured card bitmap and caption and starts a load through the base helper,
 * using MultiHandler(18, ...) as the loader callbacks.
 */
package recap

import android.graphics.Bitmap
import androidx.loader.app.LoaderManager
import app.consent2.MultiHandler
import com.zennezo.recap.PregnancyRecap2Activity
import com.zennezo.ui.feeding.SharePngLoader
import com.zennezo.utils.BaseLoaderHelper

class RecapBitmapLoader(val activity: PregnancyRecap2Activity, loaderManager: LoaderManager) :
    BaseLoaderHelper(activity, loaderManager, 2) {
    var bitmap: Bitmap? = null
    var caption: String? = null
    override fun onCreateLoaderCallback(): LoaderManager.LoaderCallbacks<*> {
        return loaderCallbacks
    }

    fun onBitmapCaptured(caption: String?, bitmap: Bitmap) {
        this.bitmap = bitmap
        this.caption = caption
        // The second load argument is true only when a SharePngLoader already exists and holds a
        // different bitmap or caption.
        val loader: SharePngLoader? = loaderManager.getLoader<Any>(loaderId) as SharePngLoader?
        load(null, loader != null && (loader.bitmap != bitmap || loader.recapText != caption))
    }

    /**
     * Initialized after the methods above in source order, yet before any of them can be called
     * after construction.
     */
    private val loaderCallbacks: LoaderManager.LoaderCallbacks<*> = MultiHandler(18, activity, this)
}
