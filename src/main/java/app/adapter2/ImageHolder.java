/*
 * Row holder showing an image; a click on its click target passes the held uri to
 * webHelper.onUriReceived.
 */
package app.adapter2;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.webkit.internal.i_2;

import app.imageloader.ImageLoader;

public final class ImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    @Nullable
    public Uri imageUri;
    @NonNull
    public final ImageView imageView;
    @NonNull
    public final ImageLoader imageLoader;
    @NonNull
    public final i_2 webHelper;

    public ImageHolder(@NonNull View view, @NonNull ImageLoader imageLoader, @NonNull i_2 webHelper) {
        super(view);
        this.imageLoader = imageLoader;
        this.webHelper = webHelper;
        this.imageView = view.findViewById(android.R.id.icon);
        // The click listener sits on a separate child view, not on the image view, and the layout
        // must contain that id or this line throws NullPointerException.
        view.findViewById(2131429141).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final Uri imageUri = this.imageUri;
        // With no uri set, the click is dropped.
        if (imageUri != null) {
            webHelper.onUriReceived(imageUri);
        }
    }
}
