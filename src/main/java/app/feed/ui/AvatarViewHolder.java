/*
 * Holds an avatar row whose image view forwards taps, along with the stored link, to the
 * activity's onItemClick2. The image callback gates those taps: pending starts true, onSuccess
 * clears it and onFailure sets it again, so taps count only after a successful load and before any
 * later failure.
 */
package app.feed.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.R;
import com.zennezo.ui.GroupedItemHolder;
import com.zennezo.ui.SurveyCallbacks;
import com.zennezo.ui.UpdateAvatarActivity;
import com.zennezo.utils.CommonUtils;
import app.imageloader.ImageCallback;
import app.imageloader.ImageLoader;

public final class AvatarViewHolder
        extends RecyclerView.ViewHolder
        implements View.OnClickListener, SurveyCallbacks,
        GroupedItemHolder, ImageCallback {
    /**
     * Despite its name, this holds the image loader passed to the constructor.
     */
    public final ImageLoader listener;
    public final ImageView avatarView;
    public final UpdateAvatarActivity activity;
    public final Drawable placeholder;
    public String link;
    /**
     * Cleared after onSuccess and set again by onFailure; clicks are ignored while it is set.
     */
    public boolean pending = true;

    public AvatarViewHolder(@NonNull View itemView, ImageLoader listener,
                            UpdateAvatarActivity activity) {

        super(itemView);
        this.listener = listener;
        this.activity = activity;
        // The drawable is resolved once per holder from the item view's context.
        this.placeholder = CommonUtils.getDrawableCompat(this.itemView.getContext(), R.drawable.article_image_placeholder);
        ImageView imageView = this.avatarView = itemView.findViewById(android.R.id.icon);
        // Only the icon view listens for taps; the rest of the row does not.
        imageView.setOnClickListener(this);
    }

    @Override
    public final void onSuccess() {
        this.pending = false;
    }

    @Override
    public final void onFailure() {
        pending = true;
    }

    @Override
    public final void onClick(View v) {
        if (!this.pending) {
            // The link is passed as it stands, which is null until something assigns it.
            this.activity.onItemClick2(v, this.link);
        }
    }
}
