/*
 * Holds a timeline card row: text views found by id, two date formats supplied by the caller, and
 * an entry assigned from outside. A tap on the row goes to the listener, with the method chosen by
 * the entry's content type. The card container is looked up once and cached until recycle() clears
 * it. This class writes no text itself, so outside code fills the views.
 */
package app.feed.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.R;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.Recyclable;
import app.delegate.DelegatingListener;
import app.ads2.ContentEntry;
import app.ads2.DailyTipEntryWrapper;
import app.visibility.ContainerLocator;

import java.text.SimpleDateFormat;

public final class TimelineViewHolder
        extends RecyclerView.ViewHolder
        implements View.OnClickListener, Recyclable, ContainerLocator {

    /**
     * May be null, in which case taps are ignored.
     */
    public final DelegatingListener listener;
    public final TextView titleText;
    public final TextView subtitleText;
    public final TextView dateText;
    public final TextView statusText;
    public final TextView valueText;
    /**
     * The caller supplies these formats, so several holders may share them; SimpleDateFormat is
     * not thread-safe, so shared instances must be used from a single thread.
     */
    public final SimpleDateFormat timeFormat;
    public final SimpleDateFormat dayFormat;
    /**
     * Null until outside code assigns it; taps do nothing while it is null.
     */
    public DailyTipEntryWrapper item;
    /**
     * Cached card ancestor, reset by recycle().
     */
    public View container;
    public long updatedAt;

    public TimelineViewHolder(
            @NonNull View itemView,
            @Nullable DelegatingListener listener,
            @NonNull SimpleDateFormat timeFormat,
            @NonNull SimpleDateFormat dayFormat) {
        super(itemView);
        // Clips drawing to the view's outline, so content stays inside the background's shape,
        // such as rounded corners.
        itemView.setClipToOutline(true);

        this.listener = listener;
        itemView.setOnClickListener(this);
        ImageView iconView = itemView.findViewById(android.R.id.icon);
        this.titleText = itemView.findViewById(android.R.id.text1);
        this.subtitleText = itemView.findViewById(R.id.subtitle);
        this.dateText = itemView.findViewById(android.R.id.text2);
        this.statusText = itemView.findViewById(R.id.status);
        this.valueText = itemView.findViewById(R.id.value);
        this.timeFormat = timeFormat;
        this.dayFormat = dayFormat;
    }

    @Override
    public final View lookupContainer(View view) {
        View container = this.container;
        if (container == null) {
            // The first lookup walks up from the given view to the ancestor with the card_view id
            // and caches it for later calls.
            container = CommonUtils.findAncestorWithId(R.id.card_view, view);
            this.container = container;
        }
        return container;
    }

    @Override
    public final void onClick(View v) {
        final DelegatingListener listener = this.listener;
        if (listener != null) {
            final ContentEntry item = this.item;
            if (item != null) {
                // Content type 1 goes to onViewBound, and every other type goes to onItemClick2.
                if (item.contentType == 1) {
                    listener.onViewBound(v, item);
                } else {
                    listener.onItemClick2(v, item);
                }

            }
        }
    }

    @Override
    public final void recycle() {
        // Clearing the cache makes a recycled holder find its card again in its new position
        // instead of reusing the old one.
        this.container = null;
    }
}
