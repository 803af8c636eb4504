/*
 * Checkable image view: the checked flag adds Android's checked state to the drawable state, so
 * state-based drawables can show it, and the flag survives instance state saving and restoring.
 */
package com.zennezo.ui.view;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Checkable;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.ViewCompat;

import com.lansano.otpublishers.headless.UI.extensions.ViewAccessibilityDelegate;

import app.ui.widgets.BooleanSavedState;

public class CheckedImageView extends AppCompatImageView implements Checkable {
    public static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    public boolean checked;

    public CheckedImageView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        ViewCompat.setAccessibilityDelegate(this, new ViewAccessibilityDelegate(this, 2));
    }

    @Override
    public final boolean isChecked() {
        return checked;
    }

    @Override
    public final int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved for the checked state merged below.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        BooleanSavedState ss = (BooleanSavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Restoring through setChecked refreshes the drawable only when the value differs.
        setChecked(ss.savedBoolean);
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        BooleanSavedState ss = new BooleanSavedState(superState);
        ss.savedBoolean = isChecked();
        return ss;
    }

    @Override
    public void setChecked(boolean checked) {
        // An unchanged value returns early with no refresh or event. A change rebuilds the
        // drawable state through onCreateDrawableState and tells accessibility services the
        // content changed.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
            sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
        }
    }

    @Override
    public final void toggle() {
        // Goes through setChecked so the drawable state and accessibility event follow.
        setChecked(!checked);
    }
}
