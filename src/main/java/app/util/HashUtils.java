package app.util;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.view.ViewInflater;

import com.qualalia.view.R;

/**
 * List-row helpers: a row's place in its group (first, middle, last or the only row) and the
 * settings card background of that place, and inflation with a parent's context.
 */
public final class HashUtils {

    /** The first row of a group of two or more. */
    public static final int POSITION_FIRST = 0;
    /** A row between the first and the last. */
    public static final int POSITION_MIDDLE = 1;
    /** The last row of a group of two or more. */
    public static final int POSITION_LAST = 2;
    /** The only row of its group. */
    public static final int POSITION_SINGLE = 3;

    private HashUtils() {
    }

    /**
     * The place of row index in a group of size rows: size 1 gives POSITION_SINGLE; otherwise
     * index 0 is the first, size - 1 the last and the rest the middle (as BackgroundType.fromPosition).
     */
    public static int positionOf(int size, int index) {
        if (size == 1) {
            return POSITION_SINGLE;
        }
        if (index == 0) {
            return POSITION_FIRST;
        }
        return index == size - 1 ? POSITION_LAST : POSITION_MIDDLE;
    }

    /**
     * The white settings row background of a place from positionOf: rounded at the top for the
     * first row, at the bottom for the last, on both ends for a single row, square in between.
     */
    @DrawableRes
    public static int getItemBackground(int position) {
        switch (position) {
            case POSITION_FIRST:
                return R.drawable.settings_item_background_white_top;
            case POSITION_LAST:
                return R.drawable.settings_item_background_white_bottom;
            case POSITION_SINGLE:
                return R.drawable.settings_item_background_white_single;
            case POSITION_MIDDLE:
            default:
                return R.drawable.settings_item_background_white;
        }
    }

    /** Inflates layoutId with parent's context into root (attached only when attachToRoot). */
    @NonNull
    public static View inflate(@NonNull ViewGroup parent, @LayoutRes int layoutId, @Nullable ViewGroup root,
                               boolean attachToRoot) {
        return ViewInflater.inflate(parent, layoutId, root, attachToRoot);
    }
}
