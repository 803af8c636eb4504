package com.zennezo.ui.fragment.discover;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualalia.view.R;
import com.squareup.picasso.Picasso;
import com.zennezo.ui.adapter.OnEmptyViewClickListener;
import com.zennezo.ui.adapter.viewholder.CommunityListEmptyViewHolder;

/**
 * The "my groups" section of Discover while no group is joined: a line pointing to the groups
 * recommended below it. The listener is the recommended carousel's, as DiscoverAdapter hands it.
 */
public final class MyGroupsEmptyViewHolder extends CommunityListEmptyViewHolder {

    public MyGroupsEmptyViewHolder(@NonNull View itemView,
                                   @Nullable OnEmptyViewClickListener listener,
                                   @NonNull Picasso imageLoader) {
        super(itemView, listener, imageLoader);
    }

    @Override
    public void bindText(@NonNull TextView textView) {
        textView.setText(R.string.community_my_groups_empty);
    }
}
