package com.zennezo.ui.fragment

import android.os.Bundle
import app.address2.PlaceAddress
import app.address2.PlaceDetailsLoader
import app.taskloader.Loader
import com.zennezo.utils.Outcome
import loader2.LoaderCallbacks

/**
 * Loader callbacks handed out by a loader helper; kind picks the helper. Kind 13: a
 * FormResultHandler's place-details load, whose result fills the form field the loader id names
 * (0 the address field, 1 the city field).
 */
class LoaderCallbacksAdapter(private val target: Any, private val kind: Int) : LoaderCallbacks {

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<*> {
        when (kind) {
            13 -> {
                // bindAndLoad stores all three before it starts the loader.
                val handler = target as FormResultHandler
                return PlaceDetailsLoader(
                    handler.context,
                    handler.inputModel!!,
                    handler.displayModel!!,
                    handler.loaderArgs!!
                )
            }
            else -> throw IllegalArgumentException("No loader callbacks of kind $kind")
        }
    }

    override fun onLoadFinished(loader: Loader<Any?>, data: Any?) {
        when (kind) {
            13 -> {
                // A failed load carries no address, which showResult ignores.
                val outcome = data as Outcome<*>
                (target as FormResultHandler).showResult(loader.id, outcome.value as PlaceAddress?)
            }
        }
    }

    override fun onLoaderReset(loader: Loader<Any?>) {}
}
