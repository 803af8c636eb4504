/*
 * Reacts to an image load result by showing or hiding a container and setting a caption. After
 * success, the caption is built from the today string; after failure, it is built from the stored
 * label. A failure with no label, or with no text view left, hides the container. Both views are
 * held weakly, and the superclass handler runs first.
 */
package app.feed.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.breastfeeding.AdMetricsSampler;

import java.lang.ref.WeakReference;

public final class TextLoadCallback extends AdMetricsSampler {

    public final WeakReference<View> containerRef;
    public final int textResId;
    public final String label;
    public final WeakReference<TextView> textRef;

    public TextLoadCallback(View container, ImageView imageView, final TextView textView, String label, int textResId) {
        super(imageView, 0, 8);
        this.containerRef = new WeakReference<View>(container);
        this.textRef = new WeakReference<TextView>(textView);
        this.label = label;
        this.textResId = textResId;
    }

    @Override
    public final void onFailure() {
        super.onFailure();
        final TextView textView = this.textRef.get();
        final View container = this.containerRef.get();
        // With no text view or an empty label, the container is hidden if it still exists.
        if (textView == null || TextUtils.isEmpty(this.label)) {
            if (container != null) {
                container.setVisibility(View.GONE);
            }
        } else {
            Context context = textView.getContext();
            container.setVisibility(View.VISIBLE);
            String date = context.getString(2132019246, this.label);
            // Update the content.
            String content = context.getString(this.textResId, date);
            textView.setText(content);
        }
    }

    @Override
    public final void onSuccess() {
        super.onSuccess();
        final View container = this.containerRef.get();
        final TextView textView = this.textRef.get();
        // On success nothing changes unless both the container and the text view still exist.
        if (container != null && textView != null) {
            container.setVisibility(View.VISIBLE);
            Context context = textView.getContext();
            String today = context.getString(2132017729);
            String content = context.getString(this.textResId, today);
            textView.setText(content);
        }
    }
}
