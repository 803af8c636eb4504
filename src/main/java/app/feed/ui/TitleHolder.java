/*
 * Article row for a topic that shows its update time, a formatted count and its status label with
 * HTML images stripped. While bound and attached, it registers preDrawListener on the secondary
 * text; that listener sets the text's maximum line count to fit its height and then unregisters
 * itself.
 */
package app.feed.ui;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import app.adapter2.AttachListener;
import app.analytics.events.DelegatingHandler;
import app.feed.model.Topic2;
import app.imageloader.ImageLoader;
import com.zennezo.utils.CommonUtils;

public final class TitleHolder extends ArticleViewHolder3 implements AttachListener {
    /**
     * One listener instance per holder, of kind 0, so the same object can be removed and added
     * again.
     */
    public final PreDrawListener preDrawListener = new PreDrawListener(this, 0);

    public TitleHolder(View itemView,
                       ImageLoader imageLoader,
                       DelegatingHandler analytics) {
        super(itemView, imageLoader, analytics, null);
    }

    @Override
    public final void bind(Topic2 item) {
        final TextView textView = this.secondaryText;
        if (textView != null) {
            final ViewTreeObserver vto = textView.getViewTreeObserver();
            if (vto.isAlive()) {
                PreDrawListener listener = this.preDrawListener;
                // Removing before adding keeps a single registration when a holder is bound again,
                // and re-arms a listener that removed itself after fitting the lines.
                vto.removeOnPreDrawListener(listener);
                vto.addOnPreDrawListener(listener);
            }
        }
        super.bind(item);
    }

    @Override
    public final void bindTitle(TextView textView, Topic2 item) {
        if (textView != null) {
            textView.setText(ItemViewHolder.formatRelativeTime(textView.getResources(), item.updatedAt));
        }
    }

    @Override
    public final void bindDate(TextView textView, Topic2 item) {
        if (textView != null) {
            textView.setText(CommonUtils.formatCount(textView.getResources(), item.position));
        }
    }

    @Override
    public final void bindCaption(TextView textView, Topic2 item) {
        if (textView != null) {
            textView.setText(CommonUtils.stripHtmlImages(item.statusLabel));
        }
    }

    /**
     * Secondary text uses the caption binding; the item must be a Topic2, or the cast throws
     * ClassCastException.
     */
    @Override
    public final void bindSecondary(TextView textView, Parcelable item) {
        bindCaption(textView, (Topic2) item);
    }

    @Override
    public final void onAttached() {

    }

    @Override
    public final void onDetached() {
        View textView = this.secondaryText;
        if (textView != null) {
            ViewTreeObserver vto = textView.getViewTreeObserver();
            // A ViewTreeObserver that is no longer alive throws on use, hence the isAlive check.
            if (vto.isAlive()) {
                vto.removeOnPreDrawListener(this.preDrawListener);
            }
        }
    }
}
