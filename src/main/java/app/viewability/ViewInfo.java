/*
 * Snapshot of a view with its obstruction purpose and ad id; the view must be non-null, and an
 * anonymous view class gives a null class name.
 */
package app.viewability;

import android.view.View;

import adsessions.ObstructionPurpose;

import references.ViewReference;

public final class ViewInfo {
    public final String viewClassName;
    public final ViewReference viewRef;
    public final ObstructionPurpose partner;
    public final String adId;

    public ViewInfo(View view, ObstructionPurpose partner, String adId) {
        this.viewRef = new ViewReference(view);
        this.viewClassName = view.getClass().getCanonicalName();
        this.partner = partner;
        this.adId = adId;
    }
}
