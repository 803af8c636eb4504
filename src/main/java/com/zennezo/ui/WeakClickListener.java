/*
 * Holds its target weakly and passes clicks to onViewClicked only while the target is still
 * reachable, so a view does not keep its host alive. Clicks that arrive after the target is
 * collected are dropped.
 */
package com.zennezo.ui;

import android.view.View;

import java.lang.ref.WeakReference;

public abstract class WeakClickListener implements View.OnClickListener {
    public final WeakReference<Object> target;

    public WeakClickListener(Object target) {
        super();
        this.target = new WeakReference<>(target);
    }

    @Override
    public final void onClick(View v) {
        final Object host = target.get();
        if (host != null) {
            onViewClicked(v, host);
        }
    }

    public abstract void onViewClicked(View v, Object host);
}
