/*
 * Action row holder: tapping the R.id.layout_action container submits the bound ArticleMeta's
 * value to the TopicSearchListener. The icon is handed to an ImageHolder built with the
 * ArgsBuilder, the image loader, the container id and the value 3.
 */
package app.feed.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.R;

import app.consent2.ArgsBuilder;
import app.imageloader.ImageLoader;
import content.articles.ArticleMeta;
import app.dialog2.TopicSearchListener;

/**
 * Holder with a clickable action label and an icon.
 */
public final class TextImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public final ImageView iconView;
    public final TopicSearchListener itemActions;
    public final ImageHolder imageBinder;
    public final TextView titleView;
    /**
     * Must be set before the container can be tapped, because onClick reads item.value without a
     * null check.
     */
    public ArticleMeta item;

    public TextImageViewHolder(@NonNull View itemView, @NonNull ArgsBuilder clickHandler,
            TopicSearchListener itemActions, ImageLoader glideRequests) {
        super(itemView);
        this.itemActions = itemActions;
        View container = itemView.findViewById(R.id.layout_action);
        titleView = itemView.findViewById(R.id.text_label);
        iconView = itemView.findViewById(R.id.image_icon);
        imageBinder = new ImageHolder(
                clickHandler,
                glideRequests,
                iconView,
                R.id.layout_action, 3);
        container.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final ArticleMeta item = this.item;
        // itemActions is also called without a null check.
        this.itemActions.onTextSubmitted(item.value);
    }
}
