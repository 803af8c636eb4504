package app.article.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.R;
import com.zennezo.ui.fragment.BannerAdListener;
import content.articles.ArticleCategory;

/**
 * Header row of a sectioned article: its body and summary, and a button naming the medical
 * reviewer. A tap on the button opens the reviewer's profile page in the article's fragment.
 */
public final class SectionHeaderHolder
        extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final BannerAdListener fragment;
    public final TextView bodyView;
    public final TextView summaryView;
    public final View reviewerButton;
    public final TextView reviewerView;

    @Nullable
    public ArticleCategory reviewer;

    public SectionHeaderHolder(@NonNull View itemView, BannerAdListener fragment) {
        super(itemView);
        this.fragment = fragment;
        this.bodyView = (TextView) itemView.findViewById(R.id.body);
        this.summaryView = (TextView) itemView.findViewById(R.id.summary);
        this.reviewerButton = itemView.findViewById(R.id.reviewer_button);
        this.reviewerView = (TextView) itemView.findViewById(R.id.reviewer_name);
    }

    @Override
    public void onClick(View v) {
        // Taps do nothing without a fragment or a bound reviewer.
        if (fragment != null && reviewer != null) {
            fragment.fragment.openLink(reviewer.profileUrl);
        }
    }
}
