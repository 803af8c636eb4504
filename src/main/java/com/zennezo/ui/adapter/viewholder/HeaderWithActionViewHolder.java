/*
 * Header row whose title view, the android text1 view, forwards clicks to an optional listener;
 * since the header has no entry the listener is typed on Void and always receives null.
 */
package com.zennezo.ui.adapter.viewholder;

import android.view.View;

import androidx.annotation.Nullable;

import com.zennezo.ui.adapter.EntryClickListener;

public class HeaderWithActionViewHolder
        extends SimpleTextViewHolder
        implements View.OnClickListener {

    public final View titleView;
    @Nullable
    public final EntryClickListener<Void> clickListener;

    public HeaderWithActionViewHolder(View itemView,
                                      @Nullable EntryClickListener<Void> clickListener) {
        super(itemView);
        this.titleView = itemView.findViewById(android.R.id.text1);
        this.clickListener = clickListener;
        this.titleView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only clicks on the title view are forwarded, and nothing happens when no listener was
        // given.
        if (v == titleView && clickListener != null) {
            clickListener.onEntryClick(v, null);
        }
    }
}
