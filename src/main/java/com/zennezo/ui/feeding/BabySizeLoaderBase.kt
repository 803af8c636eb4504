/*
 * Gives BaseLoaderHelper, with id 0, one MultiModeTask built with code 20 as its loader callbacks,
 * and holds a bitmap field. The final override stops subclasses from replacing those callbacks.
 */
package com.zennezo.ui.feeding

import android.content.Context
import android.graphics.Bitmap
import app.consent2.MultiModeTask
import com.zennezo.utils.BaseLoaderHelper
import loader2.LoaderCallbacks
import androidx.loader.app.LoaderManager

abstract class BabySizeLoaderBase(context: Context, loaderManager: LoaderManager) : BaseLoaderHelper(context, loaderManager, 0) {
    @JvmField
    var bitmap: Bitmap? = null
    private val loaderCallbacks = MultiModeTask(20, context, this)

    final override fun onCreateLoaderCallback(): LoaderCallbacks {
        return loaderCallbacks
    }
}
