package com.zennezo.ui.fragment;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.airbnb.lottie.LottieAnimationView;

/**
 * Plays the collapsing header's Lottie animation for the settings hosts (AnimatedHeaderHost): each
 * child screen asks for its own animation when it appears; a screen without one turns the header
 * animation off, which hides the view until the next animation is played.
 */
public final class HeaderAnimator {
    private static final AnimatedHeaderHost.Options DEFAULT_OPTIONS =
            new AnimatedHeaderHost.Options.Builder().build();

    @NonNull
    public final LottieAnimationView animationView;

    private HeaderAnimator(@NonNull LottieAnimationView animationView) {
        this.animationView = animationView;
    }

    @NonNull
    public static HeaderAnimator create(@NonNull LottieAnimationView animationView) {
        return new HeaderAnimator(animationView);
    }

    /** Plays with the default options: automatic rendering, full scale, FIT_CENTER, no padding. */
    public void playHeaderAnimation(@RawRes int animationRes, @Nullable String imageAssetsFolder) {
        playHeaderAnimation(animationRes, imageAssetsFolder, DEFAULT_OPTIONS);
    }

    /**
     * Shows the view and plays {@code animationRes}; {@code imageAssetsFolder} is the assets
     * folder of the animation's images (null when it has none).
     */
    public void playHeaderAnimation(@RawRes int animationRes, @Nullable String imageAssetsFolder,
                                    @NonNull AnimatedHeaderHost.Options options) {
        LottieAnimationView view = animationView;
        view.setVisibility(View.VISIBLE);
        view.setImageAssetsFolder(imageAssetsFolder);
        view.setRenderMode(options.getRenderMode());
        view.setScaleType(options.getScaleType());
        int[] padding = options.getPadding();
        view.setPadding(padding[0], padding[1], padding[2], padding[3]);
        // The scale (0 to 1) shrinks the view around its centre.
        view.setScaleX(options.getScale());
        view.setScaleY(options.getScale());
        view.setAnimation(animationRes);
        view.playAnimation();
    }

    /** Turning it off stops and hides the animation; turning it on shows the view again. */
    public void setHeaderAnimationEnabled(boolean enabled) {
        if (!enabled) {
            animationView.cancelAnimation();
        }
        animationView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }
}
