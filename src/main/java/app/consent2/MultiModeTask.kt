package app.consent2

import android.content.Context
import android.os.Bundle
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.zennezo.ui.NavigationUtils
import com.zennezo.ui.feeding.ContentLoader
import com.zennezo.ui.feeding.JournalSymptomsFragment
import com.zennezo.ui.feeding.Symptom
import com.zennezo.ui.feeding.SymptomsListLoader
import com.zennezo.utils.Outcome

/**
 * Loader callbacks picked by [kind]. Kind 19 (ContentLoader of JournalSymptomsFragment, loader
 * 10): the symptom list of the symptoms mode under "mode" in the arguments (SymptomsListLoader);
 * the list becomes the screen's items and goes to its adapter with the selection first. A failed
 * load leaves the items as they were and is destroyed, so the next load runs again.
 */
class MultiModeTask(
    @JvmField val kind: Int,
    context: Context,
    @JvmField val helper: ContentLoader,
) : LoaderManager.LoaderCallbacks<Any?> {

    @JvmField
    val context: Context = context.applicationContext

    init {
        require(kind == 19) { "Unsupported kind=$kind" }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Any?> {
        require(id == helper.loaderId) { "No loader for id=$id" }
        return SymptomsListLoader(context, args?.getInt("mode") ?: 0) as Loader<Any?>
    }

    @Suppress("UNCHECKED_CAST")
    override fun onLoadFinished(loader: Loader<Any?>, data: Any?) {
        val outcome = data as Outcome<*>
        val fragment = helper.owner as JournalSymptomsFragment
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

    override fun onLoaderReset(loader: Loader<Any?>) {}
}
