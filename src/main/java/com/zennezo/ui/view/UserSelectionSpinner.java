/*
 * Spinner that wraps every non-null item-selected listener in a OneShotItemSelectedListener.
 * Before each selection change, it sets the wrapper's pendingNotify from the animate argument.
 */
package com.zennezo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;

import app.ui.widgets.OneShotItemSelectedListener;

public class UserSelectionSpinner extends AppCompatSpinner {
    public UserSelectionSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setSelectionAndNotify(int position, boolean animate) {
        final OnItemSelectedListener listener = getOnItemSelectedListener();
        // This passes whenever a listener is set, since the override below wraps every one; with
        // no listener the selection simply changes.
        if (listener instanceof OneShotItemSelectedListener) {
            ((OneShotItemSelectedListener)listener).pendingNotify = animate;
        }
        super.setSelection(position);
    }

    @Override
    public void setOnItemSelectedListener(@Nullable AdapterView.OnItemSelectedListener listener) {
        super.setOnItemSelectedListener(
                listener != null ?
                        new OneShotItemSelectedListener(listener) :
                        null);
    }

    @Override
    public void setSelection(int position) {
        // Plain setSelection calls pass true as animate.
        setSelectionAndNotify(position, true);
    }
}
