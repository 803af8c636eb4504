package spans;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.LineBackgroundSpan;
import android.text.style.MetricAffectingSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.zennezo.utils.spans.FontSpan;

/**
 * Sets a stretch of text apart as a badge: in the font that the resource names or, when the
 * resource is a drawable, on that drawable drawn behind it. Without a resource the text is bold.
 */
public class BadgeSpan extends MetricAffectingSpan implements LineBackgroundSpan {
    @Nullable
    public final Typeface typeface;
    @Nullable
    public final Drawable background;
    /**
     * Fakes a bold face; set for a badge without a resource.
     */
    public boolean bold;

    public BadgeSpan() {
        this.typeface = null;
        this.background = null;
        this.bold = true;
    }

    public BadgeSpan(@NonNull Context context, int resId) {
        Resources res = context.getResources();
        if ("font".equals(res.getResourceTypeName(resId))) {
            this.typeface = ResourcesCompat.getFont(context, resId);
            this.background = null;
        } else {
            this.typeface = null;
            this.background = ContextCompat.getDrawable(context, resId);
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint tp) {
        updateMeasureState(tp);
    }

    @Override
    public void updateMeasureState(@NonNull TextPaint p) {
        if (typeface != null) {
            FontSpan.applyTypeface(p, typeface, true);
        }
        if (bold) {
            p.setFakeBoldText(true);
        }
    }

    /**
     * Draws the background behind the part of this line that the span covers. The offsets are
     * measured with the line's paint from the line start, so the text is taken as start-aligned.
     */
    @Override
    public void drawBackground(@NonNull Canvas canvas, @NonNull Paint paint, int left, int right,
                               int top, int baseline, int bottom, @NonNull CharSequence text,
                               int start, int end, int lineNumber) {
        if (background == null || !(text instanceof Spanned)) {
            return;
        }
        Spanned spanned = (Spanned) text;
        int spanStart = Math.max(start, spanned.getSpanStart(this));
        int spanEnd = Math.min(end, spanned.getSpanEnd(this));
        if (spanStart >= spanEnd) {
            return;
        }
        float x0 = left + paint.measureText(text, start, spanStart);
        float x1 = x0 + paint.measureText(text, spanStart, spanEnd);
        background.setBounds((int) x0, top, (int) Math.ceil(x1), bottom);
        background.draw(canvas);
    }
}
