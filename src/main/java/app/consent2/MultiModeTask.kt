package app.consent2

import android.content.Context
import android.net.Uri
import android.os.Bundle
import app.taskloader.Loader
import com.zennezo.ui.NavigationUtils
import com.zennezo.ui.feeding.BabySizeBitmapLoader
import com.zennezo.ui.feeding.BabySizeLoaderBase
import com.zennezo.ui.feeding.ContentLoader
import com.zennezo.ui.feeding.JournalSymptomsFragment
import com.zennezo.ui.feeding.ShareJpegLoader
import com.zennezo.ui.feeding.Symptom
import com.zennezo.ui.feeding.SymptomsListLoader
import com.zennezo.utils.BaseLoaderHelper
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.Outcome
import loader2.LoaderCallbacks

/**
 * Loader callbacks of a loader helper, picked by [kind]:
 * - 19 (ContentLoader of JournalSymptomsFragment, loader 10): the symptom list of the symptoms
 *   mode under "mode" in the arguments (SymptomsListLoader) becomes the screen's items and goes to
 *   its adapter with the selection first. A failed load is destroyed, so the next load runs again.
 * - 20 (BabySizeBitmapLoader of BabySizeFragment): the captured baby size card ([BabySizeLoaderBase.bitmap])
 *   is written as a JPEG (ShareJpegLoader) and goes to the share chooser; the card's share action is
 *   enabled again, and a failed write shows a toast.
 */
class MultiModeTask(
    @JvmField val kind: Int,
    context: Context,
    @JvmField val helper: BaseLoaderHelper,
) : LoaderCallbacks {

    @JvmField
    val context: Context = context.applicationContext

    init {
        require(kind == 19 || kind == 20) { "Unsupported kind=$kind" }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Any> {
        require(id == helper.loaderId) { "No loader for id=$id" }
        return when (kind) {
            19 -> SymptomsListLoader(context, args?.getInt("mode") ?: 0)
            else -> ShareJpegLoader(context, (helper as BabySizeLoaderBase).bitmap!!)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onLoadFinished(loader: Loader<Any>, data: Any?) {
        val outcome = data as Outcome<*>
        when (kind) {
            19 -> {
                val fragment = (helper as ContentLoader).owner as JournalSymptomsFragment
                val symptoms = outcome.value as List<Symptom>?
                if (outcome.exception != null || symptoms == null) {
                    if (fragment.host != null) {
                        NavigationUtils.destroyLoader(helper.loaderManager, loader.id)
                    }
                    return
                }
                fragment.items = symptoms
                JournalSymptomsFragment.updateAdapterItems(fragment)
            }
            else -> {
                // One share per tap: the card's action starts the next one with a new capture.
                NavigationUtils.destroyLoader(helper.loaderManager, loader.id)
                val fragment = (helper as BabySizeBitmapLoader).fragment
                val activity = fragment.activity ?: return
                fragment.actionView?.isEnabled = true
                val uri = outcome.value as Uri?
                if (uri != null) {
                    MultiHandler.sharePicture(activity, uri, "image/jpeg")
                } else {
                    CommonUtils.showToast(2132018589, activity)
                }
            }
        }
    }

    override fun onLoaderReset(loader: Loader<Any>) {}
}
