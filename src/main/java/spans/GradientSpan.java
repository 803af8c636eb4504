/*
 * Paints the covered text with a horizontal colour gradient running from x = 0 to the gradient's
 * width.
 */
package spans;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

import gradient.GradientColors;

/**
 * Paints text with a horizontal colour gradient.
 */
public class GradientSpan extends CharacterStyle implements UpdateAppearance {

    public final GradientColors gradient;

    public GradientSpan(GradientColors gradient) {
        this.gradient = gradient;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // A null positions array spaces the colours evenly, and CLAMP holds the end colours past
        // either edge.
        paint.setShader(new LinearGradient(0, 0, gradient.width, 0, gradient.colors, null, Shader.TileMode.CLAMP));
    }
}
