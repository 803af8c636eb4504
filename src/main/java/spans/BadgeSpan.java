package spans;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import androidx.annotation.FontRes;
import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

/**
 * Sets its text in one of the app's fonts (a font resource), for measuring and for drawing.
 */
public class BadgeSpan extends MetricAffectingSpan {
    public final Typeface typeface;

    public BadgeSpan(@NonNull Context context, @FontRes int fontResId) {
        typeface = ResourcesCompat.getFont(context, fontResId);
    }

    @Override
    public void updateMeasureState(@NonNull TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint paint) {
        apply(paint);
    }

    private void apply(TextPaint paint) {
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
    }
}
