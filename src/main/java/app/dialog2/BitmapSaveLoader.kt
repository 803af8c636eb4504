/*
 * Ties the symptoms report dialog to the loader with id BITMAP_SAVE_LOADER_ID through the base
 * helper, handing it the callbacks object created here and keeping an optional bitmap slot.
 */
package app.dialog2

import android.content.Context
import android.graphics.Bitmap
import app.consent2.MultiHandler
import com.zennezo.utils.BaseLoaderHelper
import loader2.LoaderCallbacks
import androidx.loader.app.LoaderManager

class BitmapSaveLoader(
    loaderManager: LoaderManager,
    val fragment: CommonSymptomsReportDialogFragment,
    context: Context,
): BaseLoaderHelper(context, loaderManager, CommonSymptomsReportDialogFragment.BITMAP_SAVE_LOADER_ID) {

    override fun onCreateLoaderCallback(): LoaderCallbacks {
        return callbacks
    }

    var bitmap: Bitmap? = null

    val callbacks = MultiHandler(18, context, this)
}
