/*
 * Creates the prompt loader with id 4 and turns its finished task into a delayed message for the
 * activity handler, which then shows the matching prompt. get() supplies a TrackerItemHolder bound
 * to these callbacks and the activity's container view.
 */
package com.zennezo.ui

import android.os.Bundle
import android.view.ViewGroup
import androidx.loader.app.LoaderManager
import androidx.loader.app.LoaderManager.LoaderCallbacks
import androidx.loader.content.Loader
import com.zennezo.R
import supplier.AccountSupplier
import app.tasks.Task2

class MainActivityLoaderCallbacks(@JvmField val activity: MainActivity) :
    AccountSupplier, LoaderCallbacks<Any?> {
    override fun get(): TrackerItemHolder {
        val frameLayout = activity.findViewById<ViewGroup>(R.id.container)
        return TrackerItemHolder(this, frameLayout)
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Any?> {
        return when (id) {
            4 -> PromptLoader(activity)
            else -> throw IllegalArgumentException("Unsupported loader id=$id")
        }
    }

    override fun onLoadFinished(loader: Loader<Any?>, data: Any?) {
        val taskResult = data as Task2?
        if (!activity.isFinishing && !activity.isDestroyed) {
            val lm = LoaderManager.getInstance(activity)
            // The loader id goes to NavigationUtils.destroyLoader before dispatch, whatever the
            // task and even for a null result.
            NavigationUtils.destroyLoader(lm, loader.id)
            if (taskResult != null) {
                // Each task type schedules its prompt message on the activity handler
                when (taskResult.type) {
                    // Task types map to handler codes: type 8 posts code 5, the bmem snackbar, and
                    // type 12 posts code 10, which starts the in-app message loader. Unlisted
                    // types post nothing, and every code waits 1700 ms.
                    1 -> activity.handler?.sendEmptyMessageDelayed(1, 1700L)
                    2 -> activity.handler?.sendEmptyMessageDelayed(2, 1700L)
                    7 -> activity.handler?.sendEmptyMessageDelayed(4, 1700L)
                    8 -> activity.handler?.sendEmptyMessageDelayed(5, 1700L)
                    9 -> activity.handler?.sendEmptyMessageDelayed(6, 1700L)
                    10 -> activity.handler?.sendEmptyMessageDelayed(7, 1700L)
                    12 -> activity.handler?.sendEmptyMessageDelayed(10, 1700L)
                    13 -> activity.handler?.sendEmptyMessageDelayed(11, 1700L)
                    14 -> activity.handler?.sendEmptyMessageDelayed(12, 1700L)
                    15 -> activity.handler?.sendEmptyMessageDelayed(13, 1700L)
                    16 -> activity.handler?.sendEmptyMessageDelayed(14, 1700L)
                    17 -> activity.handler?.sendEmptyMessageDelayed(15, 1700L)
                }
            }
        }
    }

    override fun onLoaderReset(loader: Loader<Any?>) {}
}
