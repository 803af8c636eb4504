/*
 * Forwards item clicks, with view, position and key, to the host adapter's adItemListener, which
 * is read on every click, so a later change applies at once; clicks are dropped while it is null.
 */
package app.adapter2;

import android.view.View;

import app.delegate.DelegatingListener;
import app.ui.widgets.ItemClickListener;

public final class ForwardingClickListener implements ItemClickListener {
    public final PregnancyModeAdapter mHost;

    public ForwardingClickListener(PregnancyModeAdapter host) {
        mHost = host;
    }

    @Override
    public final void onItemClick(View view, int position, String key) {
        final DelegatingListener listener = mHost.adItemListener;
        if (listener != null) {
            listener.onPositionText(view, position, key);
        }
    }
}
