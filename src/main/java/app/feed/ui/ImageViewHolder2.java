/*
 * Holds an item view that is itself the ImageView, together with the loader used to fill it; the
 * cast throws if the view is of another type.
 */
package app.feed.ui;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.imageloader.ImageLoader;

public final class ImageViewHolder2 extends RecyclerView.ViewHolder {

    public final ImageLoader imageLoader;
    public final ImageView imageView;

    public ImageViewHolder2(View itemView, ImageLoader imageLoader) {
        super(itemView);
        this.imageView = (ImageView) itemView;
        this.imageLoader = imageLoader;
    }
}
