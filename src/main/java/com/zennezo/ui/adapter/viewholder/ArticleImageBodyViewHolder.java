/*
 * Binds an article body image with its caption, credit, external-link icon and fullscreen icon,
 * and sends clicks on the icons and the credit to the callbacks given at construction. bind()
 * stores the image for later clicks, runs each bindX step and hides the whole item when the image
 * is null. Loading is deferred through BodyImageLoadingHelper, which builds a BodyImageLoadAction
 * that sizes the Picasso request to the image view and reports to an ImageTintCallback. On success
 * that callback samples the loaded bitmap under each overlay icon and tints the icon white or
 * tintColor for contrast. If an icon has no size yet, it re-posts itself through
 * TintRefreshAction.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.zennezo.content.model.articles.Image;
import com.zennezo.ui.adapter.articles.ArticleImageListener;
import com.zennezo.ui.fragment.ViewLifecycleProvider;
import com.zennezo.utils.ClickableSpanCallback;
import com.zennezo.utils.NativeArticleImageTransformation;
import com.zennezo.utils.Recyclable;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.ViewSizeDependentAction;
import com.zennezo.utils.VisibilityCallback;
import com.zennezo.utils.spans.CustomURLSpan;
import com.qualalia.view.R;

import java.lang.ref.WeakReference;

public class ArticleImageBodyViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, Recyclable {

    public final DeferredImageLoadingHelper<ImageView, Image> imageHelper;
    public final ImageView imageView;
    public final TextView captionView;
    public final TextView creditView;
    public final ImageView linkView;
    public final ImageView fullscreenView;
    public final ClickableSpanCallback spanCallback;
    public final ArticleImageListener imageListener;
    /**
     * Set by bind() and read later by onClick, so clicks act on the image bound most recently.
     */
    public Image image;

    public ArticleImageBodyViewHolder(
            @NonNull View itemView,
            @Nullable ClickableSpanCallback spanCallback,
            @Nullable ArticleImageListener listener,
            @NonNull ViewLifecycleProvider lifecycleProvider) {
        super(itemView);
        this.spanCallback = spanCallback;
        imageListener = listener;
        imageView = itemView.findViewById(R.id.native_article_image);
        linkView = itemView.findViewById(R.id.native_article_image_link);
        linkView.setOnClickListener(this);
        fullscreenView = itemView.findViewById(R.id.native_article_fullscreen);
        fullscreenView.setOnClickListener(this);
        captionView = itemView.findViewById(R.id.native_article_image_caption);
        creditView = itemView.findViewById(R.id.native_article_image_credit);
        creditView.setOnClickListener(this);
        // The helper is given the overlay icons as well as the image view, so each load can cancel
        // work pending on them and tint them afterwards.
        imageHelper = new BodyImageLoadingHelper(
                lifecycleProvider, imageView, fullscreenView, linkView);
    }

    /**
     * Every bindX step returns early on null, so a null image leaves the old caption and credit in
     * place; the item is set to GONE at the end so they are not shown.
     */
    public void bind(@Nullable Image image) {
        this.image = image;
        bindImage(image);
        bindLink(image);
        bindFullscreen(image);
        bindCaption(image);
        bindCredit(image);
        itemView.setVisibility(image != null ? View.VISIBLE : View.GONE);
    }

    public final void bindImage(@Nullable Image image) {
        imageHelper.bind(image);
    }

    public final void bindFullscreen(@Nullable Image image) {
        if (image != null) {
            UIUtils.setTintColorAttr(
                    fullscreenView.getContext(),
                    android.R.attr.textColorPrimaryInverse,
                    fullscreenView);
        }
    }

    public final void bindLink(@Nullable Image image) {
        if (image != null) {
            // The link icon is shown only when a content link exists; clicking it passes that same
            // link to notifyLinkClick.
            linkView.setVisibility(TextUtils.isEmpty(image.getContentLink())
                    ? View.GONE : View.VISIBLE);
            UIUtils.setTintColorAttr(
                    linkView.getContext(),
                    android.R.attr.textColorPrimaryInverse,
                    linkView);
        }
    }

    public final void bindCaption(@Nullable Image image) {
        if (image != null) {
            String caption = image.getCaption();
            captionView.setVisibility(TextUtils.isEmpty(caption)
                    ? View.GONE : View.VISIBLE);
            captionView.setText(caption);
        }
    }

    public final void bindCredit(@Nullable Image image) {
        if (image != null) {
            String credit = image.getCredit();
            // An empty credit hides the view; its old text is left as it was.
            if (TextUtils.isEmpty(credit)) {
                creditView.setVisibility(View.GONE);
            } else {
                creditView.setVisibility(View.VISIBLE);
                // The credit becomes a tappable span only when there is both a credit link and a
                // callback to receive it; otherwise plain text is set. Example: credit "Photo X"
                // with an empty credit link sets plain text.
                if (!TextUtils.isEmpty(image.getCreditLink()) && spanCallback != null) {
                    SpannableString string = new SpannableString(credit);
                    // The span covers the whole credit text, from 0 to its length.
                    string.setSpan(
                            new CustomURLSpan(image.getCreditLink(), spanCallback),
                            0, string.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    creditView.setText(string);
                } else {
                    creditView.setText(credit);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // One listener serves all three views, and the case is chosen by view id.
        switch (view.getId()) {
            case R.id.native_article_fullscreen:
                if (imageListener != null) {
                    imageListener.onExpandImage(view, image.getLink());
                }
                break;
            case R.id.native_article_image_link:
                notifyLinkClick(view, image.getContentLink());
                break;
            case R.id.native_article_image_credit:
                notifyLinkClick(view, image.getCreditLink());
                break;
        }
    }

    public final void notifyLinkClick(@NonNull View view, @Nullable String link) {
        // Both the link and the callback must be present. An empty link or no callback drops the
        // click, so the credit view can stay clickable without a credit link.
        if (spanCallback != null && !TextUtils.isEmpty(link)) {
            spanCallback.onLinkClick(view, link);
        }
    }

    @Override
    public void recycle() {
        // Lets the helper release its deferred request when the holder is recycled.
        if (imageHelper != null) {
            imageHelper.recycle();
        }
    }

    /**
     * Adds the two overlay icons to the plain helper, so their pending work and tint are tied to
     * each image request.
     */
    public static class BodyImageLoadingHelper
            extends SimpleDeferredImageLoadingHelper<ImageView, Image> {

        public final ImageView fullscreenView;
        public final ImageView linkView;

        public BodyImageLoadingHelper(
                @NonNull ViewLifecycleProvider lifecycleProvider,
                @NonNull ImageView imageView,
                @NonNull ImageView fullscreenView,
                @NonNull ImageView linkView) {
            super(lifecycleProvider, imageView, R.id.scroll_container);
            this.fullscreenView = fullscreenView;
            this.linkView = linkView;
        }

        @Override
        public void handleImageRequest(
                @NonNull ImageView container,
                @Nullable Image image,
                boolean clearImageOnNoRequest) {
            // Cancels actions still pending on the icons, such as a TintRefreshAction posted for
            // the previous image, before the new request is handled, so an old tint pass cannot
            // run over the new bitmap.
            ViewSizeDependentAction.cancel(fullscreenView);
            ViewSizeDependentAction.cancel(linkView);
            super.handleImageRequest(container, image, clearImageOnNoRequest);
        }

        @NonNull
        @Override
        public ViewSizeDependentAction<?> onCreateImageLoadingRequest(
                @NonNull ImageView container, @NonNull Image image) {
            // Each request gets its own ImageTintCallback, so tinting uses the drawable from this
            // load.
            return new BodyImageLoadAction(
                    container, image, new ImageTintCallback(container, fullscreenView, linkView));
        }
    }

    /**
     * Loads the body image at the exact size of its view.
     */
    public static class BodyImageLoadAction extends ViewSizeDependentAction<ImageView> {

        public final Image image;
        public final Callback callback;

        public BodyImageLoadAction(
                @NonNull ImageView target, @NonNull Image image,
                @Nullable Callback callback) {
            super(target);
            this.image = image;
            this.callback = callback;
        }

        @Override
        public void execute(@NonNull ImageView v) {
            Context ctx = v.getContext();

            // Width and height are read when execute runs. They are used both as the
            // transformation size and as the Picasso resize target.
            int width = v.getWidth();
            int height = v.getHeight();
            // centerCrop fills the resized box. onlyScaleDown keeps smaller sources from being
            // enlarged. RGB_565 uses two bytes per pixel with no alpha, and noFade skips the
            // fade-in animation.
            UIUtils.getImageLoader(ctx)
                    .load(image.getLink())
                    .placeholder(R.drawable.placeholder_community_rect)
                    .transform(new NativeArticleImageTransformation(
                            ctx, null, null,
                            width, height,
                            2,
                            false, false,
                            R.color.native_article_image_line_color))
                    .resize(width, height)
                    .centerCrop()
                    .onlyScaleDown()
                    .config(Bitmap.Config.RGB_565)
                    .noFade()
                    .into(v, callback);
        }
    }

    public static class ImageTintCallback extends VisibilityCallback {

        public static final int tintColor = Color.parseColor("#666666");

        /**
         * Weak references keep the views from staying reachable through this callback.
         */
        public final WeakReference<ImageView> imageRef;
        public final WeakReference<ImageView> linkRef;
        public final Rect hitRect = new Rect();

        public ImageTintCallback(ImageView image, ImageView fullscreenView, ImageView linkView) {
            // The fullscreen icon goes to VisibilityCallback, and updateTint later gets it back
            // through getView().
            super(fullscreenView, View.VISIBLE, View.INVISIBLE);
            this.imageRef = new WeakReference<>(image);
            this.linkRef = new WeakReference<>(linkView);
        }

        @Override
        public void onSuccess() {
            // The base class runs first, and then the icons are tinted against the drawable that
            // has just been set.
            super.onSuccess();
            updateTint();
        }

        /**
         * Either reference may have been cleared. A null image makes applyContrastFilter return,
         * and a null icon is skipped.
         */
        public final void updateTint() {
            ImageView image = imageRef.get();
            ImageView link = linkRef.get();
            applyContrastFilter(image, link, (ImageView) getView());
        }

        public static void refreshTint(ImageTintCallback callback) {
            callback.updateTint();
        }

        /**
         * Tints every view white or grey depending on the luminance of the image
         * pixel under the view's center.
         */
        public final void applyContrastFilter(ImageView image, ImageView... views) {
            if (image == null || views == null || views.length == 0) {
                return;
            }
            // If any icon that is not GONE still has zero width or height, the pass is deferred
            // for that icon and no icon is tinted in this call.
            for (ImageView v : views) {
                // The hit rect is only usable once every visible view has a size.
                if (v != null && v.getVisibility() != View.GONE
                        && (v.getWidth() == 0 || v.getHeight() == 0)) {
                    // Retry after the view has been laid out.
                    new TintRefreshAction(v, this).post();
                    return;
                }
            }
            // Extracted at most once and shared by every icon, then recycled in the finally block
            // whatever happens.
            Bitmap bitmap = null;
            try {
                boolean initialized = false;
                for (ImageView v : views) {
                    if (v == null) {
                        continue;
                    }
                    // contrast starts true, so when no bitmap is available or extracting it throws
                    // OutOfMemoryError, which is caught and ignored, the icon still gets a white
                    // filter.
                    boolean contrast = true;
                    try {
                        if (!initialized) {
                            bitmap = UIUtils.getBitmapFromDrawable(image.getDrawable());
                            initialized = true;
                        }
                        if (bitmap != null) {
                            Rect r = hitRect;
                            v.getHitRect(r);
                            int x = r.centerX();
                            // The hit rect is in parent coordinates. A centre beyond the bitmap
                            // falls back to the bitmap's middle: centre x 500 on a 400-wide bitmap
                            // gives x = 200.
                            if (x >= bitmap.getWidth()) {
                                x = bitmap.getWidth() >> 1;
                            }
                            int y = r.centerY();
                            if (y >= bitmap.getHeight()) {
                                y = bitmap.getHeight() >> 1;
                            }
                            // A dark pixel gives white and a light one gives tintColor: luminance
                            // 0.2 gives white, and luminance 0.8 gives tintColor.
                            contrast = ColorUtils.calculateLuminance(bitmap.getPixel(x, y)) < 0.5;
                        }
                    } catch (OutOfMemoryError err) {
                    }
                    // let's always set tint color
                    v.setColorFilter(contrast ? Color.WHITE : tintColor, PorterDuff.Mode.SRC_IN);
                }
            } finally {
                // Runs on normal exit and on a thrown error alike. A bitmap that was never
                // extracted is left alone.
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        }

        /**
         * Re-runs the tint pass from a size-dependent action on the icon that lacked a size.
         */
        public static class TintRefreshAction extends ViewSizeDependentAction<View> {

            public final WeakReference<ImageTintCallback> callbackRef;

            public TintRefreshAction(ImageView v, ImageTintCallback callback) {
                super(v);
                callbackRef = new WeakReference<>(callback);
            }

            @Override
            public void execute(@NonNull View v) {
                // If the callback has already been collected, the action does nothing.
                ImageTintCallback callback = callbackRef.get();
                if (callback != null) {
                    ImageTintCallback.refreshTint(callback);
                }
            }
        }
    }
}
