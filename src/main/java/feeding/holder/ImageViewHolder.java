/*
 * RecyclerView holder with image and badge slots that the constructor leaves null for callers to
 * assign.
 */
package feeding.holder;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

public final class ImageViewHolder extends RecyclerView.ViewHolder {
    public ImageView image;
    public ImageView badge;

    public ImageViewHolder(View itemView) {
        super(itemView);
    }
}
