/*
 * Shows one product image in a list row. The constructor wraps the view with id image in a
 * ProductImageLoadingHelper, and bindView passes each Image to that helper. The helper's
 * onCreateImageLoadingRequest turns the view and image into an ImageLoadingAction, and that
 * action's execute performs the actual load. The helper is also given the lifecycle provider and
 * the scroll_container id; when it runs the action is up to its superclass.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.model.articles.Image;
import com.zennezo.ui.fragment.ViewLifecycleProvider;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.ViewSizeDependentAction;
import com.qualalia.view.R;

public class NativeProductImageViewHolder extends RecyclerView.ViewHolder {
    /**
     * Created once per holder, so every bind of this row goes through the same helper instance.
     */
    public final SimpleDeferredImageLoadingHelper<ImageView, Image> imageHelper;

    public NativeProductImageViewHolder(View v, ViewLifecycleProvider viewLifecycleProvider) {
        super(v);
        imageHelper = new ProductImageLoadingHelper(
                viewLifecycleProvider,
                (ImageView) v.findViewById(R.id.image)
        );
    }

    public void bindView(Image image) {
        imageHelper.bind(image);
    }

    public static class ProductImageLoadingHelper
            extends SimpleDeferredImageLoadingHelper<ImageView, Image> {

        public ProductImageLoadingHelper(ViewLifecycleProvider viewLifecycleProvider, ImageView imageView) {
            super(viewLifecycleProvider, imageView, R.id.scroll_container);
        }

        @NonNull
        @Override
        public ViewSizeDependentAction<?> onCreateImageLoadingRequest(
                @NonNull ImageView view,
                @NonNull Image image) {
            // Each request gets a new action that carries the image to load, so no image state is
            // kept between binds.
            return new ImageLoadingAction(view, image);
        }
    }

    public static class ImageLoadingAction extends ViewSizeDependentAction<ImageView> {

        public final Image image;

        public ImageLoadingAction(@NonNull ImageView view, @NonNull Image image) {
            super(view);
            this.image = image;
        }

        @Override
        public void execute(@NonNull ImageView view) {
            final Context context = view.getContext();
            // The size is read when execute runs, not when the action is created, so resize
            // targets whatever size the view has at that moment.
            final int viewWidth = view.getWidth();
            final int viewHeight = view.getHeight();
            // The image is cut to fill exactly the view's bounds: centerCrop fills them and trims
            // the overflow, onlyScaleDown keeps smaller images from being enlarged, and noFade
            // shows the result without a fade-in.
            UIUtils
                    .getImageLoader(context)
                    .load(image.getLink())
                    .placeholder(R.drawable.placeholder_community_rect)
                    .resize(viewWidth, viewHeight)
                    .centerCrop()
                    .onlyScaleDown()
                    .noFade()
                    .into(view);
        }
    }

}
