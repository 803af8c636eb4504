package spans;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;

/**
 * Shows a drawable in place of the text it covers (a one-character placeholder). The drawable is
 * drawn at the bounds the caller gives it, on the line's bottom.
 */
public final class DrawableSpan extends ImageSpan {

    public DrawableSpan(@NonNull Drawable drawable) {
        super(drawable);
    }
}
