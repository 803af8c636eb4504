/*
 * Runs one of three FeedingPromoFragment actions when clicked, and the action code fixed at
 * construction picks which one. For each code, if the presenter's auth state returns true from
 * shouldSync(1), the fragment method runs at once. Otherwise the fragment's executeRequest is
 * called with a request code tied to that action.
 */
package app.dialog;

import app.adapter2.ObjectActionListener;

import android.os.Bundle;
import android.view.View;

public final class ChildActionListener implements ObjectActionListener {

    public final FeedingPromoFragment owner;
    /**
     * Picks the branch in onItemClick2: 0 chooses a child, 1 opens tracker settings, and any other
     * value opens the alternative tracker settings.
     */
    public final int action;

    public ChildActionListener(FeedingPromoFragment feedingPromoFragment, int action) {
        this.action = action;
        this.owner = feedingPromoFragment;
    }

    @Override
    public final void onItemClick2(View view, Object fake) {
        // The clicked view and item are ignored, so the action code alone decides the outcome.
        switch (this.action) {
            case 0: {
                final String tag = FeedingPromoFragment.DIALOG_CHOOSE_CHILD_TAG;
                if(owner.presenter.getAuthState().shouldSync(1)) {
                    owner.chooseChild();
                } else {
                    owner.executeRequest(49377, 0, null);
                }
                break;
            }
            case 1: {
                final String tag = FeedingPromoFragment.DIALOG_CHOOSE_CHILD_TAG;
                if(owner.presenter.getAuthState().shouldSync(1)) {
                    owner.openTrackerSettings();
                } else {
                    owner.executeRequest(49375, 0, null);
                }
                break;
            }
            default: {
                final String tag = FeedingPromoFragment.DIALOG_CHOOSE_CHILD_TAG;
                if(owner.presenter.getAuthState().shouldSync(1)) {
                    owner.openTrackerSettingsAlt();
                } else {
                    // Unlike the other two branches, this one passes Bundle.EMPTY rather than null
                    // as the request arguments.
                    owner.executeRequest(49376, 0, Bundle.EMPTY);
                }
            }
        }
    }
}
