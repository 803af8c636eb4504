/*
 * Callback receiving a consent type and its new, possibly null, value.
 */
package com.zennezo.consent;

import androidx.annotation.Nullable;

public interface OnUserConsentChangeListener {

    void onUserConsentChanged(int consent, @Nullable Boolean value);
}
