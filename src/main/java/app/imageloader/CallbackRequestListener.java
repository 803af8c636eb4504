/*
 * Reports Glide request outcomes to an ImageCallback. A failed load calls onFailure and a ready
 * resource calls onSuccess; neither passes the error, resource or model on.
 */
package app.imageloader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public final class CallbackRequestListener
implements RequestListener<Object>
{
    public final ImageCallback callback;

    public CallbackRequestListener(ImageCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, @Nullable Object model, @NonNull Target<Object> target,
            boolean isFirstResource) {
        callback.onFailure();
        // Returning false here and below leaves Glide to notify the target as usual, so this
        // listener only observes.
        return false;
    }

    @Override
    public boolean onResourceReady(@NonNull Object resource, @NonNull Object model, Target<Object> target,
            @NonNull DataSource dataSource, boolean isFirstResource) {
        callback.onSuccess();
        return false;
    }
}
