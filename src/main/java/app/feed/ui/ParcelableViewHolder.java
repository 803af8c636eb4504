/*
 * Binds Attachment objects into the row layout of ItemViewHolder: the primary text shows the
 * attachment's name and the icon shows its thumbnail. Every bind method casts the Parcelable to
 * Attachment, so this holder must receive only attachments. The title and secondary hooks leave
 * their views unchanged.
 */
package app.feed.ui;

import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.adapter2.ObjectActionListener;
import app.adapter2.ParcelableActionListener;
import app.feed.model.Attachment;
import app.imageloader.ImageLoader;

public final class ParcelableViewHolder extends ItemViewHolder {
    public ParcelableViewHolder(@NonNull View view,
                                View menuView,
                                @NonNull ImageLoader imageLoader,
                                @NonNull ObjectActionListener listener,
                                @NonNull ParcelableActionListener clickHandler) {
        super(view, menuView, imageLoader, listener, clickHandler);
    }

    @Override
    public final void bindSecondary(TextView view, Parcelable object) {
        Attachment attachment = (Attachment) object;
    }

    @Override
    public final void bindIcon(ImageView view, Parcelable object) {
        Attachment attachment = (Attachment) object;
        String imageUrl = attachment.thumbnailUrl;
        // A null or empty thumbnail URL loads the resource image directly. Otherwise the URL is
        // loaded, with the same resource id passed alongside it.
        if (TextUtils.isEmpty(imageUrl)) {
            this.loadResourceImage(view, 2131231840);
        } else {
            this.loadImage(view, imageUrl, 2131231840, false);
        }
    }

    @Override
    public final void bindTitle(TextView view, Parcelable object) {
        Attachment attachment = (Attachment) object;
    }

    @Override
    public final void bindPrimary(TextView view, Parcelable object) {
        view.setText(((Attachment) object).name);
    }
}
