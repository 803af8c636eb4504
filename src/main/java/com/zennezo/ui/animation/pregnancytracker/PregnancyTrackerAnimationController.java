/*
 * Base for tracker animation strategies. Subclasses supply a default and an animated child layout,
 * and applyProgress blends two states into a third, child by child. The blend is linear unless a
 * subclass overrides interpolateProgress, evaluateProgress or evaluate.
 */
package com.zennezo.ui.animation.pregnancytracker;

import android.view.View;

import androidx.annotation.NonNull;

import com.zennezo.ui.view.PregnancyTrackerView;

public abstract class PregnancyTrackerAnimationController {

    public abstract ChildrenState getDefaultChildrenState(PregnancyTrackerView trackerView, View bg);

    public abstract ChildrenState getAnimationChildrenState(PregnancyTrackerView trackerView, View bg);

    public int getIterationsCount() {
        return 1;
    }

    /**
     * Writes into to. The from and other states must each hold at least to.childrenCount non-null
     * params at matching indexes. fraction is reshaped by interpolateProgress once, before the
     * loop.
     */
    public void applyProgress(float fraction, @NonNull ChildrenState to, @NonNull ChildrenState from, @NonNull ChildrenState other) {
        fraction = interpolateProgress(fraction);
        for (int n = 0, N = to.childrenCount; n < N; ++n) {
            evaluateProgress(fraction, to.params[n], from.params[n], other.params[n]);
        }
    }

    public abstract boolean isSelectedChild(ViewParams params);

    public float interpolateProgress(float progress) {
        return progress;
    }

    public void evaluateProgress(float fraction, ViewParams to, ViewParams p1, ViewParams p2) {
        to.relativeSize = evaluate(fraction, p1.relativeSize, p2.relativeSize);
        to.relativeX = evaluate(fraction, p1.relativeX, p2.relativeX);
        to.relativeY = evaluate(fraction, p1.relativeY, p2.relativeY);
    }

    public float evaluate(float fraction, float f1, float f2) {
        // Linear interpolation: fraction 0 gives f1 and 1 gives f2. For example, 0.5 between 0.2
        // and 0.6 gives 0.4. Values outside 0 to 1 extrapolate past either end.
        return f1 + (f2 - f1) * fraction;
    }
}
