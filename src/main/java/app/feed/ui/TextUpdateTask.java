/*
 * AdMetricsSampler for an image view, built with the values 0 and 8. On failure it runs the
 * superclass handling first, then writes the tag_line_template string, filled with the given text,
 * into a text view.
 */
package app.feed.ui;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennezo.R;

import app.breastfeeding.AdMetricsSampler;

import java.lang.ref.WeakReference;

/**
 * Also fills the given text view with the tag line built from the text.
 */
public final class TextUpdateTask extends AdMetricsSampler {
    public final String text;
    /**
     * The text view is held weakly, so a view that has been discarded is skipped rather than kept
     * alive.
     */
    public final WeakReference viewRef;

    public TextUpdateTask(ImageView imageView, TextView textView, String text) {
        super(imageView, 0, 8);
        this.viewRef = new WeakReference<>(textView);
        this.text = text;
    }

    @Override
    public void onFailure() {
        super.onFailure();
        TextView textView = (TextView) this.viewRef.get();
        if (textView != null) {
            String text = this.text;
            // Null or empty text leaves the text view as it was.
            if (!TextUtils.isEmpty(text)) {
                textView.setText(
                        textView.getContext().getString(R.string.tag_line_template, text));
            }
        }
    }
}
