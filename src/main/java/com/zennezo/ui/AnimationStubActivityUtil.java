/*
 * Static helpers for the animation stub screen: they size the animation view from dimension
 * resources picked by stub type and by a boolean orientation resource, and they choose the baby
 * name to show.
 */
package com.zennezo.ui;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.zennezo.auth.AccountManagerHelper;
import com.qualalia.view.R;

public final class AnimationStubActivityUtil {

    /**
     * Vertical layout gives full width and the animation size as height; otherwise the size is the
     * width and the height fills the parent.
     */
    public static LinearLayoutCompat.LayoutParams getAnimationLayoutParams(Resources res,
                                                                           AnimationStubType type) {
        final int animationSize = getAnimationSize(res, type);
        if (isVertical(res)) {
            return new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                    animationSize);
        }
        return new LinearLayoutCompat.LayoutParams(animationSize,
                LinearLayoutCompat.LayoutParams.MATCH_PARENT);
    }

    public static int getAnimationSize(Resources res,
                                       AnimationStubType type) {
        final int animationSize;
        // SPLASH uses the splash dimensions; every other type uses the mode-switch dimensions.
        if (type == AnimationStubType.SPLASH) {
            if (isVertical(res)) {
                animationSize = res.getDimensionPixelSize(R.dimen.view_stab_splash_vertical_size);
            }
            else {
                animationSize= res.getDimensionPixelSize(R.dimen.view_stab_splash_horizontal_size);
            }
        }
        else {
            if (isVertical(res)) {
                animationSize= res.getDimensionPixelSize(R.dimen.view_stab_switch_mode_vertical_size);
            }
            else {
                animationSize= res.getDimensionPixelSize(R.dimen.view_stab_switch_mode_horizontal_size);
            }
        }
        return animationSize;
    }

    public static boolean isVertical(Resources res) {
        return res.getBoolean(R.bool.animation_stub_content_vertical_orientation);
    }

    @NonNull
    public static String getBabyName(@NonNull Context context,
                                      @Nullable String newBabyName,
                                      @StringRes int emptyNameId) {
        String babyName = TextUtils.isEmpty(newBabyName) ?
                AccountManagerHelper.getAccountInfo(context).getBabyName() : newBabyName;
        if (babyName  == null ||
                babyName.equalsIgnoreCase("Baby-To-Be") ||
                babyName.equalsIgnoreCase("Baby")) {
            return context.getString(emptyNameId);
        }
        return babyName;
    }

}
