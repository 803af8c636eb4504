package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * A style span of a typeface's style (new StyleSpan(typeface.getStyle())) as on Android: under
 * Robolectric's native graphics a font resource's Typeface.getStyle() answers its weight (700 for
 * a bold font) instead of its style (BOLD), and the span then fails in Typeface.defaultFromStyle.
 * As on Android, a weight of 600 and above is bold. Set for every test in robolectric.properties.
 */
@Implements(StyleSpan.class)
public class ShadowStyleSpan {
    @RealObject
    private StyleSpan realSpan;

    @Implementation
    protected void __constructor__(int style, int fontWeightAdjustment) {
        if (style > (Typeface.BOLD | Typeface.ITALIC)) {
            style = style >= 600 ? Typeface.BOLD : Typeface.NORMAL;
        }
        reflector(StyleSpanReflector.class, realSpan).__constructor__(style, fontWeightAdjustment);
    }

    @ForType(StyleSpan.class)
    interface StyleSpanReflector {
        @Direct
        void __constructor__(int style, int fontWeightAdjustment);
    }
}
