/*
 * Shows one article image in a square view and tells an optional shared-element listener whether a
 * bitmap ended up in it. bind hands the image to loadImage. With an image, loadImage posts an
 * ImageLoadAction whose execute step reads the view's width and height and asks the image loader
 * for a square, center-cropped copy. With no image, it clears the view and its pending work.
 * Results go to a WeakHolderImageTarget made once per holder, and its load and failure callbacks
 * lead back to notifySharedElementReady, which calls either onSharedElement or
 * onNoSharedElementProvided.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.zennezo.content.model.articles.Image;
import com.zennezo.ui.SharedElementPreparedListener;
import com.zennezo.ui.fragment.ViewLifecycleProvider;
import com.zennezo.ui.view.ImageViewCircleWrapperTarget;
import com.zennezo.ui.view.SquareImageView;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.ViewSizeDependentAction;
import com.qualalia.view.R;

import java.lang.ref.WeakReference;

public class YourBabyBodyArticleImageViewHolder extends RecyclerView.ViewHolder {

    @Nullable
    public final SharedElementPreparedListener sharedElementListener;

    public final SquareImageView imageView;
    /**
     * Created once in the constructor and given to every ImageLoadAction, so each load for this
     * holder reports back through the same weak holder reference.
     */
    private final Target mImageTarget;
    /**
     * The action most recently posted by loadImage; a non-null image replaces it, and a null image
     * leaves the old reference in place.
     */
    public ViewSizeDependentAction<?> imageAction;

    public YourBabyBodyArticleImageViewHolder(
            @NonNull View itemView,
            @NonNull ViewLifecycleProvider lifecycleProvider,
            @Nullable SharedElementPreparedListener sharedElementListener) {

        super(itemView);

        imageView = itemView.findViewById(R.id.native_article_image);
        imageView.setSquareState(true);

        this.sharedElementListener = sharedElementListener;
        // The target holds this holder only weakly, so a pending load does not keep the holder
        // reachable through the target.
        mImageTarget = new WeakHolderImageTarget(this, imageView);
        // A fixed transition name lets a shared-element transition match this image; callers can
        // override it through setTransitionName.
        setTransitionName("yourbabybodyimage");
    }

    public final void loadImage(@NonNull ImageView imageView, @Nullable Image image) {
        if (image != null) {
            imageAction = new ImageLoadAction(imageView, image, mImageTarget);
            imageAction.post();
        } else {
            // With no image, the action and any loader request tied to the view are cancelled, the
            // drawable is cleared, and the listener is told there is no shared element.
            ViewSizeDependentAction.cancel(imageView);
            UIUtils.getImageLoader(imageView.getContext()).cancelRequest(imageView);
            imageView.setImageDrawable(null);
            notifySharedElementReady(false);
        }
    }

    /**
     * The listener is optional, and with none set the result is dropped; true means imageView now
     * holds the bitmap and can serve as the shared element.
     */
    public void notifySharedElementReady(boolean hasBitmap) {
        if (sharedElementListener != null) {
            if (hasBitmap) {
                sharedElementListener.onSharedElement(imageView);
            } else {
                sharedElementListener.onNoSharedElementProvided();
            }
        }
    }

    public void bind(@Nullable Image image) {
        loadImage(imageView, image);
    }

    public void setTransitionName(@Nullable String transitionName) {
        ViewCompat.setTransitionName(imageView, transitionName);
    }

    public static class ImageLoadAction extends ViewSizeDependentAction<ImageView> {

        @NonNull
        public final Image image;
        @NonNull
        private final Target mTarget;

        public ImageLoadAction(@NonNull ImageView imageView, @NonNull Image image, @NonNull Target target) {
            super(imageView);
            this.image = image;
            mTarget = target;
        }

        @Override
        public void execute(@NonNull ImageView imageView) {
            final Context context = imageView.getContext();
            // Taking the smaller side keeps the request square: a 300x280 view asks for 280x280,
            // and onlyScaleDown leaves smaller sources at their own size.
            final int size = Math.min(imageView.getWidth(), imageView.getHeight());

            // The result skips the memory cache, shows the placeholder while loading, and is
            // delivered to the shared target rather than straight into the view so the holder
            // hears about success or failure.
            UIUtils.getImageLoader(context)
                    .load(image.getLink())
                    .memoryPolicy(MemoryPolicy.NO_STORE)
                    .resize(size, size)
                    .centerCrop()
                    .onlyScaleDown()
                    .placeholder(R.drawable.placeholder_community_rect)
                    .noFade()
                    .into(mTarget);
        }
    }

    /**
     * After the parent class has handled the result, reports success or failure to the holder, if
     * the holder is still reachable.
     */
    public static class WeakHolderImageTarget extends ImageViewCircleWrapperTarget {
        public final WeakReference<YourBabyBodyArticleImageViewHolder> holderRef;

        public WeakHolderImageTarget(@Nullable YourBabyBodyArticleImageViewHolder holder,
                                     @NonNull ImageView imageView) {
            super(imageView, 0f);
            holderRef = new WeakReference<>(holder);
        }

        /**
         * If the holder has already been collected, the result is dropped silently.
         */
        public final void notifyResult(boolean hasBitmap) {
            YourBabyBodyArticleImageViewHolder holder = holderRef.get();
            if (holder != null) {
                holder.notifySharedElementReady(hasBitmap);
            }
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            // Parent handling runs first, so the view is updated before the listener is told.
            super.onBitmapFailed(e, errorDrawable);
            notifyResult(false);
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            super.onBitmapLoaded(bitmap, from);
            notifyResult(true);
        }
    }
}
