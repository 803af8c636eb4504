/*
 * Holds the icon, title and subtitle views of an article row and forwards every click on the row
 * to the LinearDuration callback, together with the bound ArticleMeta. It binds no data itself, so
 * the caller fills the views and sets item.
 */
package app.feed.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ui.fragment.LinearDuration;
import content.articles.ArticleMeta;
import app.imageloader.ImageLoader;

public final class IconTextViewHolder2 extends RecyclerView.ViewHolder implements View.OnClickListener {

    public final ImageView iconView;
    public final TextView titleView;
    public final TextView subtitleView;

    public final ImageLoader adapterCallbacks;
    public final LinearDuration clickCallbacks;

    /**
     * Set by the binding code and passed on as is, so a click before binding sends null.
     */
    public ArticleMeta item;

    public IconTextViewHolder2(View itemView, ImageLoader adapterCallbacks, LinearDuration clickCallbacks) {
        super(itemView);
        this.adapterCallbacks = adapterCallbacks;
        this.clickCallbacks = clickCallbacks;
        itemView.setOnClickListener(this);

        iconView = itemView.findViewById(android.R.id.icon);

        titleView = itemView.findViewById(android.R.id.text1);
        subtitleView = itemView.findViewById(android.R.id.text2);
    }

    @Override
    public final void onClick(View view) {
        // With a null callback, clicks do nothing.
        final LinearDuration clickCallbacks = this.clickCallbacks;
        if (clickCallbacks != null) {
            clickCallbacks.onItemClick2(view, item);
        }
    }
}
