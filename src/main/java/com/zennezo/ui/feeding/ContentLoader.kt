/*
 * Holds one of three loader-callback objects, chosen by which constructor runs, and returns it
 * from onCreateLoaderCallback. Each constructor records a type code, the owning screen and the
 * callbacks object, and passes its own integer to BaseLoaderHelper. The when in
 * onCreateLoaderCallback uses the type code to cast the field back to the class its constructor
 * stored.
 */
package com.zennezo.ui.feeding

import android.content.Context
import android.view.View
import androidx.webkit.internal.i_2
import app.consent2.MultiHandler
import app.consent2.MultiModeTask
import com.zennezo.ui.fragment.CommunityGroupDetailFragment
import com.zennezo.utils.BaseLoaderHelper
import loader2.LoaderCallbacks
import androidx.loader.app.LoaderManager

class ContentLoader : BaseLoaderHelper {


    /**
     * Set only by the constructors: 0 for the journal-symptoms fragment, 1 for the activity, 2 for
     * the community-group fragment. It must match the class in loaderCallbacks, or the cast in
     * onCreateLoaderCallback throws.
     */
    val type: Int
    val owner: Any
    val loaderCallbacks: LoaderManager.LoaderCallbacks<*>

    constructor(loaderManager: LoaderManager, fragment: JournalSymptomsFragment, context: Context) : super(
        context,
        loaderManager,
        10
    ) {
        type = 0
        owner = fragment
        loaderCallbacks = MultiModeTask(
            19,
            context,
            this
        )
    }

    constructor(
        activity: SymptomsRelatedContentActivity,
        loaderManager: LoaderManager
    ) : super(activity, loaderManager, 0) {
        type = 1
        owner = activity
        loaderCallbacks = MultiHandler(17,activity,this)
    }

    constructor(fragment: CommunityGroupDetailFragment, context: Context, loaderManager: LoaderManager) : super(
        context,
        loaderManager,
        166
    ) {
        type = 2
        owner = fragment
        loaderCallbacks = i_2(this, 21)
    }

    /**
     * Type 1 also shows the activity's progress view each time callbacks are requested; type 2
     * takes the else branch.
     */
    override fun onCreateLoaderCallback(): LoaderManager.LoaderCallbacks<*> =
        when (type) {
            0 -> loaderCallbacks as MultiModeTask
            1 -> {
                (owner as SymptomsRelatedContentActivity).progressView?.setVisibility(View.VISIBLE)
                loaderCallbacks as MultiHandler
            }
            else -> loaderCallbacks as i_2
        }
}
