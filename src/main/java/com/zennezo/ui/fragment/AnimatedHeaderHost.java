/*
 * Defines how a host plays a raw-resource Lottie animation in its header, optionally with Options
 * for render mode, scale, scale type and padding. Options has only final fields and is normally
 * made by its Builder. The Builder's defaults are automatic render mode, a scale of 1, fit-centre
 * scaling and zero padding.
 */
package com.zennezo.ui.fragment;

import android.widget.ImageView;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.airbnb.lottie.RenderMode;

public interface AnimatedHeaderHost {
    final class Options {
        public final @NonNull RenderMode renderMode;
        /**
         * No range check happens here; only the Builder setter carries the 0 to 1 annotation,
         * which is a lint hint and not a runtime check.
         */
        public final float scale;
        public final @NonNull ImageView.ScaleType scaleType;
        /**
         * Stored as passed, not copied, so changes made to the array after building show through.
         */
        public final @NonNull int[] padding;

        public static class Builder {
            public @NonNull RenderMode renderMode = RenderMode.AUTOMATIC;
            public @FloatRange(from = 0.0f, to = 1.0f) float scale = 1.0f;

            public @NonNull ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;

            /**
             * Each Builder gets its own zero array, but every Options built from the same Builder
             * shares that array.
             */
            public @NonNull int[] padding = {0, 0, 0, 0};

            public Builder setRenderMode(@NonNull RenderMode renderMode) {
                this.renderMode = renderMode;
                return this;
            }

            public Builder setScale(@FloatRange(from = 0.0f, to = 1.0f) float scale) {
                this.scale = scale;
                return this;
            }

            public Builder setScaleType(@NonNull ImageView.ScaleType scaleType) {
                this.scaleType = scaleType;
                return this;
            }

            public Builder setPadding(@NonNull int[] padding) {
                this.padding = padding;
                return this;
            }

            public @NonNull RenderMode getRenderMode() {
                return renderMode;
            }

            public @FloatRange(from = 0.0f, to = 1.0f) float getScale() {
                return scale;
            }

            public @NonNull ImageView.ScaleType getScaleType() {
                return scaleType;
            }

            public int[] getPadding() {
                return padding;
            }

            /**
             * Can be called repeatedly; each call creates a new Options from the Builder's current
             * field values.
             */
            public @NonNull Options build() {
                return new Options(renderMode, scale, scaleType, padding);
            }
        }

        public Options(@NonNull RenderMode renderMode, float scale, @NonNull ImageView.ScaleType scaleType, @NonNull int[] padding) {
            this.renderMode = renderMode;
            this.scale = scale;
            this.scaleType = scaleType;
            this.padding = padding;
        }

        public @NonNull RenderMode getRenderMode() {
            return renderMode;
        }

        public float getScale() {
            return scale;
        }

        public @NonNull ImageView.ScaleType getScaleType() {
            return scaleType;
        }

        public @NonNull int[] getPadding() {
            return padding;
        }
    }

    void playHeaderAnimation(@RawRes int animationRes, @Nullable String contentDescription);
    /**
     * The two-argument overload leaves the choice of options to the implementation.
     */
    void playHeaderAnimation(@RawRes int animationRes, @Nullable String contentDescription, @NonNull Options options);
}
