package recap

import android.graphics.Bitmap
import app.consent2.MultiHandler
import com.zennezo.recap.PregnancyRecap2Activity
import com.zennezo.ui.feeding.SharePngLoader
import com.zennezo.utils.BaseLoaderHelper

class RecapBitmapLoader(val activity: PregnancyRecap2Activity, loaderManager: o0.b_2) :
    BaseLoaderHelper(activity, loaderManager, 2) {
    var bitmap: Bitmap? = null
    var caption: String? = null
    override fun onCreateLoaderCallback(): o0.a_2 {
        return loaderCallbacks
    }

    fun onBitmapCaptured(caption: String?, bitmap: Bitmap) {
        this.bitmap = bitmap
        this.caption = caption
        val loader: SharePngLoader? = loaderManager.b(loaderId) as SharePngLoader?
        load(null, loader != null && (loader.bitmap != bitmap || loader.recapText != caption))
    }

    private val loaderCallbacks: o0.a_2 = MultiHandler(18, activity, this)
}
