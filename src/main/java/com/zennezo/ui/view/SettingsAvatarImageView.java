/*
 * Loads the ring_outline drawable once, keeps its bounds equal to the view size through
 * onSizeChanged, and paints it after the standard foreground whenever foregroundEnabled is true. A
 * null drawable is tolerated in both places.
 */
package com.zennezo.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.zennezo.R;
import com.zennezo.utils.CommonUtils;

/**
 * Draws a foreground drawable above the image.
 */
public class SettingsAvatarImageView extends AppCompatImageView {
    public final Drawable foregroundDrawable;
    /**
     * Read only in onDrawForeground, so a change shows up after the next redraw.
     */
    public boolean foregroundEnabled = true;

    public SettingsAvatarImageView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        foregroundDrawable = CommonUtils.getDrawableCompat(context, R.drawable.ring_outline);
    }

    @Override
    public final void onDrawForeground(Canvas canvas) {
        super.onDrawForeground(canvas);
        if (foregroundEnabled && foregroundDrawable != null) {
            foregroundDrawable.draw(canvas);
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (foregroundDrawable != null) {
            foregroundDrawable.setBounds(0, 0, w, h);
        }
    }
}
