/*
 * Binds a row with an icon, a title and an HTML subtitle that expands under a rotating arrow. bind
 * loads the icon through an ImageRequestFactory or shows a placeholder, and hooks the subtitle's
 * links back to this holder so that link taps reach onViewAction.
 */
package app.feed.ui;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.article.adapter.FeedActionListener;
import com.zennezo.R;
import com.zennezo.ui.fragment.ItemCallback;
import com.zennezo.ui.view.RotateImageView;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.ViewActionListener;
import com.zennezo.utils.Recyclable;
import app.imageloader.ImageLoader;

public abstract class IconTextHolder extends RecyclerView.ViewHolder
        implements Expandable, View.OnClickListener, ViewActionListener, Recyclable {
    public final TextView title;
    public final TextView subtitle;
    public final ImageView icon;
    public final RotateImageView arrow;
    public final int collapsedLines;
    public final int expandedLines;
    @Nullable public final FeedActionListener clickHandler;
    public final ImageRequestFactory imageLoader;
    public int position;

    public IconTextHolder(
            @Nullable FeedActionListener callbacks,
            @NonNull View itemView,
            @Nullable ItemCallback fragment, @NonNull ImageLoader imageLoader) {
        super(itemView);
        this.icon = itemView.findViewById(android.R.id.icon);
        this.title = itemView.findViewById(android.R.id.text1);
        this.subtitle = itemView.findViewById(android.R.id.text2);
        this.arrow = itemView.findViewById(android.R.id.button2);
        // Both limits are 3, so a collapsed subtitle is exactly three lines tall: setExpanded uses
        // collapsedLines as the minimum and expandedLines as the maximum.
        this.collapsedLines = 3;
        this.expandedLines = 3;
        this.imageLoader = new ImageRequestFactory(fragment, imageLoader, icon, R.id.details, 0);
        this.clickHandler = callbacks;
    }

    /**
     * Link taps in the subtitle arrive here. They are forwarded only when a FeedActionListener was
     * given.
     */
    @Override
    public final void onViewAction(@NonNull View view, @Nullable Object whatever, @NonNull String action) {
        FeedActionListener listener = clickHandler;
        if (listener != null) {
            listener.handleAction(view, action);
        }
    }

    @Override
    public final View getView() {
        return itemView;
    }

    @Override
    public void setExpanded(boolean expanded) {
        final RotateImageView arr = arrow;
        final TextView text2 = subtitle;
        // Expanded lifts both line limits and turns the arrow a half turn; collapsed restores the
        // three-line clamp and the arrow's resting angle.
        if (expanded) {
            text2.setMinLines(0);
            text2.setMaxLines(Integer.MAX_VALUE);
            arr.setDegree(180f);
            text2.getHeight();
        } else {
            text2.setMinLines(this.collapsedLines);
            text2.setMaxLines(this.expandedLines);
            arr.setDegree(0f);
            text2.getHeight();
        }
    }

    public final void bind(int position, String iconUrl, String title, String content) {
        this.position = position;
        this.title.setText(title);

        // TextUtils.isEmpty treats null and an empty string alike, so both take the placeholder
        // branch.
        if (!TextUtils.isEmpty(iconUrl)) {
            imageLoader.attach(iconUrl);
        } else {
            imageLoader.attach(null);
            icon.setImageResource(R.drawable.feed_placeholder_ic);
        }

        TextView v = subtitle;
        // A null content leaves the subtitle's earlier text and link handler in place, which
        // matters when the holder is rebound.
        if (content != null) {
            SpannableStringBuilder text = SpannableStringBuilder.valueOf(
                    CommonUtils.fromHtml(content));
            v.setText(text);
            // Attach action handler.
            CommonUtils.applyLinkHandler(v, this);
        }
    }

    /**
     * Detaches the icon's image holder when the row is recycled.
     */
    @Override
    public final void recycle() {
        LazyImageHolder holder = imageLoader;
        if (holder != null) {
            holder.unregister();
        }
    }

}
