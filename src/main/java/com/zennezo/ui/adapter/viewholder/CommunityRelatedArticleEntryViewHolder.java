/*
 * Binds a related-article row with a title and a rounded-corner image, and reports taps on the
 * whole row to an optional listener along with the bound article. The image is loaded through
 * Picasso at the size of the image view's layout params. When the article has no image URL, a
 * placeholder background is shown instead.
 */
package com.zennezo.ui.adapter.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.zennezo.content.model.RelatedArticle;
import com.zennezo.ui.adapter.EntryClickListener;
import com.zennezo.utils.PicassoRoundedCornersTransformation;
import com.qualalia.view.R;

public class CommunityRelatedArticleEntryViewHolder
        extends RecyclerView.ViewHolder implements View.OnClickListener  {
    public final TextView titleView;
    public final ImageView imageView;
    public final @Nullable
    EntryClickListener<RelatedArticle> listener;
    public final Picasso picasso;
    /**
     * Null until the first bindView; onClick ignores taps while it is null.
     */
    public RelatedArticle article;

    public CommunityRelatedArticleEntryViewHolder(@NonNull View itemView,
                                                  @NonNull Picasso picasso,
                                                  @Nullable EntryClickListener<RelatedArticle> listener) {
        super(itemView);
        this.picasso = picasso;
        this.listener = listener;
        this.titleView = (TextView) itemView.findViewById(android.R.id.text1);
        this.imageView = (ImageView) itemView.findViewById(android.R.id.icon);
        // The whole row is the click target; the title and image views have no listeners of their
        // own.
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener != null && article != null) {
            listener.onEntryClick(v, article);
        }
    }

    public void bindView(@NonNull RelatedArticle article) {
        this.article = article;
        bindTitle(this.titleView, article);
        bindImage(this.imageView, article);
    }

    public final void bindTitle(@NonNull TextView textView, @NonNull RelatedArticle article) {
        textView.setText(article.getTitle());
    }

    public final void bindImage(@NonNull ImageView imageView, @NonNull RelatedArticle article) {
        String imageUrl = article.getImageUrl();
        if (!TextUtils.isEmpty(imageUrl)) {
            // Picasso's centerCrop needs a target size from resize, so width and height come from
            // the validated layout params; onlyScaleDown leaves images smaller than that size
            // unscaled.
            ViewGroup.LayoutParams lp = CommunityEntryViewHolder.validate(imageView.getLayoutParams());
            picasso.load(imageUrl)
                    .resize(lp.width, lp.height)
                    .centerCrop()
                    .onlyScaleDown()
                    .placeholder(R.drawable.ic_placeholder_dayli_reads_small)
                    .transform(new PicassoRoundedCornersTransformation(imageView.getResources().getDimension(R.dimen.cardview_corner_radius)))
                    .into(imageView);
        } else {
            // Cancelling the pending request stops a load started by an earlier binding of this
            // recycled view from arriving after the image is cleared.
            picasso.cancelRequest(imageView);
            imageView.setImageDrawable(null);
            // The placeholder goes on the background, not the image drawable, which stays null.
            imageView.setBackgroundResource(R.drawable.ic_placeholder_dayli_reads_small);
        }
    }
}
