package app.guard;

import android.os.Handler;

import app.dispatch.TaskDispatcher;
import app.events.ListenerRegistry;
import app.events2.CodeEvent;
import app.events2.ConnectEvent;
import app.events2.HighlightEvent;
import app.events2.LevelEvent;

import v4.AdClickListener;
import v4.AdCompleteEvent;
import v4.AdPauseEvent;
import v4.RepeatResult;

/**
 * The ad's viewable-impression guard. ImaAdSession registers it for the player's viewability
 * (RepeatMode.VIEWABLE) and the ad's play, pause and complete events; AdMetricsSampler removes it
 * when the ad break ends. Once an ad has played without a pause for {@link #VIEWABLE_DELAY_MS}
 * while the player is in view, {@link #callback} runs, once (TaskDispatcher kind 11).
 */
public final class GuardedCallback implements RepeatResult, AdClickListener, AdPauseEvent, AdCompleteEvent {
    /** Two seconds of continuous play in view, the usual measure for a video ad's viewability. */
    public static final long VIEWABLE_DELAY_MS = 2000L;

    public Handler handler;
    /** Whether the player is in view. */
    public boolean enabled;
    public boolean paused;
    public boolean completed;
    /** Set when the callback has run; it never runs again. */
    public boolean fired;
    public Runnable callback;
    public ListenerRegistry adEvents;
    public ListenerRegistry playerEvents;
    /** The delayed run that fires the callback (TaskDispatcher kind 11). */
    public final TaskDispatcher timer = new TaskDispatcher(this, 11);

    /** Starts the wait when the ad plays in view; any change stops a wait already running. */
    private void update() {
        handler.removeCallbacks(timer);
        if (enabled && !paused && !completed && !fired && callback != null) {
            handler.postDelayed(timer, VIEWABLE_DELAY_MS);
        }
    }

    @Override
    public void onHighlight(HighlightEvent event) {
        enabled = event.highlighted;
        update();
    }

    /** AD_PLAY. */
    @Override
    public void onAdClick(LevelEvent event) {
        paused = false;
        update();
    }

    @Override
    public void onAdPause(ConnectEvent event) {
        paused = true;
        update();
    }

    @Override
    public void onAdComplete(CodeEvent event) {
        completed = true;
        update();
    }
}
