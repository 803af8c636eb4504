/*
 * Forwards at most one selection callback to a delegate per arming: a caller sets pendingNotify,
 * the next onItemSelected or onNothingSelected passes through and clears it, and every other call
 * is dropped.
 */
package app.ui.widgets;

import android.view.View;
import android.widget.AdapterView;

public final class OneShotItemSelectedListener implements AdapterView.OnItemSelectedListener {
    public final AdapterView.OnItemSelectedListener delegate;
    /**
     * Starts false, so nothing is forwarded until it is set; if the delegate throws, it stays set.
     */
    public boolean pendingNotify;
    public OneShotItemSelectedListener(AdapterView.OnItemSelectedListener delegate) {
        this.delegate = delegate;
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        final AdapterView.OnItemSelectedListener delegate = this.delegate;
        if (pendingNotify) {
            delegate.onItemSelected(parent, view, position, id);
            pendingNotify = false;
        }
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        final AdapterView.OnItemSelectedListener delegate = this.delegate;
        if (pendingNotify) {
            delegate.onNothingSelected(parent);
            pendingNotify = false;
        }
    }
} // OneShotItemSelectedListener
