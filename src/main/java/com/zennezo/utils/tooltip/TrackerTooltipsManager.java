package com.zennezo.utils.tooltip;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.ui.view.CircleRevealBackground;
import com.zennezo.ui.view.PregnancyTrackerView;
import com.zennezo.utils.SessionStorage;

import java.util.ArrayList;
import java.util.List;

/**
 * The class is responsible to handling all {@link Tooltip} instances for the tracker.
 */
public class TrackerTooltipsManager implements Handler.Callback,
        PregnancyTrackerView.Listener {
    /**
     * Set when the shown tooltip is dismissed. For the rest of the session it suppresses every
     * tooltip in the list except the content tooltip.
     */
    public static final String SESSION_CONSUMED_KEY = "TrackerTooltipsManager"
            .concat(".SESSION_CONSUMED");

    private static final int MSG_RESCHEDULE_REVEAL = 0;

    /**
     * All pregnancy tracker tooltips list.
     * @see Tooltip
     */
    @NonNull
    public final List<Tooltip> tooltips = new ArrayList<>(3);
    @NonNull
    public final Handler mHandler;
    @NonNull
    public final SessionStorage sessionStorage;
    private final Handler autoDisableHandler = new Handler();
    private final Runnable autoDisableRunnable = () -> disableCurrentTooltip();

    // Tooltip for updated tracker content.
    @NonNull
    public final NewTrackerContentTooltip contentTooltip;
    // Objects below have meaningful state only when container is attached.
    // View where tooltip popup is displayed on.
    public @Nullable
    ViewGroup container;
    // Views that are provided by pregnancy tracker view.
    public @Nullable
    TrackerTooltipsInfo info;
    // Tooltip that is currently displayed.
    public @Nullable
    Tooltip currentTooltip;

    public TrackerTooltipsManager(@NonNull Context context) {
        // List order is display priority: baby details, then baby size, then content. The tooltips
        // keep preferences and inflaters for the manager's lifetime, so they are given the
        // application context.
        Context appContext = context.getApplicationContext();
        // Init tooltips list.
        this.tooltips.add(new BabyDetailsTooltip(appContext));
        this.tooltips.add(new BabySizeTooltip(appContext));
        this.contentTooltip = new NewTrackerContentTooltip(appContext);
        this.tooltips.add(contentTooltip);
        // The handler runs on the constructing thread's looper, which must exist. Reveal messages
        // come back to handleMessage.
        this.mHandler = new Handler(this);
        this.sessionStorage = SessionStorage.getInstance();
    }

    /**
     * @param container view on top of which tooltips should be displayed on.
     * @param info views that are provided by the view.
     */
    public void attach(ViewGroup container, TrackerTooltipsInfo info) {
        // Both fields must be set before showFirstAvailableTooltip, which uses them.
        this.info = info;
        this.container = container;
        showFirstAvailableTooltip();
    }

    public void detach() {
        // Runs while info is still set, because stopReveal does nothing once info is null.
        stopReveal();
        if (this.container != null) {
            // Detaching while a tooltip is shown counts as dismissing it: its flag is written and
            // the session is marked consumed.
            disableCurrentTooltip();
            // Need to remove all child views from tooltips container.
            this.container.removeAllViews();
            this.container = null;
        }
        // detach must follow attach, because info is used here without a check.
        info.getTrackerView().removeListener(this);
        this.currentTooltip = null;
        this.info = null;
    }

    public void pause() {
        stopReveal();
    }

    public void resume() {
        if (currentTooltip != null) {
            // Schedules only the timer, so the first reveal after resuming plays 3 s later.
            scheduleReveal(this.currentTooltip, true);
        }
    }

    public void reset() {
        for (Tooltip tooltip : this.tooltips) {
            tooltip.reset();
        }
    }

    public final void disableCurrentTooltip() {
        if (this.currentTooltip != null) {
            disableTooltip(this.currentTooltip);
        }
    }

    public final void disableTooltip(@NonNull Tooltip tooltip) {
        new StringBuilder().append("disableTooltip - ").append(tooltip);

        tooltip.disable();

        // Disabling a tooltip that is not current only writes its preference; the shown popup
        // stays.
        if (tooltip == this.currentTooltip) {
            stopReveal();
            this.container.removeAllViews();
            this.currentTooltip = null;

            // Once the current tooltip is dismissed, the remaining sequence tooltips
            // are not shown again in this session.
            sessionStorage.set(SESSION_CONSUMED_KEY, Boolean.TRUE);
        }
    }

    public final void showFirstAvailableTooltip() {
        // Show the first tooltip that needs to be shown.
        for (Tooltip tooltip : this.tooltips) {
            // The content tooltip ignores the session flag and is last in the list, so it is
            // reached only when the earlier tooltips are skipped.
            if (tooltip == contentTooltip) {
                if (tooltip.isNeedToShow()) {
                    showTooltip(tooltip);
                    // Remember the week so this tooltip is shown only once for it.
                    tooltip.disable();
                } else {
                    continue;
                }
            } else if (sessionStorage.get(SESSION_CONSUMED_KEY, Boolean.FALSE)) {
                // Sequence tooltips are skipped once a tooltip was dismissed in this session.
                continue;
            } else if (tooltip.isNeedToShow()) {
                showTooltip(tooltip);
                // Disable content tooltip.
                this.contentTooltip.disable();
            } else {
                continue;
            }
            // Reached only after a tooltip is shown, so at most one tooltip shows per call.
            break;
        }
    }

    public final void showTooltip(@NonNull Tooltip tooltip) {
        mHandler.removeMessages(MSG_RESCHEDULE_REVEAL);
        this.currentTooltip = tooltip;
        tooltip.showTooltip(this.container, this.info, v -> onCloseClick(v));
        info.getTrackerView().addListener(this);
        // With an initial state, no circles are drawn now; only the 3 s timer is started.
        scheduleReveal(tooltip, true);
        scheduleAutoDisable();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only reveal messages are handled. Returning false passes other messages on to the
        // handler's own handleMessage.
        switch (msg.what) {
            case MSG_RESCHEDULE_REVEAL:
                // Once the current tooltip is dismissed or detached, the reveal chain stops here.
                if (this.currentTooltip != null) {
                    scheduleReveal(this.currentTooltip, false);
                }
                return true;
            default:
                return false;
        }
    }

    public final void stopReveal() {
        if (info != null) {
            this.info.getCircleRevealBackground().stopAnimation();
            mHandler.removeMessages(MSG_RESCHEDULE_REVEAL);
        }
    }

    public final void scheduleReveal(Tooltip tooltip, boolean initialState) {
        if (this.info != null && this.container != null) {
            long delay = 0;
            // Circles need measured views. With the initial state or an unmeasured baby view, the
            // delay stays 0 and the next attempt comes 3000 ms later.
            if (!initialState && this.info.getBabyView().getMeasuredWidth() > 0) {
                CircleRevealBackground background = this.info.getCircleRevealBackground();
                // Schedule circular reveal animations for tooltip.
                for (View view : tooltip.getAnimatedViews(this.info)) {
                    // Uses half the width for both centre coordinates, so this is the true centre
                    // only for views as tall as they are wide.
                    int viewRadius = view.getMeasuredWidth() / 2;
                    float centerX = (float) (view.getLeft() + viewRadius);
                    float centerY = (float) (view.getTop() + viewRadius);
                    background.drawCircularReveal(centerX, centerY,
                            viewRadius, viewRadius * tooltip.getCircularRevealSizeMultiplier(), delay);
                    delay += 400L;
                }
                background.startAnimation();
            }
            // Reschedule reveal animation after 3 seconds.
            mHandler.sendEmptyMessageDelayed(MSG_RESCHEDULE_REVEAL, delay + 3000);
        }
    }

    public void setPregnancyInfo(int weekNumber, long now) {
        // Acts only when week values changed. A shown content tooltip is shown again if still
        // needed; otherwise it is disabled, which also marks the session consumed.
        if (this.contentTooltip.setPregnancyInfo(weekNumber, now)) {
            // If the content tooltip is currently shown, show it again or dismiss it
            // depending on the new week values.
            if (this.currentTooltip == this.contentTooltip &&
                    this.container != null && this.info != null) {
                if (this.contentTooltip.isNeedToShow()) {
                    showTooltip(this.currentTooltip);
                } else {
                    disableTooltip(this.currentTooltip);
                }
            }
        }
    }

    @Override
    public void onViewSelect(@NonNull View v, int itemId) {
    }

    @Override
    public void onViewClick(@NonNull View v, int viewId, String name) {
        if (this.info != null) {
            for (Tooltip tooltip : this.tooltips) {
                // A tap disables every tooltip that animates the tapped view, shown or not. Baby
                // details and content share the baby, body and science views, so one tap disables
                // both.
                if (tooltip.getAnimatedViews(this.info).contains(v)) {
                    disableTooltip(tooltip);
                }
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("TrackerTooltipsManager").append("{");
        for (Tooltip tooltip : this.tooltips) {
            sb.append("\n\t")
                    .append(tooltip.getClass().getSimpleName())
                    .append("(enabled=")
                    .append(tooltip.isNeedToShow())
                    .append(")");
        }
        return sb.append("\n}").toString();
    }

    private void onCloseClick(View view) {
        disableCurrentTooltip();
    }

    public final void scheduleAutoDisable() {
        // Disable the current tooltip after 10 seconds.
        autoDisableHandler.removeCallbacks(autoDisableRunnable);
        autoDisableHandler.postDelayed(autoDisableRunnable, 10000);
    }
}
