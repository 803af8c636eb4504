package app.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Matrix;
import android.graphics.Shader;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

/**
 * Image loaders bound to a fragment's lifecycle (requests stop with the fragment), and the shader
 * that the bitmap transformations paint with.
 */
public final class BitmapShaders {

    private BitmapShaders() {
    }

    /**
     * A loader whose requests follow the fragment's lifecycle.
     */
    @NonNull
    public static ImageLoader getInstance(@NonNull Fragment fragment) {
        return new ImageLoaderImpl(fragment.requireContext(), Glide.with(fragment));
    }

    @NonNull
    public static ImageLoader getImageLoader(@NonNull Fragment fragment) {
        return getInstance(fragment);
    }

    @NonNull
    public static ImageLoader with(@NonNull Fragment fragment) {
        return getInstance(fragment);
    }

    @NonNull
    public static ImageLoader create(@NonNull Fragment fragment) {
        return getInstance(fragment);
    }

    @NonNull
    public static ImageLoader forFragment(@NonNull Fragment fragment) {
        return getInstance(fragment);
    }

    @NonNull
    public static ImageLoader from(@NonNull Fragment fragment) {
        return getInstance(fragment);
    }

    @NonNull
    public static ImageLoader get(@NonNull Fragment fragment) {
        return getInstance(fragment);
    }

    @NonNull
    public static ImageLoader of(@NonNull Fragment fragment) {
        return getInstance(fragment);
    }

    /**
     * A shader that paints the bitmap scaled to cover width x height, centred, its overflow cut
     * off (as a centre crop does).
     */
    @NonNull
    public static Shader createShader(@NonNull Bitmap bitmap, int width, int height) {
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        if (bitmapWidth > 0 && bitmapHeight > 0 && (bitmapWidth != width || bitmapHeight != height)) {
            float scale = Math.max(width / (float) bitmapWidth, height / (float) bitmapHeight);
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate((width - bitmapWidth * scale) / 2f, (height - bitmapHeight * scale) / 2f);
            shader.setLocalMatrix(matrix);
        }
        return shader;
    }
}
