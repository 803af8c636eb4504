/*
 * Wraps a LottieAnimationView and plays a raw-resource animation on it with a given style.
 * showAnimation makes the view visible, sets the image assets folder and automatic render mode,
 * applies the style's scale type and padding, then loads and starts the animation.
 */
package com.zennezo.ui.fragment;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.RawRes;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.RenderMode;
import com.zennezo.utils.MiscHelpers;

public final class LottieAnimationHolder {
    public final LottieAnimationView animationView;

    /**
     * FIT_CENTER scaling and zero padding on all four sides. showAnimation reads the scale type
     * from primary and the padding array from secondary.
     */
    public static final MiscHelpers defaultStyle = new MiscHelpers(
        ImageView.ScaleType.FIT_CENTER,
        20,
        new int[]{ 0, 0, 0, 0},
        false);

    public LottieAnimationHolder(LottieAnimationView animationView) {
        this.animationView = animationView;
    }

    public final void showAnimation(@RawRes int animationRes, String imageAssetsFolder, MiscHelpers style) {
        LottieAnimationView animationView = this.animationView;
        animationView.setVisibility(View.VISIBLE);
        animationView.setImageAssetsFolder(imageAssetsFolder);
        animationView.setRenderMode(RenderMode.AUTOMATIC);
        animationView.setScaleType((ImageView.ScaleType) style.primary);
        // The array is read as left, top, right, bottom, so it needs at least four entries.
        // Padding is set only when a side differs from the current value.
        int[] padding = (int[]) style.secondary;
        if (animationView.getPaddingLeft() != padding[0]
            || animationView.getPaddingTop() != padding[1]
            || animationView.getPaddingRight() != padding[2]
            || animationView.getPaddingBottom() != padding[3]) {
            animationView.setPadding(padding[0], padding[1], padding[2], padding[3]);
        }
        animationView.setAnimation(animationRes);
        animationView.playAnimation();
    }
}
