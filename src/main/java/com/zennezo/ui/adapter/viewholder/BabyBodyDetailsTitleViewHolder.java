/*
 * Holds the headline and date range views of an article header and hides each one when it has no
 * text.
 */
package com.zennezo.ui.adapter.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualalia.view.R;

public class BabyBodyDetailsTitleViewHolder extends RecyclerView.ViewHolder {
    public final TextView mTitle;
    public final TextView mDateRange;

    public BabyBodyDetailsTitleViewHolder(View itemView) {
        super(itemView);
        mTitle = itemView.findViewById(R.id.native_article_headline);
        mDateRange = itemView.findViewById(R.id.native_article_date_range);
    }

    public void bindDateRange(String dateRange) {
        // GONE rather than INVISIBLE, so an empty date range takes no space. The text is still
        // set, so a reused holder drops its old value.
        mDateRange.setVisibility(TextUtils.isEmpty(dateRange) ? View.GONE : View.VISIBLE);
        mDateRange.setText(dateRange);
    }

    public void bindTitle(CharSequence title) {
        // A null or empty title collapses the view and also clears any text left from an earlier
        // bind.
        mTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        mTitle.setText(title);
    }
}
