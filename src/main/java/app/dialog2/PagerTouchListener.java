/*
 * Touch listener over the recap pager's auto-advance. A press pauses the controller, and a release
 * or cancel schedules the pending task again with the elapsed time. The event is always forwarded
 * to the pager and consumed.
 */
package app.dialog2;

import android.content.UriMatcher;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.zennezo.recap.PregnancyRecap2Activity;

public final class PagerTouchListener implements View.OnTouchListener {
    public final AutoAdvanceController controller;
    public final int kind;
    public final ViewPager2 pager;
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Pauses auto-advance on touch down and resumes it on up or cancel
        switch (this.kind) {
            case 0:
                // Action 0 is `ACTION_DOWN`, 1 is `ACTION_UP` and 3 is `ACTION_CANCEL`; moves only
                // pass through.
                int actionMasked = event.getActionMasked();
                if (actionMasked != 0) {
                    if (actionMasked == 1 || actionMasked == 3) {
                        // Passing the elapsed time lets the advance resume from where it paused
                        // rather than restarting the full interval.
                        this.controller.schedule(this.controller.getPendingTask(), this.controller.getElapsedTime());
                    }
                } else {
                    this.controller.pause();
                }
                this.pager.dispatchTouchEvent(event);
                // Returning true consumes the touch. The pager still scrolls because it received
                // the event directly.
                return true;
            default:
                UriMatcher uriMatcher = PregnancyRecap2Activity.URI_MATCHER;
                int actionMasked2 = event.getActionMasked();
                if (actionMasked2 != 0) {
                    if (actionMasked2 == 1 || actionMasked2 == 3) {
                        this.controller.schedule(this.controller.getPendingTask(), this.controller.getElapsedTime());
                    }
                } else {
                    this.controller.pause();
                }
                this.pager.dispatchTouchEvent(event);
                return true;
        }
    }
    public PagerTouchListener(AutoAdvanceController controller, ViewPager2 viewPager2, int kind) {
        this.kind = kind;
        this.controller = controller;
        this.pager = viewPager2;
    }
}
