/*
 * Image load listener that shows a loaded bitmap in its view wrapped with the given title and
 * subtitle, and clears the view when a placeholder is requested. Errors and loading drawables are
 * ignored, and the loader callbacks inherited from DelegatingListener do nothing.
 */
package app.ui.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import app.delegate.DelegatingListener;

public final class TitledImageTarget extends DelegatingListener {
    public final ImageView imageView;
    public final String title;
    public final String subtitle;

    public TitledImageTarget(ImageView imageView, String title, String subtitle) {
        super(6);
        this.imageView = imageView;
        this.title = title;
        this.subtitle = subtitle;
    }

    @Override
    public final void onError(Exception e, Drawable errorDrawable) {
    }

    @Override
    public final void onImageLoaded(Bitmap bitmap) {
        ImageView iv = this.imageView;
        Context context = iv.getContext();
        Resources resources = context.getResources();
        // A new BitmapDrawable and TitledBitmapDrawable are built for every loaded bitmap, using
        // the view's resources so the bitmap density matches the display.
        BitmapDrawable bd = new BitmapDrawable(resources, bitmap);
        iv.setImageDrawable(new TitledBitmapDrawable(context, title, subtitle, bd));
    }

    @Override
    public final void onLoadingDrawable(Drawable placeholderDrawable) {
    }

    @Override
    public final void onPlaceholder(Drawable drawable) {
        // The placeholder drawable itself is not shown; the view stays empty until a bitmap
        // arrives.
        imageView.setImageDrawable(null);
    }

    // The loader callbacks of DelegatingListener's loader role; an image target starts no loader.
    @Override
    public app.taskloader.Loader<?> createLoader(int id, android.os.Bundle args) {
        return null;
    }

    @Override
    public void loadDefault(app.taskloader.Loader<?> loader, com.zennezo.utils.Outcome<?> res) {
    }

    @Override
    public void loadForAccount(android.accounts.Account account, app.taskloader.Loader<?> loader,
            com.zennezo.utils.Outcome<?> res) {
    }

    @Override
    public void onLoadFinished(app.taskloader.Loader<Object> loader, Object data) {
    }
}
