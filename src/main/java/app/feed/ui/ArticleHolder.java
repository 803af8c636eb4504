/*
 * Binds one optional video entry into a feed row: the image, a play badge and a formatted runtime,
 * with a placeholder shown when no entry is bound. The constructor wires the image click, an image
 * binder and a visibility tracker that watches the row's container with a 50% visibility
 * threshold. bind() stores the entry and builds a tracking event from it and the session, and
 * onVisibilityChange() sends that event when the row becomes visible and cancels it when the row
 * leaves. Taps on the image reach the listener only while an entry is bound.
 */
package app.feed.ui;

import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.R;
import com.zennezo.ui.ArticleActivity;
import com.zennezo.ui.fragment.ItemCallback;
import com.zennezo.utils.DeferredViewAction;
import app.ads2.VideoEntry;
import app.imageloader.ImageLoader;
import app.article.adapter.ItemActionListener;
import app.tracking4.FeedItemEvent;
import app.tracking4.Trackable;
import app.tracking4.TrackingHub;
import app.visibility.ContainerLocator;
import app.visibility.VisibilityListener;
import app.visibility.VisibilityTracker;

public class ArticleHolder
        extends RecyclerView.ViewHolder
        implements View.OnClickListener, ContainerLocator, VisibilityListener {

    /**
     * Parent View that contain the image view and the icon
     */
    public final ViewGroup container;
    /**
     * The Image View
     */
    public final ImageView imageView;
    /**
     * Placeholder shown instead of the icon while there is no entry
     */
    public final View placeholder;
    /**
     * The Icon
     */
    public final View badge;
    /**
     * View that displays the video runtime
     */
    public final TextView timeText;
    /**
     * Listener and session may be null; without a listener taps do nothing, and without a session
     * no tracking event is ever built.
     */
    public final ItemActionListener listener;
    public final Trackable session;
    public final ImageHolder imageBinder;
    public final TrackingHub eventTracker;
    public final VisibilityTracker visibilityTracker;
    /**
     * Null while no entry is bound; the click and bind paths check this.
     */
    public VideoEntry article;
    /**
     * Null whenever the entry or the session is null, which makes onVisibilityChange a no-op.
     */
    public FeedItemEvent trackingEvent;
    /**
     * Only matters when no entry is bound, where it decides whether the placeholder shows.
     */
    public boolean showActions;

    public ArticleHolder(View itemView, @Nullable Trackable session, @Nullable ItemActionListener listener,
                  @NonNull ItemCallback callback, @NonNull ImageLoader imageLoader) {
        super(itemView);
        this.listener = listener;
        this.session = session;
        ImageView imageView = itemView.findViewById(R.id.image);
        // The item view itself is the container, so the layout root must be a ViewGroup or this
        // cast throws ClassCastException.
        this.container = (ViewGroup) itemView;
        this.imageView = imageView;
        placeholder = itemView.findViewById(R.id.playButtonPlaceholder);
        badge = itemView.findViewById(R.id.playButton);
        timeText = itemView.findViewById(R.id.videoDuration);
        imageView.setOnClickListener(this);
        imageBinder = new ImageHolder(callback, imageLoader, imageView,
                ArticleActivity.FRAGMENT_ID, 1);
        eventTracker = TrackingHub.getInstance(itemView.getContext());
        VisibilityTracker visibilityTracker = this.visibilityTracker =
                new VisibilityTracker(this.container, this);
        // The tracker got this holder as its container locator in its constructor.
        visibilityTracker.setMinVisibleRatio(0.5f); // 50% is visible
        // Tracking starts inside the constructor, so visibility callbacks can arrive before the
        // first bind; trackingEvent is still null then and nothing is sent.
        visibilityTracker.start();
    }

    @Override
    public final View lookupContainer(View view) {
        // The container is the grandparent of the given view, so that view must sit at least two
        // levels deep in the hierarchy.
        return (View) view.getParent().getParent();
    }

    public void bind(@Nullable VideoEntry article, boolean showActions) {
        // Compares by reference: passing the same object with the same flag skips all work, so
        // changes made inside a reused entry are not shown.
        if (this.article == article && this.showActions == showActions) {
            return;
        }

        final String imageUrl;
        this.article = article;
        final Trackable session = this.session;
        if (article != null && session != null) {
            // A new event object is built on each effective bind from the session's subtitle and
            // label, the fixed "Inline_article" string, the entry and the number 2.
            this.trackingEvent = new FeedItemEvent(session.getSubtitle2(), session.getLabel2(),
                    "Inline_article", article, 2);
        } else {
            this.trackingEvent = null;
        }
        this.showActions = showActions;

        final View badge = this.badge;
        final View placeholder = this.placeholder;
        final ImageView imageView = this.imageView;
        final TextView timeText = this.timeText;
        // Stops any deferred action still pending on the image view before the view is bound
        // again.
        DeferredViewAction.cancel(imageView);
        if (article == null) {
            // INVISIBLE keeps the views' layout space; the runtime text is cleared so a recycled
            // row shows no stale value.
            placeholder.setVisibility(showActions ? View.VISIBLE : View.INVISIBLE);
            badge.setVisibility(View.INVISIBLE);
            timeText.setVisibility(View.INVISIBLE);
            timeText.setText(null);
            imageUrl = null;
        } else {
            placeholder.setVisibility(View.INVISIBLE);
            badge.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.VISIBLE);
            // Duration is in milliseconds and is cut to whole seconds before formatting; for
            // example 95000 ms becomes 95 s, shown as "01:35".
            timeText.setText(DateUtils.formatElapsedTime((article.duration / 1000L)));
            imageUrl = article.imageUrl;
        }

        // A null or empty URL, including every case without an entry, shows the static placeholder
        // drawable instead of starting a load.
        if (!TextUtils.isEmpty(imageUrl)) {
            imageBinder.attach(imageUrl);
        } else {
            imageView.setImageResource(R.drawable.image_placeholder);
        }
    }

    @Override
    public void onClick(View v) {
        final ItemActionListener listener = this.listener;
        if (listener != null) {
            final VideoEntry article = this.article;
            if (article != null) {
                listener.onItemAction(v, article);
            }
        }
    }

    @Override
    public final void onVisibilityChange(View view, boolean visible) {
        final FeedItemEvent trackingEvent = this.trackingEvent;
        if (trackingEvent != null) {
            TrackingHub eventTracker = this.eventTracker;
            // The same event object is sent on entering view and cancelled on leaving it.
            if (visible) {
                eventTracker.sendCommand(trackingEvent);
            } else {
                eventTracker.cancelCommand(trackingEvent);
            }
        }
    }
}
