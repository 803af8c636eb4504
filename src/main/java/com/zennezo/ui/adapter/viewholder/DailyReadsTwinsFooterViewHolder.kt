/*
 * Footer row with one action view. A click on it passes that view to seeMoreCallback's
 * onDailyReadsTwinsSeeMore, and does nothing when the callback is null.
 */
package com.zennezo.ui.adapter.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder
import com.qualalia.view.R

class DailyReadsTwinsFooterViewHolder(
   itemView: View,
   private val seeMoreCallback: WeekByWeekBuilder.Callback?,
) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

   /** R.id.action */
   private val actionView = itemView.findViewById<View>(R.id.action).also {
      // The holder registers itself as the click listener while the field is initialised.
      it.setOnClickListener(this)
   }

   override fun onClick(view: View) {
      when (view.id) {
         R.id.action -> {
            seeMoreCallback?.onDailyReadsTwinsSeeMore(actionView)
         }
      }
   }
}
