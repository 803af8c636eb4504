/*
 * A view holder for a prompt row that may offer account creation. bindView picks the title text
 * and button visibility from the bookmarked flag, and taps on the button go to an optional
 * listener.
 */
package com.zennezo.ui.fragment.discover;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.comscore.R;

public class CreateAccountViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    @Nullable
    public final View createAccountButton;
    @Nullable
    public final TextView titleView;
    @Nullable
    public final CreateAccountClickListener createAccountListener;

    public CreateAccountViewHolder(@NonNull View itemView, @Nullable CreateAccountClickListener createAccountListener) {
        super(itemView);
        this.createAccountListener = createAccountListener;
        // The title id comes from com.comscore.R and the button id from the app's R; either view
        // may be missing from the layout.
        this.titleView = itemView.findViewById(R.id.title);
        this.createAccountButton = itemView.findViewById(com.qualalia.view.R.id.create_account_bt);
        if (createAccountButton != null) {
            createAccountButton.setOnClickListener(this);
        }
    }

    /**
     * When bookmarked is true, the button is visible and the bookmarked message is shown; when
     * false, the button is gone and the empty-bookmarks message is shown.
     */
    public void bindView(boolean bookmarked) {
        if (createAccountButton != null) {
            createAccountButton.setVisibility(bookmarked ? View.VISIBLE : View.GONE);
        }
        if (titleView != null) {
            titleView.setText(bookmarked ? com.qualalia.view.R.string.community_create_an_account_bookmarked
                    : com.qualalia.view.R.string.community_homepage_empty_my_bookmarks);
        }
    }

    @Override
    public void onClick(View v) {
        if (createAccountListener != null) {
            createAccountListener.onCreateAccountClick();
        }
    }
}
