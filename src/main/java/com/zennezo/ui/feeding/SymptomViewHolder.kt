/*
 * Holds one card in a `RecyclerView` list. A tap on the item view sends `item.value` to the
 * callback. A tap on the dismiss view stores a per-child disabled flag in preferences and hides
 * the card at once. `item` and `childId` are assigned by whoever binds the holder, and clicks use
 * whatever values they hold at that moment.
 */
package com.zennezo.ui.feeding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import content.articles.ArticleMeta
import com.google.firebase.crashlytics.internal.concurrency.b_2
import com.zennezo.R
import app.imageloader.ImageLoader
import app.preferences.PreferencesAccess

class SymptomViewHolder(
	itemView: View,
	val imageLoader: ImageLoader,
	private val callback: b_2,
) : RecyclerView.ViewHolder(itemView),
	View.OnClickListener {

	/**
	 * While null, taps on the item view do nothing.
	 */
	var item: ArticleMeta? = null
	/**
	 * Keys the dismiss preference; it is 0 until the binder sets it.
	 */
	var childId: Int = 0

	val titleView: TextView
	val subtitleView: TextView
	val imageView: ImageView
	val actionView: View
	private val dismissView: View

	init {
		titleView = itemView.findViewById(R.id.title)
		dismissView = itemView.findViewById(R.id.action)
		imageView = itemView.findViewById(R.id.image)
		subtitleView = itemView.findViewById(R.id.subtitle)
		actionView = itemView.findViewById(R.id.item)

		actionView.setOnClickListener(this)
		// Both views share this listener; `onClick` tells them apart by view id.
		dismissView.setOnClickListener(this)
	}


	override fun onClick(v: View) {
		when (v.id) {
			R.id.item -> {
				val item = item ?: return
				callback.onItemClick2(v, item.value)
			}
			R.id.action -> {
				val context = v.context
				val sp = PreferencesAccess.getPreferences(context)
				sp.edit()
					.putBoolean("journal_support_content_enabled_$childId", false)
					.apply()
				// The row hides immediately, while `apply` writes the preference asynchronously.
				itemView.visibility = View.GONE
			}
		}
	}
}
