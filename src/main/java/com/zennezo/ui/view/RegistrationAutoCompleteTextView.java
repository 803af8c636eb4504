/*
 * Auto-complete registration field whose background is rebuilt from RegistrationFieldBackgrounds
 * each time its validation state is set.
 */
package com.zennezo.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import b.b.i.d_2;

import app.core.ui.view.RegistrationField;
import app.core.ui.view.RegistrationFieldBackgrounds;

public class RegistrationAutoCompleteTextView extends d_2 implements RegistrationField {
    /**
     * Starts NEUTRAL, but no background is built from it until setState is called.
     */
    public RegistrationField.State state = RegistrationField.State.NEUTRAL;

    public RegistrationAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RegistrationField.State getState() {
        return state;
    }

    /**
     * Stores the state first so that the background factory, which is given this view, can read it
     * through getState.
     */
    @Override
    public void setState(RegistrationField.State state) {
        this.state = state;
        setBackground(createBackground(getContext(), state));
    }

    @Override
    public Drawable createBackground(Context context, RegistrationField.State state) {
        return RegistrationFieldBackgrounds.create(this, context, state);
    }

    /**
     * Only forwards to the inherited setText.
     */
    @Override
    public void setText(String text) {
        super.setText(text);
    }
}
