package app.imageloader;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.GlideException;

/**
 * Passes both request outcomes to an ImageCallback, dropping the exception and the loaded model.
 */
public final class CallbackRequestListener
implements d3.f_2
{
    public final ImageCallback callback;

    public CallbackRequestListener(ImageCallback callback) {
        this.callback = callback;
    }

    @Override
    public void b(@Nullable GlideException e) {
        callback.onFailure();
    }

    @Override
    public void a(Object model) {
        callback.onSuccess();
    }
}
