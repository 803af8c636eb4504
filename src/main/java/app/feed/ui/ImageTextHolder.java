/*
 * Plain holder that only looks up its title, image and divider views and keeps the image loader
 * and analytics delegate; filling the views is left to the code that binds it.
 */
package app.feed.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.delegate2.Delegate;
import app.imageloader.ImageLoader;
import com.zennezo.R;

public final class ImageTextHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final ImageView imageView;
    public final ImageLoader imageLoader;
    public final Delegate analytics;
    public final View dividerView;

    public ImageTextHolder(View itemView,
                           ImageLoader imageLoader,
                           Delegate analytics) {
        super(itemView);
        this.imageLoader = imageLoader;
        this.analytics = analytics;
        // findViewById returns null when the layout lacks an id, so each view field may be null
        // for other layouts.
        titleView = itemView.findViewById(R.id.title);
        imageView = itemView.findViewById(R.id.default_icon);
        dividerView = itemView.findViewById(R.id.divider);
    }
}
