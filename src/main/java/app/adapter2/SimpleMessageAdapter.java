/*
 * Offers a concrete AbstractItemAdapter that keeps all of its default row creation and binding.
 */
package app.adapter2;

import android.content.Context;

import androidx.annotation.NonNull;

import app.imageloader.ImageLoader;

public final class SimpleMessageAdapter extends AbstractItemAdapter {
    public SimpleMessageAdapter(@NonNull Context context, @NonNull ImageLoader loader) {
        super(context, loader);
    }
}
