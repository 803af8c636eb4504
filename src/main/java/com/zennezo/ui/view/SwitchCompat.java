package com.zennezo.ui.view;

import android.content.Context;
import android.os.IBinder;
import android.util.AttributeSet;

public class SwitchCompat extends androidx.appcompat.widget.SwitchCompat {
    public boolean windowTokenEnabled = true;

    public SwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Changes the checked state while {@link #getWindowToken()} reports no window.
     */
    public final void setCheckedQuietly(boolean checked) {
        if (checked != isChecked()) {
            windowTokenEnabled = false;
            try {
                super.setChecked(checked);
            } finally {
                windowTokenEnabled = true;
            }
        }
    }

    /**
     * Returns null while windowTokenEnabled is false. The field starts true and only
     * setCheckedQuietly clears it, while it changes the checked state.
     */
    @Override
    public IBinder getWindowToken() {
        IBinder token = null;
        if (windowTokenEnabled) {
            token = super.getWindowToken();
        }
        return token;
    }
}
