/*
 * Dialog that lets the user switch feeding types on or off, keeping the choices in a FilterState
 * held by its list adapter. The state is taken from saved instance state, else from the arguments,
 * else a new FilterState. It goes back out under the same KEY_STATE key, both when the instance is
 * saved and in the negative button's extras. Both dialog buttons send a tracking event named by
 * the button's text, and that event needs the tracking source found in onAttach.
 */
package com.zennezo.ui.feeding

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter2.StateTextAdapter
import app.decor.InsetDividerDecoration
import app.dialog2.DialogBase
import app.dialog2.ExtendedResultCallback
import app.helpers.AppHelpers
import app.tracking4.ContentItem
import app.tracking4.TrackingManager
import com.lansano.otpublishers.headless.UI.fragment.d_2
import com.zennezo.R
import com.zennezo.ui.ViewClickDispatcher
import com.zennezo.utils.CommonUtils

class FeedingHistoryFilterFragment : DialogBase() {

	private var host: ExtendedResultCallback? = null
	private lateinit var trackingSourceProvider: ContentItem
	private var adapter: StateTextAdapter? = null
	private var analytics: TrackingManager? = null

	override fun getType(): Int {
		return 47
	}

	override fun onAttach(context: Context) {
		super.onAttach(context)
		// Both hosts are looked up at attach time, before any click can reach
		// trackFilterSelection, which reads the lateinit trackingSourceProvider.
		host = CommonUtils.requireCallbackHost(this, ExtendedResultCallback::class.java)
		trackingSourceProvider = CommonUtils.requireCallbackHost(this, ContentItem::class.java)
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		// If the view was never created, adapter is still null and null is stored under the key.
		outState.putParcelable(KEY_STATE, adapter?.state)
	}

	override fun getLayoutId(): Int = R.layout.feeding_history_filter_dialog_fragment

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		val ctx = requireContext()

		analytics = TrackingManager.getInstance(ctx)

		positiveButton.setText(android.R.string.cancel)
		negativeButton.setText(R.string.apply_button)

		view.findViewById<Button>(R.id.clear).setOnClickListener(ViewClickDispatcher(this, 9))

		val list:RecyclerView = view.findViewById(android.R.id.list)
		list.layoutManager = LinearLayoutManager(list.context, RecyclerView.VERTICAL, false)

		val decor = InsetDividerDecoration(
			list.context,
			list.context.resources.getDimensionPixelSize(R.dimen.divider_inset_start),
			2
		)
		list.addItemDecoration(decor)

		val args = requireArguments()

		// The feeding types and their labels, as the tracker's other history filter lists them
		// (FeedingHistoryFilterFragment2, variant 1: breastfeeding also sets flag 2).
		val adapter = StateTextAdapter(
			list.context,
			arrayOf(1, 4, 5, 3, 8, 7, 6),
			arrayOf(2132017877, 2132017879, 2132017882, 2132017881, 2132017880, 2132017883, 2132017878),
			AppHelpers.getParcelableCompat(savedInstanceState ?: args, KEY_STATE, FilterState::class.java) ?: FilterState(),
			1
		)
		// Kept in the field so onSaveInstanceState and getNegativeExtras can read the adapter's
		// live state.
		list.adapter = adapter
		this.adapter = adapter
	}

	override fun getNegativeExtras(): Bundle {
		val b = Bundle(1)
		// The Bundle is sized for its single entry, and the negative button's result carries the
		// current selections under the same key the dialog reads its arguments from.
		b.putParcelable(KEY_STATE, adapter?.state)
		return b
	}

	override fun onPositiveClick(v: View) {
		super.onPositiveClick(v)
		trackFilterSelection(v)
	}

	override fun onNegativeClick(v: View) {
		super.onNegativeClick(v)
		trackFilterSelection(v)
	}

	private fun trackFilterSelection(v:View) {
		// The cast needs v to be a TextView, such as a Button, and throws otherwise. The button's
		// shown text becomes the tracked link name, so it differs between the two buttons.
		analytics?.trackLinkClickSimple(trackingSourceProvider, "baby_tracker", (v as TextView).text.toString(), "customize-brt")
	}

	companion object {

		private const val KEY_STATE =
			"FeedingHistoryFilterDialogFragment.STATE"

	}
}
