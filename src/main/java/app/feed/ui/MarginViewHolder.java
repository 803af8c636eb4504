/*
 * Article image holder that sets the row's top margin after the normal bind: listMarginV2 for
 * articles without a sponsor, and zero for sponsored ones.
 */
package app.feed.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.R;
import com.zennezo.ui.fragment.ItemCallback;
import app.imageloader.ImageLoader;
import content.articles.Article;

public final class MarginViewHolder extends ArticleImageHolder {

    public MarginViewHolder(@NonNull View itemView, @Nullable ItemCallback callback,
            @NonNull ImageLoader glideRequests) {
        super(itemView, callback, glideRequests);
    }

    @Override
    public void bind(Article item) {
        super.bind(item);
        // An article counts as sponsored when its sponsor field is non-null.
        final boolean sponsored = item.sponsor != null;
        ViewGroup.LayoutParams lp = this.itemView.getLayoutParams();
        // Layout params without margins are left unchanged. Otherwise the margin is rewritten on
        // every bind, so a recycled row gets the value for its current article.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams)lp).topMargin =
                    !sponsored ? itemView.getResources().getDimensionPixelSize(R.dimen.listMarginV2) : 0;
        }
    }
}
