package app.consent2

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import app.build.ResultLoader
import app.taskloader.Loader
import com.zennezo.R
import com.zennezo.ui.NavigationUtils
import com.zennezo.ui.feeding.BabySizeBitmapLoader
import com.zennezo.ui.feeding.BabySizeLoaderBase
import com.zennezo.ui.feeding.ContentLoader
import com.zennezo.ui.feeding.JournalSymptomsFragment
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
 *   is saved as a picture of the device's gallery; the card's save action is enabled again and
 *   the outcome shown.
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
            else -> GallerySaveLoader(context, (helper as BabySizeLoaderBase).bitmap, "baby_size")
        } as Loader<Any>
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
                // One save per tap: the card's action starts the next one with a new capture.
                NavigationUtils.destroyLoader(helper.loaderManager, loader.id)
                val fragment = (helper as BabySizeBitmapLoader).fragment
                if (fragment.host == null) {
                    return
                }
                fragment.actionView?.isEnabled = true
                val saved = outcome.exception == null && outcome.value != null
                CommonUtils.showToast(
                    if (saved) R.string.saved_snackbar_saved else R.string.saved_snackbar_retry,
                    fragment.requireContext()
                )
            }
        }
    }

    override fun onLoaderReset(loader: Loader<Any>) {}

    /**
     * Saves [bitmap] as a PNG picture of the shared gallery (Pictures) and gives its Uri; no
     * bitmap, or a store that refuses the picture, gives a failed outcome.
     */
    class GallerySaveLoader(context: Context, private val bitmap: Bitmap?, private val name: String) :
        ResultLoader(context) {

        override fun loadInBackground(): Any {
            val image = bitmap ?: return Outcome<Any?>(500, IllegalStateException("No picture"), "")
            return try {
                val values = ContentValues(3)
                values.put(MediaStore.Images.Media.DISPLAY_NAME, name + "_" + System.currentTimeMillis() + ".png")
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                }
                val resolver = context.contentResolver
                val uri: Uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                    ?: return Outcome<Any?>(500, IllegalStateException("No picture row"), "")
                resolver.openOutputStream(uri).use { out ->
                    if (out == null || !image.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                        resolver.delete(uri, null, null)
                        return Outcome<Any?>(500, IllegalStateException("Picture not written"), "")
                    }
                }
                Outcome(uri)
            } catch (e: Exception) {
                Outcome<Any?>(500, e, "")
            }
        }
    }
}
