package app.color;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

/**
 * Typeface lookup for the drawables and text holders that paint text themselves. The id is either
 * a font resource (R.font.*), loaded through ResourcesCompat (which caches it), or a string resource
 * holding a font family name such as "sans-serif-medium" (R.string.theme_font_bold), created in the
 * normal style.
 */
public final class FontLoader {

    private FontLoader() {
    }

    public static Typeface loadFont(int resId, Context context) {
        if ("string".equals(context.getResources().getResourceTypeName(resId))) {
            return Typeface.create(context.getString(resId), Typeface.NORMAL);
        }
        return ResourcesCompat.getFont(context, resId);
    }
}
