package app.community2

import android.content.Context
import android.os.Bundle
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.work.impl.WorkDatabase
import app.model.Page
import app.sqlite.CompiledStatement
import com.zennezo.ui.NavigationUtils
import com.zennezo.ui.fragment.BaseFragment
import com.zennezo.ui.fragment.EndlessScrollHelper
import com.zennezo.ui.fragment.SelectionListener
import com.zennezo.utils.ObjectsContainer
import com.zennezo.utils.PagedObjectsContainer
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The three fields serve one of two roles: a fragment, its adapter and its scroll helper for paged
 * loader callbacks, or a database, an in-use flag and a lazily compiled statement for a shared statement.
 */
abstract class BaseLoaderCallbacks : LoaderManager.LoaderCallbacks<ObjectsContainer<*>> {

    val target: Any
    val adapter: Any
    val helper: Any

    constructor(target: BaseFragment, adapter: SelectionListener, helper: EndlessScrollHelper) {
        this.target = target
        this.adapter = adapter
        this.helper = helper
    }

    /**
     * In this role the flag is false while the shared statement is free, and the statement is
     * compiled on first use.
     */
    constructor(database: WorkDatabase) {
        target = database
        adapter = AtomicBoolean(false)
        helper = lazy { newStatement() }
    }

    abstract val sql: String
    abstract fun createLoader(context: Context?, id: Int, args: Bundle?): Loader<ObjectsContainer<*>>

    open fun acquireStatement(): CompiledStatement {
        (target as WorkDatabase).a()
        // Only one caller at a time gets the shared statement; a concurrent caller gets a new one.
        if ((adapter as AtomicBoolean).compareAndSet(false, true)) {
            return (helper as Lazy<*>).value as CompiledStatement
        }
        return newStatement()
    }

    open fun newStatement(): CompiledStatement {
        val query = sql
        val database = target as WorkDatabase
        database.a()
        database.b()
        return database.h().writableDatabase.d(query)
    }

    open fun releaseStatement(statement: CompiledStatement) {
        // Only handing back the shared statement frees it; other statements leave the flag as it
        // is.
        if (statement === (helper as Lazy<*>).value) {
            (adapter as AtomicBoolean).set(false)
        }
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<ObjectsContainer<*>>? {
        // Only loader id 0 is served; any other id gets no loader.
        return if (id == 0) {
            createLoader((target as BaseFragment).context, id, args)
        } else null
    }

    override fun onLoaderReset(loader: Loader<ObjectsContainer<*>>) {}

    open fun deliverResult(loader: Loader<ObjectsContainer<*>>, data: ObjectsContainer<*>) {
        val id = loader.id
        if (id == 0) {
            val fragment = target as BaseFragment
            val host = fragment.host
            val scrollHelper = helper as EndlessScrollHelper
            if (host != null) {
                val list = data.items as List<*>
                val pagedData = data as PagedObjectsContainer<*>
                // A result with an exception counts as empty, so no page is taken from it.
                val count = if (data.exception == null) list.size else 0
                val page = pagedData.page
                val items = adapter as SelectionListener
                var loadedPage: Page? = null
                // For later pages the last item is the newest page and the list replaces the pages
                // held.
                if (page > 1) {
                    if (count > 0) {
                        loadedPage = list[count - 1] as Page
                    }
                    items.setPages(list)
                } else {
                    if (count > 0) {
                        loadedPage = list[0] as Page
                        val pagedList = items.getPagedList()
                        if (pagedList.pages.size > 0) {
                            val number = loadedPage.number
                            // Drop the pages shown so far when the new one does not border them
                            if (number < pagedList.firstPageNumber() - 1 || number > pagedList.lastPageNumber() + 1) {
                                items.setPages(Collections.EMPTY_LIST)
                            }
                        }
                    }
                    items.setCurrentPage(loadedPage)
                }
                NavigationUtils.destroyLoader(LoaderManager.getInstance(fragment), id)
                if (loadedPage != null) {
                    scrollHelper.currentPage = loadedPage.number
                }
            }
            // Runs even when the fragment has no host, so the scroll helper is told the load
            // ended.
            scrollHelper.onPageLoaded()
        }
    }

}
