/*
 * Single-method contract for receiving a Toolbar to attach.
 */
package com.zennezo.ui;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

public interface ChildToolbarHandler {
    void attachToolbar(@NonNull Toolbar toolbar);
}
