/*
 * Binds a Tag to a TextView as text plus an optional remote icon drawn as a compound drawable.
 * bind builds the label from hint and value. When an icon URL is present and isAlignedWithStart is
 * set, it starts a load into the shared TextDrawableTarget. Otherwise it clears any request still
 * held by that target, so an icon from an earlier tag cannot arrive.
 */
package app.feed.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.imageloader.BitmapTarget;
import app.imageloader.ImageLoader;
import app.imageloader.ImageLoaderImpl;
import app.imageloader.ImageRequest;
import models.Tag;

public final class TextBinder {

    public final TextDrawableTarget drawableTarget;
    public final ImageLoader imageLoader;
    public final int iconSize;
    public final TextView textView;
    /**
     * When false, icons are never loaded and any pending icon request is cleared.
     */
    public boolean isAlignedWithStart = true;

    public TextBinder(TextView textView, int i, ImageLoader imageLoader) {
        this.textView = textView;
        this.drawableTarget = new TextDrawableTarget(textView, i);
        this.imageLoader = imageLoader;
        this.iconSize = textView.getResources().getDimensionPixelSize(2131165313);
    }

    public final void bind(Tag tag) {
        TextView textView = this.textView;
        // A null or disabled tag leaves the view INVISIBLE with null text, so it keeps its space
        // in the layout.
        int visibility = View.INVISIBLE;
        String text = null;
        if (tag != null && tag.enabled) {
            text = tag.hint;
            if (!TextUtils.isEmpty(text)) {
                // With a hint, the label combines hint and value through a string resource;
                // without one, it is the value alone.
                text = textView.getContext().getString(2132017294, text, tag.value);
            } else {
                text = tag.value;
            }
            if (this.isAlignedWithStart && !TextUtils.isEmpty(tag.icon)) {
                // While the icon loads only the hint is shown; the full text is kept for the error case.
                String hint = tag.hint;
                this.drawableTarget.fallbackText = text;
                ImageLoader loader = this.imageLoader;
                ImageRequest opts = ((ImageLoaderImpl) loader).loadUrl(tag.icon);
                opts.resize(0, this.iconSize);
                opts.fitCenter();
                opts.into(this.drawableTarget);
                text = hint;
            } else {
                ImageLoader loader = this.imageLoader;
                TextDrawableTarget target = this.drawableTarget;
                ImageLoaderImpl loader2 = (ImageLoaderImpl) loader;
                loader2.getClass();
                // The target's delegate is cast to BitmapTarget; when it is null, there is no
                // request to clear.
                BitmapTarget delegate = (BitmapTarget) target.delegate;
                if (delegate != null) {
                    loader2.requestManager.clear(delegate);
                }
            }
            visibility = View.VISIBLE;
        }
        textView.setText(text);
        textView.setVisibility(visibility);
    }
}
