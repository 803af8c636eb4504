/*
 * Creates the image load action that a LazyImageHolder runs for a view, choosing the action's last
 * argument from variant.
 */
package app.feed.ui;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.imageloader.ImageLoader;
import com.zennezo.ui.fragment.ItemCallback;
import com.zennezo.utils.DeferredViewAction;

public final class ImageRequestFactory extends LazyImageHolder {
    public final int variant;

    public ImageRequestFactory(@Nullable ItemCallback fragment,
            @NonNull ImageLoader imageLoader,
            @NonNull View itemView, int liveDataId, int variant) {
        super(fragment, imageLoader, itemView, liveDataId);
        this.variant = variant;
    }

    @Override
    public final DeferredViewAction createRequest(@NonNull View view, @NonNull Object url) {
        // Variant 0 maps to 1, variant 1 maps to 2, and any other value maps to 4. The view must
        // be an ImageView and the url a String, or the casts throw ClassCastException.
        switch (variant) {
            case 0:
                return new ImageLoadAction((ImageView) view, imageLoader, (String) url, 1);
            case 1:
                return new ImageLoadAction((ImageView) view, imageLoader, (String) url, 2);
            default:
                return new ImageLoadAction((ImageView) view, imageLoader, (String) url, 4);
        }
    }
}
