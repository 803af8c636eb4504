/*
 * Shows the lead image of a native article, loading it into the item view through a deferred
 * loading helper. bind() wraps the article's first image and a line colour resource in an
 * ImageRequest. ImageLoadingHelper turns that request into an ImageLoadAction, which runs Picasso
 * with NativeArticleImageTransformation at the view's current size.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.model.articles.Image;
import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.ui.fragment.ViewLifecycleProvider;
import com.zennezo.utils.NativeArticleImageTransformation;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.ViewSizeDependentAction;
import com.qualalia.view.R;

public class ArticleImageViewHolder extends RecyclerView.ViewHolder {

    public final SimpleDeferredImageLoadingHelper<ImageView, ImageRequest> imageHelper;
    public final ImageView imageView;

    public ArticleImageViewHolder(
            @NonNull View imageView,
            @NonNull ViewLifecycleProvider lifecycleProvider) {
        super(imageView);
        // The item view itself must be the ImageView, or the cast throws ClassCastException.
        this.imageView = (ImageView) imageView;
        this.imageHelper = new ImageLoadingHelper(lifecycleProvider, this.imageView);
    }

    public void bind(@NonNull NativeArticle article) {
        // Index 0 is read without a length check, so the article must have at least one image; an
        // empty array throws ArrayIndexOutOfBoundsException.
        Image image = article.getImages()[0];
        ImageRequest request = new ImageRequest(image, getImageLineColorRes(article));
        imageHelper.bind(request);
    }

    @ColorRes
    public int getImageLineColorRes(@NonNull NativeArticle article) {
        return R.color.native_article_image_line_color;
    }

    /**
     * Bundles both values the load needs into the helper's single data type, because the helper
     * binds one object per request.
     */
    public static class ImageRequest {

        @ColorRes
        public final int lineColorRes;
        @NonNull
        public final Image image;

        public ImageRequest(@NonNull Image image, @ColorRes int lineColorRes) {
            this.image = image;
            this.lineColorRes = lineColorRes;
        }
    }

    public static class ImageLoadingHelper
            extends SimpleDeferredImageLoadingHelper<ImageView, ImageRequest> {

        public ImageLoadingHelper(
                @NonNull ViewLifecycleProvider lifecycleProvider, @NonNull ImageView imageView) {
            super(lifecycleProvider, imageView, R.id.scroll_container);
        }

        @NonNull
        @Override
        public ViewSizeDependentAction<?> onCreateImageLoadingRequest(
                @NonNull ImageView container, @NonNull ImageRequest data) {
            // The image and colour are unpacked here, so the action keeps no reference to the
            // request.
            return new ImageLoadAction(container, data.image, data.lineColorRes);
        }
    }

    public static class ImageLoadAction extends ViewSizeDependentAction<ImageView> {

        public final Image image;
        @ColorRes
        public final int lineColorRes;

        public ImageLoadAction(@NonNull ImageView target, @NonNull Image image, @ColorRes int lineColorRes) {
            super(target);
            this.image = image;
            this.lineColorRes = lineColorRes;
        }

        @Override
        public void execute(@NonNull ImageView v) {
            Context ctx = v.getContext();
            int width = v.getWidth();
            int height = v.getHeight();
            // No resize, crop or completion callback is requested. The view's width and height,
            // together with the image credit, go only to the transformation.
            UIUtils.getImageLoader(ctx)
                    .load(image.getLink())
                    .placeholder(R.drawable.placeholder_community_rect)
                    .transform(new NativeArticleImageTransformation(
                            ctx, image.getCredit(), width, height,
                            0, lineColorRes))
                    .noFade()
                    .into(v);
        }
    }
}
