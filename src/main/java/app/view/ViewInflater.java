package app.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Inflates a layout with the inflater of a view's context.
 */
public final class ViewInflater {

    private ViewInflater() {
    }

    /**
     * Inflates layoutId with the context of contextView; root supplies the layout params, and the
     * view is added to it only when attachToRoot is true.
     */
    @NonNull
    public static View inflate(@NonNull View contextView, @LayoutRes int layoutId, @Nullable ViewGroup root,
                               boolean attachToRoot) {
        return LayoutInflater.from(contextView.getContext()).inflate(layoutId, root, attachToRoot);
    }
}
