/*
 * Supplies the child views used by the pregnancy tracker and a way to get their ImageView back.
 * getInstance returns a new ImageViewChildViewProvider on each call, whose child views are
 * center-cropped ImageViews.
 */
package com.zennezo.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class PregnancyTrackerChildViewProvider {

    @NonNull
    public static PregnancyTrackerChildViewProvider getInstance(@NonNull Context context) {
        return new ImageViewChildViewProvider(context);
    }

    public abstract @NonNull View createChildView();
    public abstract @Nullable ImageView getImageView(@Nullable View v);

    public static class ImageViewChildViewProvider extends PregnancyTrackerChildViewProvider {
        public final Context context;

        public ImageViewChildViewProvider(Context context) {
            this.context = context;
        }

        @Override
        public @NonNull View createChildView() {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return imageView;
        }

        @Override
        public @Nullable ImageView getImageView(View v) {
            // Null maps to null; any other view is cast, so a view that is not an ImageView throws
            // ClassCastException.
            return v == null ? null : (ImageView) v;
        }
    }
}
