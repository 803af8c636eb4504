/*
 * Header row that shows a title string in its android text1 view.
 */
package com.zennezo.ui.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class InThisArticleHeaderViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;

    public InThisArticleHeaderViewHolder(View itemView) {
        super(itemView);
        this.titleView = itemView.findViewById(android.R.id.text1);
    }

    public void bind(String title) {
        // A null title clears the text view.
        titleView.setText(title);
    }
}
