/*
 * Connects a BaseLoaderHelper to one SessionLoaderCallbacks created at construction and returned
 * for every callback request. The secondary constructors choose the loader id and source type: 14
 * with type 1 for a ParentingFeedFragment, 24 with type 0 for a PregnancySummaryFragment, each
 * recording that fragment as owner.
 */
package com.zennezo.ui.fragment

import android.content.Context
import androidx.loader.app.LoaderManager
import com.zennezo.utils.BaseLoaderHelper
import schedule.ScheduleMatcher

class SessionLoaderHost(context: Context, loaderManager: LoaderManager, loaderId: Int)
	: BaseLoaderHelper(context, loaderManager, loaderId) {

	/**
	 * Receives this helper and the same loader manager as the base class.
	 */
	val sessionCallbacks = SessionLoaderCallbacks(context, this, loaderManager)
	@JvmField var sessionManager: ScheduleMatcher? = null
	@JvmField var loaderId2 = 1
	var sourceType: Int = 0
	var owner: BaseCallbackFragment? = null

	/**
	 * Returns the single callbacks instance that was created at construction, as androidx's.
	 */
	public override fun onCreateLoaderCallback(): LoaderManager.LoaderCallbacks<*> {
		return sessionCallbacks
	}

	/**
	 * The primary constructor runs first, so sourceType and owner are assigned after the callbacks
	 * exist.
	 */
	constructor(parent: ParentingFeedFragment, context: Context, loaderManager: LoaderManager)
			: this(context, loaderManager, 14) {
		sourceType = 1
		owner = parent
	}

	constructor(parent: PregnancySummaryFragment, context: Context, loaderManager: LoaderManager)
			: this(context, loaderManager, 24) {
		sourceType = 0
		owner = parent
	}
}
