/*
 * Shows the journal home as a grid. The span count comes from resources, and a `FeedingAdapter` is
 * fed by loader 0, whose loader is a `JournalModeLoader`, through the type 0
 * `FragmentCallbackHolder`. The loader is keyed to the signed-in account: it is reused on view
 * creation unless it belongs to a different account, and it is always restarted when the account
 * is validated. A screen view is reported only once `section` has been set.
 */
package com.zennezo.ui.feeding

import app.account.AccountProfile
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.crashlytics.internal.concurrency.b_2
import com.zennezo.R
import com.zennezo.utils.CommonUtils
import constants.Extras
import app.view.insets.setupRecyclerInsets
import app.breastfeeding.JournalModeLoader
import app.feed.model.AccountSettings
import app.tracking4.TrackingManager

/**
 * Journal Home Screen
 */
class JournalHomeFragment : JournalTool() {

	private val loaderCallbacks = FragmentCallbackHolder(this, 0)
	private val loadCallback = b_2(this, 19)

	lateinit var progressView: View
	private lateinit var list: RecyclerView
	var adapter: FeedingAdapter? = null

	/**
	 * Stays null until assigned from outside; until then the screen is not tracked.
	 */
	var section: String? = null

	override fun getSubtitle(): String? = "Journal_home_view"

	override fun getLabel(): String? = "05613ddeae4445c7b134fa1ad0f8ceb3"

	override fun getLink(): String? = "journal_home"

	override fun isScreenTrackable(): Boolean {
		return super.isScreenTrackable() && section != null
	}

	override fun onScreenTracked() {
		val section = section ?: return
		// The screen's page fields, then the section; sent as the history screen sends its view.
		val params = TrackingManager.buildPageViewParams(this)
		// The section is added under `internal_section` after the common page-view fields.
		params["internal_section"] = section
		tracker.sendEvent("tools_journal_home_view_screen_view", params, null)
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?,
	): View {
		return inflater.inflate(R.layout.journal_home_screen, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		progressView = view.findViewById(android.R.id.progress)
		list = view.findViewById(android.R.id.list)

		val context = view.context

		val resources = context.resources
		// The count comes from a resource, so it can differ by configuration; the span lookup and
		// the spacing use the same value.
		val spanCount = resources.getInteger(R.integer.column_count_journal_home)

		val layoutManager = GridLayoutManager(context, spanCount)
		layoutManager.spanSizeLookup = FeedingSpanLookup(spanCount, 0)
		list.layoutManager = layoutManager
		list.addItemDecoration(
			GridSpacingDecoration(
				spanCount,
				resources.getDimensionPixelSize(R.dimen.list_divider_width),
				resources.getDimensionPixelSize(R.dimen.list_gutter),
				0,
			)
		)
		setupRecyclerInsets(list)

		adapter = FeedingAdapter(context, spanCount, loadCallback)
		list.adapter = adapter

		val account = presenter.authState.account

		val lm = loader2.LoaderManager.getInstance(this)

		val args = Bundle(1)
		args.putParcelable(Extras.EXTRA_ACCOUNT, account)

		// Restart only when the running loader belongs to another account
		val loader = lm.getLoader(0) as JournalModeLoader?
		if (loader != null && loader.account != account) {
			// Restarting drops the old account's data and loads again with the new arguments.
			lm.restartLoader(0, args, loaderCallbacks)
		} else {
			// Reuses an existing loader and its last result if there is one, or creates it from
			// `args`.
			lm.initLoader(0, args, loaderCallbacks)
		}
	}

	override fun onAccountValidated(accountInfo: AccountProfile, cached: AccountSettings) {
		val lm = loader2.LoaderManager.getInstance(this)
		val args = Bundle(1)
		args.putParcelable(Extras.EXTRA_ACCOUNT, cached.account)
		// Always restarts, so the journal reloads for the validated account even if it is
		// unchanged.
		lm.restartLoader(0, args, loaderCallbacks)
	}
}
