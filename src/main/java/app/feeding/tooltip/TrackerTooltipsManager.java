/*
 * Keeps the candidate tooltips, shows one at a time inside a container, and loops a circle-reveal
 * animation over the current tooltip's highlighted views. Callers must set host and container
 * before calling show. show inflates the view, wires the close button, positions the view now or
 * after layout, and then starts the reveal loop. The loop runs on the main-thread handler: message
 * 0 calls animateReveal, which schedules the next message 0. It continues until cancelReveal
 * removes the message or host or container becomes null.
 */
package app.feeding.tooltip;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.zennezo.R;
import com.zennezo.abtest.RemoteConfigReader;
import com.zennezo.utils.ConcurrentKeyValueStore;
import com.zennezo.utils.SharedStore;

import app.ui.widgets.CircleRippleDrawable;
import app.ui.widgets.ItemClickListener;
import app.ui.widgets.RevealCircle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Manager for tooltips.
 *
 * Shows one tooltip at a time and periodically plays a circle reveal animation
 * over the views the current tooltip highlights.
 */
public final class TrackerTooltipsManager implements Handler.Callback, ItemClickListener {
    public static final String SESSION_CONSUMED_KEY = "TrackerTooltipsManager".concat(".SESSION_CONSUMED");

    private static final int DELAY = 3000;

    public ViewGroup container;

    public final Handler handler;

    public final ConcurrentKeyValueStore session;

    /**
     * The order is fruit, body-and-recommendations, then pregnancy-feed or baby-size depending on
     * the remote variant, then week; the initial capacity of 3 grows to hold the fourth.
     */
    public final ArrayList<TrackerTooltip> tooltips = new ArrayList<>(3);

    public final FruitTooltip dayTooltip;

    public final WeekTooltip weekTooltip;

    public TooltipAnchors host;

    public TrackerTooltip current;

    public TrackerTooltipsManager(Context context) {
        Context appContext = context.getApplicationContext();

        // Built with the caller's context rather than the application context used for the other
        // tooltips.
        this.dayTooltip = new FruitTooltip(context);
        this.tooltips.add(this.dayTooltip);

        this.tooltips.add(new PreferenceTooltip(appContext, 0));

        // Variant 1 selects PregnancyFeedTooltip; any other value keeps the baby-size
        // PreferenceTooltip.
        int preg = RemoteConfigReader.getProvider(appContext).getTrackerTooltipVariant();
        if (preg == 1) {
            this.tooltips.add(new PregnancyFeedTooltip(appContext));
        } else {
            this.tooltips.add(new PreferenceTooltip(appContext, 1));
        }

        this.weekTooltip = new WeekTooltip(appContext, 0);
        // Both weeks stay -1 until callers assign real values.
        this.weekTooltip.currentWeek = -1;
        this.weekTooltip.lastShownWeek = -1;
        this.tooltips.add(this.weekTooltip);

        // The handler uses the main looper with this class as its callback, so reveal messages are
        // handled on the UI thread by handleMessage.
        this.handler = new Handler(Looper.getMainLooper(), this);
        this.session = SharedStore.SHARED_STORE;
    }

    public final void show(TrackerTooltip tooltip) {

        TooltipAnchors anchors = this.host;
        ViewGroup container = this.container;
        if (anchors == null || container == null) {
            return;
        }

        this.current = tooltip;

        final ClickHandler clickHandler = new ClickHandler(this, 0);

        // Clearing the container first keeps a single tooltip in it.
        container.removeAllViews();

        View view = tooltip.createView(container);

        View dismiss = view.findViewById(R.id.close_button);
        if (dismiss != null) {
            dismiss.setOnClickListener(clickHandler);
        }

        container.addView(view);

        View babyView = anchors.getBabyView();
        // A zero measured size means layout has not run yet, so positioning waits for the next
        // pre-draw.
        if (babyView.getMeasuredWidth() > 0 && babyView.getMeasuredHeight() > 0) {
            tooltip.positionView(view, anchors);
        } else {
            // Position once the anchors have been laid out
            tooltip.tooltipRef = new WeakReference<>(view);
            tooltip.anchorRef = new WeakReference<>(anchors);
            ViewTreeObserver observer = babyView.getViewTreeObserver();
            if (observer.isAlive()) {
            observer.addOnPreDrawListener(tooltip);
            }
        }

        anchors.getTrackerView().listeners.add(this);

        // Pending reveal messages are dropped so that two loops never run at once; with first set
        // to true, this call only schedules the first reveal after DELAY.
        this.handler.removeMessages(0);
        animateReveal(tooltip, true);

        if (!(tooltip instanceof FruitTooltip)) {
            // Removing by token keeps at most one TaskRunnable from this path pending; the fruit
            // tooltip schedules none.
            this.handler.removeCallbacksAndMessages(TaskRunnable.class);
            this.handler.postAtTime(new TaskRunnable(this, 0), TaskRunnable.class,
                    SystemClock.uptimeMillis() + 10000L);
        }
    }

