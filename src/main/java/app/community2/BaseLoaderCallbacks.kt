package app.community2

import android.content.Context
import android.os.Bundle
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import app.feed.model.FeedPage
import com.zennezo.ui.NavigationUtils
import com.zennezo.ui.fragment.BaseFragment
import com.zennezo.ui.fragment.EndlessScrollHelper
import com.zennezo.ui.fragment.SelectionListener
import com.zennezo.utils.CodedResult
import com.zennezo.utils.Outcome
import java.util.Collections

/**
 * Paged loader callbacks: a fragment, its adapter and its scroll helper. The result is a
 * PagedCursorLoader's: its value the loaded pages, its statusCode the first page asked for.
 */
abstract class BaseLoaderCallbacks : LoaderManager.LoaderCallbacks<Outcome<*>> {

    val target: Any
    val adapter: Any
    val helper: Any

    constructor(target: BaseFragment, adapter: SelectionListener, helper: EndlessScrollHelper) {
        this.target = target
        this.adapter = adapter
        this.helper = helper
    }

    abstract fun createLoader(context: Context?, id: Int, args: Bundle?): Loader<Outcome<*>>

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Outcome<*>> {
        // Only loader id 0 is served; any other id is refused.
        return if (id == 0) {
            createLoader((target as BaseFragment).context, id, args)
        } else throw IllegalArgumentException("Unknown loader id $id")
    }

    override fun onLoaderReset(loader: Loader<Outcome<*>>) {}

    open fun deliverResult(loader: Loader<Outcome<*>>, data: Outcome<*>) {
        val id = loader.id
        if (id == 0) {
            val fragment = target as BaseFragment
            val host = fragment.host
            val scrollHelper = helper as EndlessScrollHelper
            if (host != null) {
                // A failed load holds no pages. Read through the getters: a CodedResult keeps its
                // value and exception in the outcome it wraps, not in its own fields.
                val list = (data.getValue() as List<*>?).orEmpty()
                val pagedData = data as CodedResult
                // A result with an exception counts as empty, so no page is taken from it.
                val count = if (data.getException() == null) list.size else 0
                val page = pagedData.statusCode
                val items = adapter as SelectionListener
                var loadedPage: FeedPage? = null
                // For later pages the last item is the newest page and the list replaces the pages
                // held.
                if (page > 1) {
                    if (count > 0) {
                        loadedPage = list[count - 1] as FeedPage
                    }
                    items.setItems(list as List<FeedPage>)
                } else {
                    if (count > 0) {
                        loadedPage = list[0] as FeedPage
                        val pagedList = items.selected
                        if (pagedList.pages.size > 0) {
                            val number = loadedPage.pageNumber
                            // Drop the pages shown so far when the new one is empty or does not border them
                            if (loadedPage.items.isEmpty() || number < pagedList.firstPageNumber - 1 || number > pagedList.lastPageNumber + 1) {
                                items.setItems(Collections.emptyList())
                            }
                        }
                    }
                    items.setDetails(loadedPage)
                }
                NavigationUtils.destroyLoader(LoaderManager.getInstance(fragment), id)
                if (loadedPage != null) {
                    scrollHelper.page = loadedPage.pageNumber
                }
            }
            // Runs even when the fragment has no host, so the scroll helper is told the load
            // ended.
            scrollHelper.onEmptyRetry()
        }
    }

}
