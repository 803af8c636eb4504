package recap

import android.graphics.Bitmap
import app.consent2.MultiHandler
import com.zennezo.recap.PregnancyRecap2Activity
import com.zennezo.ui.feeding.SharePngLoader
import com.zennezo.utils.BaseLoaderHelper

class RecapBitmapLoader(private val context: PregnancyRecap2Activity, loaderManager: o0.f_2) :
    BaseLoaderHelper(context, loaderManager, 2) {
    private var bitmap: Bitmap? = null
    private var caption: String? = null
    override fun onCreateLoaderCallback(): o0.a_2 {
        return loaderCallbacks
    }

    fun onBitmapCaptured(caption: String?, bitmap: Bitmap) {
        this.bitmap = bitmap
        this.caption = caption
        val loader: SharePngLoader? = loaderManager.b(loaderId) as SharePngLoader?
        load(null, loader != null && (loader.bitmap != bitmap || loader.recapText != caption))
    }

    private val loaderCallbacks: o0.a_2 = MultiHandler(18, context, this)
}
