/*
 * Top-rounded decoration that sets the header's bottom padding to exactly the card radius,
 * dropping the view's own padding, and clears the background of items that are reset to default.
 */
package com.zennezo.ui.decoration;

import android.view.View;

import androidx.annotation.NonNull;

public class SearchResultTopRoundedDecoration extends TopRoundedDecoration {
    @Override
    public void changeHeaderBottomPadding(View view) {
        int paddingBottom = (int) view.getContext().getResources().getDimension(CARD_RADIUS);
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(),
                view.getPaddingRight(), paddingBottom);
    }

    public SearchResultTopRoundedDecoration(int... roundedViews) {
        super(roundedViews);
    }

    @Override
    public void onDefaultItem(@NonNull View view) {
        view.setBackground(null);
    }
}
