/*
 * Describes one animation segment: start and end values, the frames they span, up to three
 * interpolators and an optional host frame range. getStartProgress and getEndProgress turn the
 * frames into fractions of the host range and cache them in startFrameProgress and
 * endFrameProgress. Without a host they return 0 and 1.
 */
package app.animation;

import android.graphics.PointF;
import android.view.animation.BaseInterpolator;

import androidx.annotation.Nullable;

import app.composition.FrameRange;

import app.values.KeyframeValue;

public class Keyframe
{
    @Nullable
    public final BaseInterpolator interpolator;
    @Nullable
    public final BaseInterpolator interpolatorEnd;
    @Nullable
    public final BaseInterpolator interpolatorExtra;
    @Nullable
    public final FrameRange interpolatorHost;
    public final float startFrame;
    /**
     * Cache for getStartProgress. Float.MIN_VALUE, the smallest positive float, marks it as not
     * yet computed, so a real result equal to that value is recomputed on each call.
     */
    public float startFrameProgress;
    @Nullable
    public PointF startPoint;
    public final Object startValue;

    /**
     * When null, getEndProgress yields 1.0, meaning the segment runs to the host's end.
     */
    @Nullable
    public Float endFrame;
    public float endFrameProgress;
    @Nullable
    public PointF endPoint;
    public Object endValue;
    public int startProgressUnset;
    public int endProgressUnset;
    public float startProgress;
    public float endProgress;

    public Keyframe(
        @Nullable final FrameRange composition, @Nullable final Object startValue,
        @Nullable final Object endValue, @Nullable final BaseInterpolator interpolator,
        final float startFrame, @Nullable final Float endFrame
    )
    {
        // Every constructor gives these four fields the same starting values, and nothing in this
        // class reads them afterwards.
        startProgress = -3987645.8F;
        endProgress = -3987645.8F;
        startProgressUnset = 784923401;
        endProgressUnset = 784923401;
        startFrameProgress = Float.MIN_VALUE;
        endFrameProgress = Float.MIN_VALUE;
        startPoint = null;
        endPoint = null;
        interpolatorHost = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.interpolatorEnd = null;
        this.interpolatorExtra = null;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * Split-interpolator form with no end frame, so with a host getEndProgress returns 1.0.
     */
    public Keyframe(
        @Nullable final FrameRange composition, @Nullable final Object startValue,
        @Nullable final Object endValue,
        @Nullable final BaseInterpolator interpolatorEnd,
        @Nullable final BaseInterpolator interpolatorExtra, final float startFrame
    )
    {
        startProgress = -3987645.8F;
        endProgress = -3987645.8F;
        startProgressUnset = 784923401;
        endProgressUnset = 784923401;
        startFrameProgress = Float.MIN_VALUE;
        endFrameProgress = Float.MIN_VALUE;
        startPoint = null;
        endPoint = null;
        interpolatorHost = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = null;
        this.interpolatorEnd = interpolatorEnd;
        this.interpolatorExtra = interpolatorExtra;
        this.startFrame = startFrame;
        this.endFrame = null;
    }

    public Keyframe(
        @Nullable final FrameRange composition, @Nullable final Object startValue,
        @Nullable final Object endValue,
        @Nullable final BaseInterpolator interpolator,
        @Nullable final BaseInterpolator interpolatorEnd,
        @Nullable final BaseInterpolator interpolatorExtra, final float startFrame,
        @Nullable final Float endFrame
    )
    {
        startProgress = -3987645.8F;
        endProgress = -3987645.8F;
        startProgressUnset = 784923401;
        endProgressUnset = 784923401;
        startFrameProgress = Float.MIN_VALUE;
        endFrameProgress = Float.MIN_VALUE;
        startPoint = null;
        endPoint = null;
        interpolatorHost = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.interpolatorEnd = interpolatorEnd;
        this.interpolatorExtra = interpolatorExtra;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * Constant keyframe: start and end are the same object and there is no host or interpolator.
     * isStatic is therefore true, and progress runs from 0 to 1 over the widest float frame span.
     */
    public Keyframe(@Nullable final Object startValue)
    {
        this.startProgress = -3987645.8F;
        this.endProgress = -3987645.8F;
        this.startProgressUnset = 784923401;
        this.endProgressUnset = 784923401;
        this.startFrameProgress = Float.MIN_VALUE;
        this.endFrameProgress = Float.MIN_VALUE;
        this.startPoint = null;
        this.endPoint = null;
        this.interpolatorHost = null;
        this.startValue = startValue;
        this.endValue = startValue;
        this.interpolator = null;
        this.interpolatorEnd = null;
        this.interpolatorExtra = null;
        this.startFrame = Float.MIN_VALUE;
        this.endFrame = Float.MAX_VALUE;
    }

    /**
     * Like the single-value form but with distinct start and end values; still static and without
     * a host.
     */
    public Keyframe(@Nullable final KeyframeValue startValue, @Nullable final KeyframeValue endValue)
    {
        this.startProgress = -3987645.8F;
        this.endProgress = -3987645.8F;
        this.startProgressUnset = 784923401;
        this.endProgressUnset = 784923401;
        this.startFrameProgress = Float.MIN_VALUE;
        this.endFrameProgress = Float.MIN_VALUE;
        this.startPoint = null;
        this.endPoint = null;
        this.interpolatorHost = null;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = null;
        this.interpolatorEnd = null;
        this.interpolatorExtra = null;
        this.startFrame = Float.MIN_VALUE;
        this.endFrame = Float.MAX_VALUE;
    }

    /**
     * Returns 1.0 without caching when there is no host. Otherwise it computes once: start
     * progress plus segment length over host length, in double. Example: host 0 to 100, startFrame
     * 25, endFrame 75 gives 0.25 + 50/100 = 0.75.
     */
    public final float getEndProgress()
    {
        if (this.interpolatorHost == null)
        {
            return 1.0F;
        } else
        {
            if (this.endFrameProgress == Float.MIN_VALUE)
            {
                if (this.endFrame == null)
                {
                    this.endFrameProgress = 1.0F;
                } else
                {
                    // getStartProgress fills its own cache first, so the two getters may be called
                    // in either order.
                    this.endFrameProgress = (float) ((double) this.getStartProgress() + (double) (this.endFrame - this.startFrame) / (double) (this.interpolatorHost.endFrame - this.interpolatorHost.startFrame));
                }
            }

            return this.endFrameProgress;
        }
    }

    public final float getStartProgress()
    {
        if (this.interpolatorHost == null)
        {
            return 0.0F;
        } else
        {
            if (this.startFrameProgress == Float.MIN_VALUE)
            {
                // Example: host 10 to 110 with startFrame 35 gives (35-10)/100 = 0.25. A host
                // whose two frames are equal divides by zero in float arithmetic and yields
                // Infinity or NaN instead of throwing.
                this.startFrameProgress = (this.startFrame - this.interpolatorHost.startFrame) / (this.interpolatorHost.endFrame - this.interpolatorHost.startFrame);
            }

            return this.startFrameProgress;
        }
    }

    /**
     * True only when all three interpolators are null, as in the single-value and two-value
     * constructors.
     */
    public final boolean isStatic()
    {
        return this.interpolator == null && this.interpolatorEnd == null && this.interpolatorExtra == null;
    }

    public final String toString()
    {
        return "Keyframe{startValue=" + this.startValue + ", endValue=" + this.endValue + ", startFrame=" + this.startFrame + ", endFrame=" + this.endFrame + ", interpolator=" + this.interpolator + '}';
    }
}
