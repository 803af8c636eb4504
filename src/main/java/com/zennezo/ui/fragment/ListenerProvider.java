/*
 * Host contract of DatePickerDialogFragment that supplies a RangeChangeListener, possibly null.
 */
package com.zennezo.ui.fragment;

import androidx.annotation.Nullable;

public interface ListenerProvider {
    @Nullable
    RangeChangeListener getListener();
}
