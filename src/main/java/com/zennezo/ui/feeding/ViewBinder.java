/*
 * Contract for binding data onto a given non-null View.
 */
package com.zennezo.ui.feeding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinder {
    void bind(@NonNull View target);
}
