package app.feed.ui;

import android.view.ViewTreeObserver;
import android.widget.TextView;

/**
 * One pre-draw listener that serves two owner types, chosen by kind: 0 for a TitleHolder, any
 * other value for the other owner (the ad SDK's video view: no creator, removed).
 */
public final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final Object owner;
    public final int kind;

    public PreDrawListener(final Object owner, final int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final boolean onPreDraw() {
        // Only kind 0 (TitleHolder) is created; the ad SDK's video view kind had no creator.
        return onPreDrawBitmapHolder((TitleHolder) this.owner);
    }

    /**
     * Fits the line count to the view height. For example, 90 px tall with 20 px lines gives 4 max
     * lines. Returning false skips this frame so the view redraws with the new limit.
     */
    private boolean onPreDrawBitmapHolder(TitleHolder holder) {
        final TextView textView = holder.secondaryText;
        boolean ret = true;
        if (textView != null) {
            final int height = textView.getLineHeight();
            // A zero line height would divide by zero, so the text is left as it is.
            if (height > 0) {
                final int newMaxLines = textView.getHeight() / height;
                if (textView.getMaxLines() != newMaxLines) {
                    ret = false;
                    textView.setMaxLines(newMaxLines);
                    final ViewTreeObserver observer = textView.getViewTreeObserver();
                    if (observer.isAlive()) {
                        // The listener removes itself only after changing the limit. While the
                        // count already matches, it stays and lets drawing go on. TitleHolder.bind
                        // adds it back.
                        observer.removeOnPreDrawListener(holder.preDrawListener);
                    }
                }
            }
        }
        return ret;
    }
}
