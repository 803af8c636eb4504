/*
 * Receives image-loader callbacks for one TextView and shows the loaded bitmap as a compound
 * drawable on the side chosen by position. The view is held weakly, so each callback first checks
 * that it still exists and otherwise does nothing. A placeholder or an error removes all compound
 * drawables, and an error also restores fallbackText, which TextBinder sets before each load.
 */
package app.feed.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import app.delegate.DelegatingListener;

import java.lang.ref.WeakReference;

public final class TextDrawableTarget extends DelegatingListener {

    /**
     * 0 is left, 1 top, 2 right; any other value puts the drawable at the bottom.
     */
    public final int position;
    public final WeakReference<TextView> viewRef;
    /**
     * Text shown on error; it keeps the previous load's value until TextBinder overwrites it.
     */
    public String fallbackText;

    public TextDrawableTarget(TextView textView, int position) {
        super(6);
        this.viewRef = new WeakReference<>(textView);
        this.position = position;
    }

    @Override
    public final void onImageLoaded( Bitmap data) {
        final TextView textView = this.viewRef.get();
        if (textView != null) {
            Resources res = textView.getResources();
            Drawable bitmapDrawable = new BitmapDrawable(res, data);
            // setCompoundDrawables draws the drawable at the bounds it is given, so they are set
            // to the bitmap's pixel size; for example, a 48 by 24 bitmap gets bounds of 48 by 24.
            bitmapDrawable.setBounds(0, 0, data.getWidth(), data.getHeight());
            switch (this.position) {
                case 0:
                    // Each case passes a single drawable, which also removes the drawables on the
                    // other three sides.
                    textView.setCompoundDrawables(bitmapDrawable, null, null, null);
                    break;
                case 1:
                    textView.setCompoundDrawables(null, bitmapDrawable, null, null);
                    break;
                case 2:
                    textView.setCompoundDrawables(null, null, bitmapDrawable, null);
                    break;
                default:
                    textView.setCompoundDrawables(null, null, null, bitmapDrawable);
                    break;
            }
        }
    }

    @Override
    public final void onPlaceholder(Drawable placeHolderDrawable) {
        final TextView textView = this.viewRef.get();
        if (textView != null) {
            textView.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * Loading drawables are ignored, and the view stays as it is.
     */
    @Override
    public final void onLoadingDrawable(Drawable errorDrawable) {

    }

    @Override
    public final void onError(Exception ex, Drawable errorDrawable) {
        final TextView textView = this.viewRef.get();
        if (textView != null) {
            textView.setCompoundDrawables(null, null, null, null);
            textView.setText(fallbackText);
        }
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
