/*
 * Getter and setter for a builder's nullable promo module callback.
 */
package com.zennezo.ui.adapter.articles;

import androidx.annotation.Nullable;

import com.zennezo.ui.adapter.PromoModuleCallback;

public interface PromoModuleBuilder {
    @Nullable
    PromoModuleCallback getPromoModuleCallback();
    void setPromoModuleCallback(@Nullable PromoModuleCallback promoModuleCallback);
}
