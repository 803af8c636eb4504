/*
 * Maps animation progress through a table of evenly spaced samples: input at or past either end
 * returns exactly 0 or 1, and anything between finds its segment and how far along it lies.
 */
package app.ui.anim;

import com.lansano.otpublishers.headless.Internal.Helper.b_2;

import android.view.animation.Interpolator;

public abstract class LookupInterpolator implements Interpolator {
    public final float[] values;
    public final float step;

    public LookupInterpolator(float[] values) {
        this.values = values;
        // Spacing between samples in input units; five values give 0.25.
        this.step = 1f / (values.length - 1);
    }

    @Override
    public float getInterpolation(float input) {
        float output;
        if (input >= 1) {
            output = 1f;
        } else if (input <= 0) {
            output = 0f;
        } else {
            // Interpolate between the two nearest samples of the table.
            int pos = Math.min((int) (input * (values.length - 1)), values.length - 2);
            // pos was clamped to length minus two so values[pos + 1] stays in range; this is the
            // input where segment pos starts.
            float quantizeProgress = (float) (pos) * step;
            // With five values and input 0.6, pos is 2, the segment starts at 0.5 and this
            // fraction is 0.4.
            float quantizeProgressInv = (input - quantizeProgress) / step;
            output = b_2.i(values[pos + 1], values[pos], quantizeProgressInv,
                    values[pos]);
        }
        return output;
    }
}
