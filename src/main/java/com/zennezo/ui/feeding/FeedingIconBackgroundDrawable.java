package com.zennezo.ui.feeding;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

/**
 * Round touch feedback behind the big breastfeeding timer icons (left and right side buttons of
 * the timer and manual screens). Each button needs its own instance: a drawable has one
 * callback, so a shared one redraws and keeps state for one view only.
 */
public class FeedingIconBackgroundDrawable extends RippleDrawable {

    public FeedingIconBackgroundDrawable(int rippleColor) {
        super(ColorStateList.valueOf(rippleColor), null, createMask());
    }

    @NonNull
    public static FeedingIconBackgroundDrawable create(@NonNull Context context) {
        int color = UIUtils.getColor(context, R.color.feeding_breastfeeding_timer_progress);
        // A translucent tint of the timer colour, so the icon stays visible under the ripple.
        return new FeedingIconBackgroundDrawable(ColorUtils.setAlphaComponent(color, 0x40));
    }

    @NonNull
    private static GradientDrawable createMask() {
        GradientDrawable mask = new GradientDrawable();
        mask.setShape(GradientDrawable.OVAL);
        mask.setColor(0xFFFFFFFF);
        return mask;
    }
}
