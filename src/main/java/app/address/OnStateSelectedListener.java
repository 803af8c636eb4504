/*
 * Receives a state selection from StateOfResidenceHelper.applyState, which passes the input, the
 * resolved code and the event.
 */
package app.address;

import android.view.View;

import app.consent3.ScreenCallbacks;

public interface OnStateSelectedListener {
    void onStateSelected(View view, String state, ScreenCallbacks event);
}
