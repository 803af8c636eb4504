/*
 * Shows one community review, with its body as plain text and an optional author line, and
 * forwards taps on the review container. bindView stores the review for onClick and fills both
 * views. A tap reaches the callback only when a callback exists and the review has a non-empty
 * link, so reviews without a link do nothing when tapped.
 */
package com.zennezo.ui.adapter.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.ProductCommunityReview;
import com.zennezo.ui.adapter.NativeProductsCallback;
import com.zennezo.utils.HtmlUtils;
import com.qualalia.view.R;

public class NativeProductReviewViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {
    public final NativeProductsCallback callback;
    public TextView authorView;
    public TextView titleView;
    public ProductCommunityReview review;

    public NativeProductReviewViewHolder(View v, NativeProductsCallback callback) {
        super(v);
        this.callback = callback;
        titleView = v.findViewById(android.R.id.text1);
        authorView = v.findViewById(android.R.id.text2);
        v.findViewById(R.id.review_container).setOnClickListener(this);
    }

    public final void bindTitle(ProductCommunityReview review) {
        // Converting the HTML body to plain text keeps markup from appearing in the title view.
        titleView.setText(HtmlUtils.toPlainText(review.getText()));
    }

    public final void bindAuthor(ProductCommunityReview review) {
        final String author = review.getAuthorName();
        // An empty or null author hides the line. Visibility is set in both branches so a reused
        // view does not keep the previous review's state.
        if (TextUtils.isEmpty(author)) {
            authorView.setVisibility(View.GONE);
        } else {
            authorView.setVisibility(View.VISIBLE);
            authorView.setText(
                    authorView.getContext().getString(R.string.native_article_product_reviews_author_pattern,
                            author)
            );
        }
    }

    public void bindView(ProductCommunityReview review) {
        this.review = review;
        bindTitle(review);
        bindAuthor(review);
    }

    @Override
    public void onClick(View v) {
        // This reads the review stored by bindView, so a click is only handled correctly after a
        // bind.
        if (callback != null && !TextUtils.isEmpty(review.getLink())) {
            callback.onProductReviewClick(v, review);
        }
    }
}
