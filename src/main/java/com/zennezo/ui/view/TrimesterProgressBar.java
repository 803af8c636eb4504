/*
 * Horizontal progress bar that stores a week count as progress, in steps of 10 out of a max of
 * 400. The constructor builds a two-layer drawable: a rounded solid background and a rounded fill
 * clipped from the start edge, tagged with the layer ids ProgressBar looks up. getWeek returns
 * weekOverride unless it is -1, and otherwise derives the week from progress.
 */
package com.zennezo.ui.view;

import androidx.core.content.ContextCompat;
import android.animation.Animator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ProgressBar;

import androidx.annotation.Keep;

import app.ui.widgets.ProgressBarAnimatorListener;
import app.ui.widgets.StripedLayerDrawable;
import app.ui.widgets.RoundedGradientDrawable;

public class TrimesterProgressBar extends ProgressBar {
    public static final OvershootInterpolator overshootInterpolator = new OvershootInterpolator(4.f);
    public static final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();

    public Animator animator;
    public long animationDuration;
    public int weekOverride = -1;

    public boolean initialized;

    public final ProgressBarAnimatorListener helper = new ProgressBarAnimatorListener(this);

    public TrimesterProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!initialized) {
            setIndeterminate(false);
            // With 10 progress units per week, 400 covers weeks 0 to 40.
            setMax(400);
            Resources r = context.getResources();
            final float radius = r.getDimensionPixelSize(2131166966);
            // RoundRectShape takes eight values, an x and a y radius for each corner, so all four
            // corners share one radius. The same array is given to the fill so its corners match
            // the background.
            final float[] radii = new float[] {
                    radius, radius, radius, radius,
                    radius, radius, radius, radius
            };
            final ShapeDrawable backgroundDrawable = new ShapeDrawable(new RoundRectShape(radii, null, null));
            final Paint backgroundPaint = backgroundDrawable.getPaint();
            backgroundPaint.setColor(ContextCompat.getColor(context, 2131099872));
            final RoundedGradientDrawable progressDrawable = new RoundedGradientDrawable(
                    new int[] {
                            ContextCompat.getColor(context, 2131099847),
                            ContextCompat.getColor(context, 2131099847)
                    },
                    new float[] { 0.f, 1.f },
                    7);
            progressDrawable.radii = radii;
            if (progressDrawable.path == null) {
                progressDrawable.path = new Path();
            }
            if (progressDrawable.bounds == null) {
                progressDrawable.bounds = new RectF();
            }
            // ProgressBar sets the progress layer's level from progress/max on a 0 to 10000 scale.
            // For example, progress 200 of 400 gives level 5000, so the clip shows the start-side
            // half of the fill.
            final ClipDrawable clipProgressDrawable =
                    new ClipDrawable(progressDrawable, Gravity.START, ClipDrawable.HORIZONTAL);
            final StripedLayerDrawable drawable = new StripedLayerDrawable(new Drawable[] {
                    backgroundDrawable,
                    clipProgressDrawable
            }, r.getDimensionPixelSize(2131166967));
            // ProgressBar finds the layers by these ids, so index 1 is the one whose level follows
            // progress.
            drawable.setId(0, android.R.id.background);
            drawable.setId(1, android.R.id.progress);
            drawable.setBounds(0, 0, 1, r.getDimensionPixelSize(2131166968));
            setProgressDrawable(drawable);
            animationDuration = context.getResources().getInteger(
                    android.R.integer.config_longAnimTime);
            initialized = true;
        }
    }

    private int getWeekInternal() {
        // Integer division floors, so progress 235 gives week 23.
        return getProgress() / 10;
    }

    public int getWeek() {
        int w = weekOverride;
        if (w == -1) {
            w = getWeekInternal();
        }
        return w;
    }

    @Keep
    public void setWeekInternal(int week) {
        setProgress(week * 10);
    }
}
