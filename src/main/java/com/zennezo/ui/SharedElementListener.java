/*
 * A callback handed one shared element view, annotated non-null.
 */
package com.zennezo.ui;

import android.view.View;

import androidx.annotation.NonNull;

public interface SharedElementListener {
    void onSharedElement(@NonNull View sharedElement);
}