    public final void cancelReveal() {
        if (this.host != null) {
            CircleRippleDrawable background = this.host.getCircleRevealBackground();
            if (background.running) {
                background.timeAnimator.cancel();
                background.running = false;
                background.animations.clear();
                background.invalidateSelf();
            }
            this.handler.removeMessages(0);
        }
    }

    public final void animateReveal(TrackerTooltip tooltip, boolean first) {
        if (this.host == null) {
            return;
        }
        if (this.container == null) {
            return;
        }

        long delay = 0;
        // Circles are skipped on the first call and while the baby view is unmeasured, but the
        // next message is still scheduled.
        if (!first && this.host.getBabyView().getMeasuredWidth() > 0) {
            CircleRippleDrawable background = this.host.getCircleRevealBackground();
            for (View v : tooltip.getHighlightViews(this.host)) {
                // The center uses half the width on both axes: left 100, top 40 and width 80 give
                // center (140, 80), start radius 40, and end radius 60 at scale 1.5.
                int rad = v.getMeasuredWidth() / 2;
                float startX = (float) (v.getLeft() + rad);
                float startY = (float) (v.getTop() + rad);
                float radius = (float) rad;
                float endRadius = radius * tooltip.getRevealRadiusScale();
                RevealCircle circle = new RevealCircle();
                circle.startX = startX;
                circle.startY = startY;
                circle.startRadius = radius;
                circle.endRadius = endRadius;
                background.animations.put(circle, -delay);
                // Each following circle starts a bit later
                delay += 400L;
            }

            if (!background.running) {
                background.running = true;
                background.timeAnimator.start();
            }
        }

        // With three highlighted views, delay reaches 1200, so the next reveal comes 4200 ms
        // later; with none it comes after 3000 ms.
        this.handler.sendEmptyMessageDelayed(0, delay + DELAY);
    }

    @Override
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (this.current != null) {
                    animateReveal(this.current, false);
                }
                return true;
        }
        return false;
    }

    public final void dismissTooltip(TrackerTooltip tooltip) {
        Objects.toString(tooltip);
        tooltip.dismiss();
        if (tooltip == this.current) {
            cancelReveal();
            if (this.container != null) {
                this.container.removeAllViews();
            }
            this.current = null;
            // Only dismissing the current tooltip marks the session consumed; dismissing any other
            // tooltip just runs its own dismiss.
            this.session.putValue(Boolean.TRUE, SESSION_CONSUMED_KEY);
        }
    }

    @Override
    public final void onItemClick(View view, int index, String id) {
        TooltipAnchors host = this.host;
        if (host != null) {
            for (TrackerTooltip t : this.tooltips) {
                // A click on the baby view matches both the type-0 PreferenceTooltip and the
                // WeekTooltip, so both are dismissed.
                if (t.getHighlightViews(host).contains(view)) {
                    // Clicks on highlighted views never dismiss the fruit tooltip
                    if(t instanceof FruitTooltip) {
                        continue;
                    }
                    dismissTooltip(t);
                }
            }
        }
    }

    @Override
    public final String toString() {
        StringBuilder s = new StringBuilder(TrackerTooltipsManager.class.getSimpleName())
                .append("{");
        for (TrackerTooltip t : this.tooltips) {
            s.append("\n\t")
                    .append(t.getClass().getSimpleName())
                    .append("(enabled=")
                    .append(t.shouldShow())
                    .append(")");
        }
        s.append("\n}");
        return s.toString();
    }
}
