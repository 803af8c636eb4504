package com.zennezo.ui.feeding;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.breastfeeding.BreastfeedingSession;
import app.breastfeeding.CodeLabel;
import app.breastfeeding.TimerBinder;
import app.breastfeeding.TimerInfo;
import app.dialog2.ActionTask;

import com.zennezo.R;
import com.zennezo.ui.ViewClickDispatcher;

/**
 * The mini breastfeeding timer that other screens show at their bottom while a session runs: the
 * time of each side (each a button that switches to it) and a finish button. It is shown while the
 * timer service has a session and hidden otherwise. The screen binds the service (LifecycleBinding)
 * and hands its events in as a {@link FeedingCallback}; the times are redrawn every second while a
 * side runs.
 */
public class MiniTimerView implements FeedingCallback {

    public final ViewGroup container;
    public final View contentView;
    /** The screen that hosts the timer, when it is the tracker itself; null elsewhere. */
    @Nullable
    public final Activity host;
    public final boolean consumeBottomInsets;
    public final TextView leftButton;
    public final TextView rightButton;
    public final View finishButton;
    /** The bound timer service, null until connected or when it is unavailable. */
    @Nullable
    public TimerBinder timerBinder;
    public final PeriodicTicker ticker = new PeriodicTicker(new ActionTask(this, 3));
    public final StringBuilder timeBuilder = new StringBuilder(8);

    public MiniTimerView(@NonNull ViewGroup container, @Nullable Activity host, boolean consumeBottomInsets) {
        this.container = container;
        this.host = host;
        this.consumeBottomInsets = consumeBottomInsets;
        this.contentView = LayoutInflater.from(container.getContext())
                .inflate(R.layout.view_mini_timer, container, false);
        container.addView(contentView);
        // ViewClickDispatcher toggles side 0, the left timer, for start_right and side 1 for
        // start_left, so the left time shows on start_right.
        leftButton = contentView.findViewById(R.id.start_right);
        rightButton = contentView.findViewById(R.id.start_left);
        finishButton = contentView.findViewById(R.id.abandon);
        ViewClickDispatcher clicks = new ViewClickDispatcher(this, 6);
        leftButton.setOnClickListener(clicks);
        rightButton.setOnClickListener(clicks);
        finishButton.setOnClickListener(clicks);
        container.setVisibility(View.GONE);
    }

    @Override
    public void onTrackerClicked(@Nullable TimerBinder value) {
        timerBinder = value;
        BreastfeedingSession session = value != null ? value.getState() : null;
        if (session == null) {
            stopTimer();
        }
    }

    @Override
    public void onEntryClicked(@NonNull BreastfeedingSession value) {
        showSession(value);
    }

    /** The first update of a session: the times start to follow the clock. */
    @Override
    public void onEntryLongClicked(@NonNull BreastfeedingSession session) {
        ticker.start2(1000L, 1000L);
    }

    /** The service could not restore or toggle the session: nothing is left to show. */
    @Override
    public void onNoteAdded(@NonNull CodeLabel value) {
        stopTimer();
    }

    @Override
    public void onRefresh() {
        stopTimer();
    }

    public void stopTimer() {
        ticker.cancelTicker();
        container.setVisibility(View.GONE);
    }

    public void showSession(@NonNull BreastfeedingSession session) {
        Context context = container.getContext();
        long now = SystemClock.elapsedRealtime();
        leftButton.setText(context.getString(R.string.feeding_field_left_side) + " "
                + DateUtils.formatElapsedTime(timeBuilder, elapsedMillis(session.leftTimer, now) / 1000L));
        rightButton.setText(context.getString(R.string.feeding_field_right_side) + " "
                + DateUtils.formatElapsedTime(timeBuilder, elapsedMillis(session.rightTimer, now) / 1000L));
        leftButton.setActivated(session.leftTimer.isRunning);
        rightButton.setActivated(session.rightTimer.isRunning);
        container.setVisibility(View.VISIBLE);
    }

    /** A side's time: what it ran before, plus the running stretch. */
    public static long elapsedMillis(@NonNull TimerInfo timer, long elapsedRealtime) {
        return timer.totalElapsedMilliseconds
                + (timer.isRunning ? elapsedRealtime - timer.lastStartRealtime : 0L);
    }

    /** Finish opens the breastfeeding timer of the session's child, where it is saved. */
    public void onFinishClick(@NonNull View v, @NonNull TimerBinder handle) {
        BreastfeedingSession session = handle.getState();
        TrackerIntentBuilder builder = new TrackerIntentBuilder();
        builder.setActivityType(1);
        if (session != null) {
            TrackerIntentBuilder.putTimeRange(builder.extras, session.userLocalId, session.childLocalId);
        }
        v.getContext().startActivity(builder.buildIntent(v.getContext()));
    }
}
