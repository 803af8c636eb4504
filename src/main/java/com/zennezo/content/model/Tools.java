/*
 * Lists a fixed set of tool entries. Each entry ties an icon drawable, a title string resource and
 * a link string resource to an advertisement flag and a disabled flag. The three resource ids and
 * the advertisement flag are final, but disabled is a plain mutable field. Because each enum
 * constant is one shared instance, calling setIsDisabled changes that tool for every reader in the
 * process.
 */
package com.zennezo.content.model;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.qualalia.view.R;

public enum Tools {
    /**
     * The constructor arguments run icon, title, link, advertisement, then disabled. Among the
     * constants below, only BABY_REGISTRY is built with advertisement set to true, and only
     * FEEDING_TRACKER starts out disabled.
     */
    OVULATION_CALCULATOR(R.drawable.tools_ovulation_calculator_icon,
            R.string.tools_ovulation_calculator_title,
            R.string.tools_ovulation_calculator_link, false, false),
    DUE_DATE_CALCULATOR(R.drawable.tools_due_date_calculator_icon,
            R.string.tools_due_date_calculator_title,
            R.string.tools_due_date_calculator_link, false, false),
    REGISTRY_BUILDER(R.drawable.tools_registry_builder_icon,
            R.string.tools_registry_builder_title,
            R.string.tools_registry_builder_link, false, false),
    REGISTRY_BUILDER_OLD(R.drawable.tools_registry_builder_old_icon,
            R.string.tools_registry_builder_old_title,
            R.string.tools_registry_builder_old_link, false, false),
    BABY_REGISTRY(R.drawable.tools_baby_registry_icon,
            R.string.tools_baby_registry_title,
            R.string.tools_baby_registry_link, true, false),
    BABY_PRODUCTS(R.drawable.tools_baby_products_icon,
            R.string.tools_baby_products_title,
            R.string.tools_baby_products_link, false, false),
    RECIPES(R.drawable.tools_recipes_icon,
            R.string.tools_recipes_title,
            R.string.tools_recipes_link, false, false),
    /**
     * This entry uses the baby tracking icon rather than a drawable named after itself.
     */
    FEEDING_TRACKER(R.drawable.tools_baby_tracking_icon,
            R.string.tools_feeding_tracker_title,
            R.string.tools_feeding_tracker_link, false, true);

    @DrawableRes
    public final int iconResId;
    @StringRes
    public final int titleResId;
    @StringRes
    public final int urlResId;
    public final boolean advertisement;
    /**
     * This flag is not final; its starting value comes from the constructor, and setIsDisabled can
     * change it later.
     */
    public boolean disabled;

    Tools(@DrawableRes int iconResId,
          @StringRes int titleResId,
          @StringRes int urlResId,
          boolean advertisement,
          boolean disabled) {
        this.iconResId = iconResId;
        this.titleResId = titleResId;
        this.urlResId = urlResId;
        this.advertisement = advertisement;
        this.disabled = disabled;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getTitleResId() {
        return titleResId;
    }

    @StringRes
    public int getUrlResId() {
        return this.urlResId;
    }

    public boolean isAdvertisement() {
        return advertisement;
    }

    public boolean isDisabled() {
        return disabled;
    }

    /**
     * Changes the flag on the shared constant, so every later call to isDisabled on that tool
     * anywhere in the process sees the new value; the change lives only in memory.
     */
    public void setIsDisabled(boolean disabled) {
        this.disabled = disabled;
    }
}
