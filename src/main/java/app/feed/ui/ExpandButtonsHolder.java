/*
 * Binds a card whose details container opens and closes from two buttons. The constructor finds
 * the container, registers this holder as its expand listener, and fits each button with a tinted
 * arrow at its end. Clicks on either button come back to onClick, which flips the container's
 * expanded flag and asks it to lay out again.
 */
package app.feed.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter2.ItemListener;
import app.article.adapter.FeedCardListener;
import app.imageloader.ImageLoader;
import app.tracking4.ContentItem;
import app.tracking4.TrackableItem;
import widgets.ExpandStateListener;
import com.zennezo.R;
import com.zennezo.ui.fragment.ItemCallback;
import com.zennezo.ui.view.ExpandableVerticalContainer;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.ViewActionListener;

public final class ExpandButtonsHolder extends RecyclerView.ViewHolder
        implements ExpandStateListener, View.OnClickListener
{
    public final ViewActionListener listener;
    public final ItemListener callbacks;
    public final TrackableItem analytics;
    public final FeedCardListener navigator;
    public final ItemCallback fragment;
    public final ExpandableVerticalContainer container;
    public final Button expandButton;
    public final Button collapseButton;
    public final ContentItem logger;
    public final ImageLoader loader;

    public ExpandButtonsHolder(@NonNull View itemView,
            @NonNull ViewActionListener listener,
            @NonNull ItemListener callbacks,
            @NonNull TrackableItem analytics,
            @NonNull FeedCardListener navigator,
            @Nullable ItemCallback fragment,
            @NonNull ImageLoader loader,
            @NonNull ContentItem contentItem) {
        super(itemView);
        this.listener = listener;
        this.callbacks = callbacks;
        this.analytics = analytics;
        this.navigator = navigator;
        this.fragment = fragment;
        ExpandableVerticalContainer container = (ExpandableVerticalContainer) itemView.findViewById(R.id.details);
        this.loader = loader;
        this.logger = contentItem;
        container.setExpandListener(this);
        this.container = container;

        Button button;

        button = (Button) itemView.findViewById(android.R.id.button1);
        this.expandButton = button;
        // setCompoundDrawables draws each drawable at its current bounds, so the bounds are set to
        // the intrinsic size first; with empty bounds the arrow would not show.
        Drawable expandArr = CommonUtils.getDrawableCompat(
                itemView.getContext(), R.drawable.feed_button_arr);
        expandArr.setBounds(0, 0, expandArr.getIntrinsicWidth(), expandArr.getIntrinsicHeight());
        CommonUtils.tintDrawableWithResource(
                itemView.getContext(), R.color.feed_article_header_text, expandArr);
        button.setCompoundDrawables(null, null, expandArr, null);
        button.setOnClickListener(this);

        // The second button gets the upward arrow, with the same sizing, tint and click listener.
        button = (Button) itemView.findViewById(android.R.id.button2);
        this.collapseButton = button;
        Drawable collapseArr = CommonUtils.getDrawableCompat(
                itemView.getContext(), R.drawable.feed_button_up_arr);
        collapseArr.setBounds(0, 0, collapseArr.getIntrinsicWidth(), collapseArr.getIntrinsicHeight());
        CommonUtils.tintDrawableWithResource(
                itemView.getContext(), R.color.feed_article_header_text, collapseArr);
        button.setCompoundDrawables(null, null, collapseArr, null);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ExpandableVerticalContainer container = this.container;
        // Which button was pressed is not checked, so either one toggles. Writing the field does
        // not redraw anything by itself, so each branch requests a layout for the container to be
        // measured again under the new state.
        if (container.expanded) {
            container.expanded = false;
            container.requestLayout();
        } else {
            container.expanded = true;
            container.requestLayout();
        }
    }
}
