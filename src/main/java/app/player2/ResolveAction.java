/*
 * Error panel action that hides the panel and hands a set of playlist items to the fragment for
 * resolution, but only while the fragment is still attached to a host.
 */
package app.player2;

import ads2.TextFormatter;

import app.collections.ActivityRegistry;

public final class ResolveAction extends TextFormatter {
    public final ErrorViewController holder;
    public final ActivityRegistry resolution;

    public ResolveAction(ErrorViewController holder, ActivityRegistry resolution) {
        this.holder = holder;
        // An empty registry is rejected here; ErrorViewController builds this action only for a
        // non-empty one.
        if (resolution.isEmpty()) {
            throw new IllegalArgumentException("Nothing to resolve");
        }
        this.resolution = resolution;
    }

    @Override
    public final void execute() {
        ErrorViewController holder = this.holder;
        if (holder.fragment.getHost() != null) {
            holder.showError(null);
            holder.fragment.resolvePlaylistItems(resolution);
        }
    }
}
