/*
 * On dismissal of the timeline fragment's tooltip popup, clears the fragment's show-tooltip flag
 * and its popup reference. It also removes pending what-0 messages from the fragment's handler
 * when one exists. Both mode branches run the same steps, so mode does not change the outcome.
 */
package com.zennezo.ui.feeding;

import android.os.Handler;
import android.widget.PopupWindow;

public final class PopupDismissListener implements PopupWindow.OnDismissListener {

    public final int mode;
    public final FeedingHistoryTimelineFragment owner;

    public PopupDismissListener(FeedingHistoryTimelineFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onDismiss() {
        FeedingHistoryTimelineFragment fragment = owner;
        switch (mode) {
            case 0:
                fragment.showTooltip = false;
                // The handler may be null, and then only the flag and the popup reference are
                // cleared.
                Handler handler = fragment.lifecycleHelper;
                if (handler != null) {
                    handler.removeMessages(0);
                }
                fragment.tooltipPopup = null;
                return;
            default:
                fragment.showTooltip = false;
                handler = fragment.lifecycleHelper;
                if (handler != null) {
                    handler.removeMessages(0);
                }
                fragment.tooltipPopup = null;
                return;
        }
    }
}
