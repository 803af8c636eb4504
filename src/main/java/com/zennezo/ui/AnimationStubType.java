/*
 * Holds each mode's animation settings: a raw JSON resource, an optional images asset folder, a
 * phrase template string and a default name string, exposed through getters.
 */
package com.zennezo.ui;

import androidx.annotation.Nullable;
import androidx.annotation.RawRes;
import androidx.annotation.StringRes;

import com.qualalia.view.R;

public enum AnimationStubType {
    PREGNANCY(R.raw.pregnancy_mode_switch_animation,
            null,
            R.string.switch_between_modes_pregnancy,
            R.string.empty),
    /**
     * The only constant whose default name is not the empty string resource.
     */
    PARENTING(R.raw.parenting_mode_switch_animation,
            null,
            R.string.switch_between_modes_parenting,
            R.string.switch_between_modes_default_child_name),
    HEALING(R.raw.healing_mode_switch_animation,
            null,
            R.string.switch_between_modes_healing_description,
            R.string.empty),
    TTC(R.raw.ttc_mode_switch_animation,
            null,
            R.string.switch_between_modes_ttc_description,
            R.string.empty),
    /**
     * The only constant with an images folder, and the only one with an empty phrase template.
     */
    SPLASH(R.raw.splash_animation,
            "lottie/splash_animation_logo",
            R.string.empty,
            R.string.empty);

    public final int jsonRawId;
    /**
     * Null for every constant except SPLASH.
     */
    public final String imagesAssetsFolder;
    public final @StringRes
    int phraseTemplateResId;
    public final @StringRes int defaultNameResId;

    AnimationStubType(@RawRes int jsonRawId,
                      @Nullable String  imagesAssetsFolder,
                      @StringRes int phraseTemplateResId,
                      @StringRes int defaultNameResId) {
        this.jsonRawId = jsonRawId;
        this.imagesAssetsFolder = imagesAssetsFolder;
        this.phraseTemplateResId = phraseTemplateResId;
        this.defaultNameResId = defaultNameResId;
    }

    public int getDefaultNameResId() {
        return defaultNameResId;
    }

    public String getImagesAssetsFolder() {
        return imagesAssetsFolder;
    }

    public int getJsonRawId() {
        return jsonRawId;
    }

    public int getPhraseTemplateResId() {
        return phraseTemplateResId;
    }

}
