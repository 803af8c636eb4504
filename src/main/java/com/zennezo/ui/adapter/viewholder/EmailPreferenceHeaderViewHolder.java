/*
 * Header row for an email category, showing the category name and an info icon. Tapping the icon
 * sends the bound category to the click listener.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ui.adapter.EmailCategory;
import com.zennezo.ui.adapter.EntryClickListener;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

public final class EmailPreferenceHeaderViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {

    public final EntryClickListener<EmailCategory> clickListener;
    public final TextView titleView;

    public EmailCategory category;

    public EmailPreferenceHeaderViewHolder(@NonNull View itemView,
                                           EntryClickListener<EmailCategory> clickListener) {
        super(itemView);
        titleView = itemView.findViewById(android.R.id.text1);
        ImageView infoImageView = itemView.findViewById(android.R.id.icon);
        Context ctx = infoImageView.getContext();
        UIUtils.setTintColorAttr(ctx, R.attr.colorAccent, infoImageView);
        UIUtils.setTintColorRes(ctx, R.color.text_color_secondary3, infoImageView);
        infoImageView.setOnClickListener(this);
        this.clickListener = clickListener;
    }

    public void bindView(EmailCategory category) {
        // Stored so a click reports the category bound most recently; a click before any bind
        // passes null.
        this.category = category;
        this.titleView.setText(category.getName());
    }

    @Override
    public void onClick(View v) {
        clickListener.onEntryClick(v, this.category);
    }
}
