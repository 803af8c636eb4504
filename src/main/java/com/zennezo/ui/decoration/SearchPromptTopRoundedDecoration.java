/*
 * Top-rounded decoration that grows the header's own bottom padding by the card radius and gives
 * items reset to default the feed content background colour.
 */
package com.zennezo.ui.decoration;

import android.content.res.Resources;
import android.view.View;

import androidx.annotation.NonNull;

public class SearchPromptTopRoundedDecoration extends TopRoundedDecoration {
    public int originalBottomPadding = DEFAULT_INT;

    public SearchPromptTopRoundedDecoration(int... roundedViews) {
        super(roundedViews);
    }

    @Override
    public void changeHeaderBottomPadding(View view) {
        Resources resources = view.getContext().getResources();
        // The -1 sentinel makes the first view's padding the base, so repeated calls do not stack:
        // a base of 8 and a radius of 16 give 24 on every call, not 40.
        if (originalBottomPadding == DEFAULT_INT) {
            originalBottomPadding = view.getPaddingBottom();
        }
        int paddingBottom = originalBottomPadding + (int) resources.getDimension(CARD_RADIUS);
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(),
                view.getPaddingRight(), paddingBottom);
    }

    @Override
    public void onDefaultItem(@NonNull View view) {
        view.setBackgroundColor(getDefaultItemBackgroundColor(view.getContext()));
    }
}
