package app.consent3;

import android.view.View;

import widget.ViewHost;

/**
 * Helper that allows to set an enabled property to the host.
 */
public final class ViewEnabler implements EnabledSetter {

    /**
     * Does nothing while the host has no view, so calls made before the view exists are dropped.
     */
    public final ViewHost owner;

    public ViewEnabler(ViewHost owner) {
        this.owner = owner;
    }

    @Override
    public void onChanged(boolean isEnabled) {
        View view = owner.view;
        if (view != null) {
            view.setEnabled(isEnabled);
        }
    }
}
