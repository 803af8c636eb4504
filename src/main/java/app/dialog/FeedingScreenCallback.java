/*
 * Ties a ChildPickerDialog's tracking delegate to screen tracking. clearState empties both of its
 * id stores (screen and page view). bindTo sends the child-selection screen-view event, with
 * page-view parameters built from that same delegate.
 */
package app.dialog;

import app.helpers.AppHelpers;
import app.dialog2.DialogTrackingManagerDelegate;
import app.tracking4.TrackingManager;

public final class FeedingScreenCallback extends AppHelpers {

    public final ChildPickerDialog owner;

    public FeedingScreenCallback(ChildPickerDialog childPickerDialog) {
        this.owner = childPickerDialog;
    }

    @Override
    public final void clearState() {
        final DialogTrackingDelegate dialogTrackingDelegate = this.owner.trackable;
        dialogTrackingDelegate.getScreenId().clearScreenIds();
        dialogTrackingDelegate.getPageViewId().clearScreenIds();
    }

    @Override
    public final void bindTo(DialogTrackingManagerDelegate dialogTrackingManagerDelegate) {
        final TrackingManager trackingManager = dialogTrackingManagerDelegate.getTrackingManager2();
        final DialogTrackingDelegate dialogTrackingDelegate = this.owner.trackable;
        // Throws NullPointerException early if the manager is null, before sendEvent is reached.
        trackingManager.getClass();
        trackingManager.sendEvent("tools_child_selection_screen_view", 
                TrackingManager.buildPageViewParams(dialogTrackingDelegate), null);
    }
}
