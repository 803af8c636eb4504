/*
 * A media control bar inflated from a layout into this FrameLayout. It drives a
 * MediaController.MediaPlayerControl given through setMediaPlayer. show makes the bar visible,
 * refreshes it and schedules a delayed hide. A main-looper Handler runs three message flows:
 * hiding, a seek-bar and time-label refresh aligned to playback seconds, and progress reports to
 * an OnVideoProgressListener. Touch, trackball and key events show or hide the bar, and seek-bar
 * drags seek the player in proportion to the bar. Key handling, the button listeners and the seek
 * callbacks use mediaPlayer without a null check, so setMediaPlayer should come before input
 * reaches the bar.
 */
package com.zennezo.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qualalia.view.R;

import java.util.Formatter;
import java.util.Locale;

public class CustomMediaController2 extends FrameLayout {
    public MediaController.MediaPlayerControl mediaPlayer;
    public final Context context;
    public View.OnClickListener prevClickListener;
    public View.OnClickListener nextClickListener;
    public ImageButton prevButton;
    public ImageButton nextButton;
    public ImageButton fastForwardButton;
    public ImageButton rewindButton;
    public ImageButton pauseButton;
    public ImageButton subtitlesButton;
    public SeekBar progressSeekBar;
    public TextView endTimeView;
    public TextView currentTimeView;
    /**
     * True while the user holds the seek-bar thumb; updateProgress then returns 0 without touching
     * the bar or labels.
     */
    public boolean dragging;
    /**
     * The logical shown state, kept apart from visibility: show sets it only when the bar moves
     * into the shown state, and hide clears it.
     */
    public boolean showing;
    /**
     * While true, show never schedules a fade-out, so the bar stays until hide is called.
     */
    public boolean controlsLocked;
    public final boolean skipButtonsVisible;
    /**
     * Formatter writes into this builder, which stringForTime empties before each use so results
     * do not pile up.
     */
    public StringBuilder formatBuilder;
    public Formatter formatter;
    public final AccessibilityManager accessibilityManager;
    public CharSequence playDescription;
    public CharSequence pauseDescription;
    public View.OnClickListener subtitlesClickListener;
    /**
     * Gets each touch event before the children do; see dispatchTouchEvent.
     */
    public View.OnTouchListener dispatchTouchListener;

    public final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            int pos;
            switch (message.what) {
                case FADE_OUT:
                    hide();
                    break;
                case SHOW_PROGRESS:
                    // Refreshes the bar and then reschedules itself for the next whole second of
                    // playback: at position 12,340 ms the delay is 660 ms. The loop ends when the
                    // user is dragging, the bar is hidden or playback is paused, and show or
                    // onStopTrackingTouch starts it again.
                    pos = getPosition(CustomMediaController2.this);

                    if (!isDragging(CustomMediaController2.this) &&
                            isControllerShowing(CustomMediaController2.this) &&
                            getMediaPlayer(CustomMediaController2.this) != null &&
                            getMediaPlayer(CustomMediaController2.this).isPlaying()) {
                        sendMessageDelayed(obtainMessage(SHOW_PROGRESS), 1000 - (pos % 1000));
                    }
                    break;
                case TRIGGER_PROGRESS_UPDATE:
                    // One step of the progress-report loop; reportVideoProgress reposts this
                    // message while it keeps running.
                    triggerProgressUpdate(CustomMediaController2.this);
                    break;
            }
        }
    };

    public final View.OnClickListener
            showControlsClickListener = (v) -> {
        togglePlayPause(CustomMediaController2.this);
        show(3000);
    };

    public final SeekBar.OnSeekBarChangeListener
            seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // Progress runs from 0 to 1000, so a duration of 200,000 ms at progress 250 seeks
                // to 50,000 ms. The long arithmetic keeps values such as 3,000,000 × 1000 from
                // overflowing int.
                long newPos = (long) getMediaPlayer(CustomMediaController2.this).getDuration() * progress / 1000L;
                getMediaPlayer(CustomMediaController2.this).seekTo((int) newPos);

                if (getCurrentTimeView(CustomMediaController2.this) != null) {
                    getCurrentTimeView(CustomMediaController2.this).setText(formatTime(CustomMediaController2.this, (int) newPos));
                }
            }
        }

        public void onStartTrackingTouch(SeekBar seekbar) {
            // Keeps the bar up for an hour during the drag and cancels both loops, so neither
            // moves the thumb or reports while the finger is down.
            show(3600000);
            setDragging(CustomMediaController2.this, true);
            getHandler(CustomMediaController2.this).removeMessages(SHOW_PROGRESS);
            getHandler(CustomMediaController2.this).removeMessages(TRIGGER_PROGRESS_UPDATE);
        }

        public void onStopTrackingTouch(SeekBar seekbar) {
            setDragging(CustomMediaController2.this, false);
            // After release, the call refreshes the labels and thumb, the progress loop is
            // restarted, and reporting is restarted only while playing.
            getPosition(CustomMediaController2.this);
            updatePlayPause(CustomMediaController2.this);
            show(3000);
            getHandler(CustomMediaController2.this).sendEmptyMessage(SHOW_PROGRESS);

            if (getMediaPlayer(CustomMediaController2.this).isPlaying()) {
                getHandler(CustomMediaController2.this).sendEmptyMessage(TRIGGER_PROGRESS_UPDATE);
            }
        }
    };

    public final View.OnClickListener rewindClickListener = (v) -> {
        // Seeks 5 s back (fast-forward seeks 15 s ahead); the target is not clamped here and goes
        // to seekTo as computed.
        int targetPosition = getMediaPlayer(CustomMediaController2.this).getCurrentPosition() - 5000;
        getMediaPlayer(CustomMediaController2.this).seekTo(targetPosition);
        getPosition(CustomMediaController2.this);
        show(3000);
    };

    public final View.OnClickListener fastForwardClickListener = (v) -> {
        int targetPosition = getMediaPlayer(CustomMediaController2.this).getCurrentPosition() + 15000;
        getMediaPlayer(CustomMediaController2.this).seekTo(targetPosition);
        getPosition(CustomMediaController2.this);
        show(3000);
    };
    public OnVideoProgressListener videoProgressListener;

    public CustomMediaController2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.skipButtonsVisible = false;
        this.accessibilityManager = (AccessibilityManager)context.getSystemService("accessibility");
        ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.media_controller, this, true);
        this.initControllerViews(this);
    }

    public final void initControllerViews(View v) {
        Resources res = this.context.getResources();
        this.playDescription = res.getText(R.string.lockscreen_transport_play_description);
        this.pauseDescription = res.getText(R.string.lockscreen_transport_pause_description);
        this.pauseButton = v.findViewById(R.id.pause);

        if (this.pauseButton != null) {
            // Focus starts on the pause button so key navigation begins there.
            this.pauseButton.requestFocus();
            this.pauseButton.setOnClickListener(this.showControlsClickListener);
        }

        this.fastForwardButton = v.findViewById(R.id.ffwd);

        if (this.fastForwardButton != null) {
            this.fastForwardButton.setOnClickListener(this.fastForwardClickListener);
            // The visibility follows skipButtonsVisible, which the constructor always sets to
            // false.
            this.fastForwardButton.setVisibility(this.skipButtonsVisible ? 0 : 8);
        }

        this.rewindButton = v.findViewById(R.id.rew);

        if (this.rewindButton != null) {
            this.rewindButton.setOnClickListener(this.rewindClickListener);
            this.rewindButton.setVisibility(this.skipButtonsVisible ? 0 : 8);
        }

        this.nextButton = v.findViewById(R.id.next);
        this.prevButton = v.findViewById(R.id.prev);
        updateSubtitlesButton();
        this.progressSeekBar = v.findViewById(R.id.mediacontroller_progress);

        if (this.progressSeekBar != null) {
            this.progressSeekBar.setOnSeekBarChangeListener(this.seekBarChangeListener);
            // A max of 1000 makes the primary progress a per-mille fraction of the duration, which
            // the seek and update code both rely on.
            this.progressSeekBar.setMax(1000);
        }

        this.endTimeView = v.findViewById(com.comscore.R.id.time);
        this.currentTimeView = v.findViewById(R.id.time_current);
        this.formatBuilder = new StringBuilder();
        // The formatter is bound to formatBuilder, so each format call appends to that shared
        // builder.
        this.formatter = new Formatter(this.formatBuilder, Locale.getDefault());
        this.subtitlesButton = v.findViewById(R.id.subtitles);
        this.updatePrevNextButtons();
    }

    public void setVideoProgressCallback(@Nullable OnVideoProgressListener listener) {
        this.videoProgressListener = listener;
    }

    public void setOnDispatchTouchListener(@Nullable View.OnTouchListener listener) {
        this.dispatchTouchListener = listener;
    }

    /**
     * Each button appears and is enabled only while its listener is set; passing null disables and
     * hides it.
     */
    public final void updatePrevNextButtons() {
        if (this.nextButton != null) {
            this.nextButton.setOnClickListener(this.nextClickListener);
            this.nextButton.setEnabled(this.nextClickListener != null);
            this.nextButton.setVisibility(this.nextClickListener != null ? VISIBLE : GONE);
        }

        if (this.prevButton != null) {
            this.prevButton.setOnClickListener(this.prevClickListener);
            this.prevButton.setEnabled(this.prevClickListener != null);
            this.prevButton.setVisibility(this.prevClickListener != null ? VISIBLE : GONE);
        }

    }

    public final void updateSubtitlesButton() {
        if (this.subtitlesButton != null) {
            this.subtitlesButton.setOnClickListener(this.subtitlesClickListener);
            this.subtitlesButton.setEnabled(this.subtitlesClickListener != null);
            this.subtitlesButton.setVisibility(this.subtitlesClickListener != null ? VISIBLE : GONE);
        }
    }

    /**
     * Either listener may be null, which removes that button from view.
     */
    public void setPrevNextListeners(@Nullable OnClickListener prevListener, @Nullable OnClickListener nextListener) {
        this.prevClickListener = prevListener;
        this.nextClickListener = nextListener;
        this.updatePrevNextButtons();
    }

    public void setSubtitlesPreferencesListener(@Nullable OnClickListener listener) {
        this.subtitlesClickListener = listener;
        this.updateSubtitlesButton();
    }

    public void setSubtitlesPreferencesDrawable(@Nullable Drawable drawable) {
        if (this.subtitlesButton != null) {
            this.subtitlesButton.setImageDrawable(drawable);
        }
    }

    /**
     * Removing pending messages first keeps a single reporting loop running even when this is
     * called repeatedly.
     */
    public void startCapturingVideoProgress() {
        this.messageHandler.removeMessages(TRIGGER_PROGRESS_UPDATE);
        this.messageHandler.sendEmptyMessage(TRIGGER_PROGRESS_UPDATE);
    }

    public void stopCapturingVideoProgress() {
        this.messageHandler.removeMessages(TRIGGER_PROGRESS_UPDATE);
    }

    /**
     * 3,725,000 ms gives s = 3725, so 1:02:05; 65,000 ms has no hours and gives 01:05. The
     * returned string is the builder's contents after this single format.
     */
    public final String stringForTime(int timeMs) {
        int s = timeMs / 1000;
        int seconds = s % 60;
        int minutes = s / 60 % 60;
        int hours = s / 3600;
        this.formatBuilder.setLength(0);
        return hours > 0 ? this.formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : this.formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Returns the playback position in ms, or 0 without a player or during a drag. Position 30,000
     * of 120,000 sets progress 250, and a zero duration skips the bar to avoid dividing by zero.
     * Buffer percent 0–100 is scaled by 10 to match the 0–1000 range.
     */
    public final int updateProgress() {
        if (this.mediaPlayer == null || this.dragging) {
            return 0;
        } else {
            int position = this.mediaPlayer.getCurrentPosition();
            int duration = this.mediaPlayer.getDuration();
            if (this.progressSeekBar != null) {
                if (duration > 0) {
                    long pos = position * 1000L / duration;
                    this.progressSeekBar.setProgress((int) pos);
                }

                int percent = this.mediaPlayer.getBufferPercentage();
                this.progressSeekBar.setSecondaryProgress(percent * 10);
            }

            if (this.endTimeView != null) {
                this.endTimeView.setText(this.stringForTime(duration));
            }

            if (this.currentTimeView != null) {
                this.currentTimeView.setText(this.stringForTime(position));
            }

            return position;
        }
    }

    /**
     * A press shows the bar with timeout 0, so no new fade-out is scheduled; release shows it for
     * 3 seconds, and a cancel hides it. The event is always consumed.
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                hide();
                break;
            case MotionEvent.ACTION_DOWN:
                show(0);
                break;
            case MotionEvent.ACTION_UP:
                show(3000);
                break;
        }

        return true;
    }

    public boolean onTrackballEvent(MotionEvent event) {
        show(3000);
        return false;
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean result = false;
        if (this.dispatchTouchListener != null) {
            result = this.dispatchTouchListener.onTouch(this, event);
        }

        // If the listener returns true, the children never get the event.
        return result || super.dispatchTouchEvent(event);
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // uniqueDown needs a zero repeat count, so a held key acts once. Codes 79, 85 and 62
        // toggle playback; 126 only starts a paused player; 86 and 127 only pause a playing one.
        // Codes 25, 24, 164 and 27 pass through without showing the bar; 4 and 82 hide it and are
        // consumed. Every other key shows the bar and passes through.
        boolean uniqueDown = event.getRepeatCount() == 0 && event.getAction() == 0;
        if (keyCode != 79 && keyCode != 85 && keyCode != 62) {
            if (keyCode == 126) {
                if (uniqueDown && !this.mediaPlayer.isPlaying()) {
                    this.mediaPlayer.start();
                    updatePauseButton();
                    this.show(3000);
                }

                return true;
            } else if (keyCode != 86 && keyCode != 127) {
                if (keyCode != 25 && keyCode != 24 && keyCode != 164 && keyCode != 27) {
                    if (keyCode != 4 && keyCode != 82) {
                        this.show(3000);
                        return super.dispatchKeyEvent(event);
                    } else {
                        if (uniqueDown) {
                            this.hide();
                        }

                        return true;
                    }
                } else {
                    return super.dispatchKeyEvent(event);
                }
            } else {
                if (uniqueDown && this.mediaPlayer.isPlaying()) {
                    this.mediaPlayer.pause();
                    updatePauseButton();
                    this.show(3000);
                }

                return true;
            }
        } else {
            if (uniqueDown) {
                this.doPauseResume();
                this.show(3000);
                if (this.pauseButton != null) {
                    this.pauseButton.requestFocus();
                }
            }

            return true;
        }
    }

    /**
     * Shows the pause icon and description while playing and the play ones otherwise, so it must
     * run after each state change.
     */
    public final void updatePauseButton() {
        if (this.pauseButton != null) {
            if (this.mediaPlayer.isPlaying()) {
                this.pauseButton.setImageResource(android.R.drawable.ic_media_pause);
                this.pauseButton.setContentDescription(this.pauseDescription);
            } else {
                this.pauseButton.setImageResource(android.R.drawable.ic_media_play);
                this.pauseButton.setContentDescription(this.playDescription);
            }

        }
    }

    public final void doPauseResume() {
        if (this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
        } else {
            this.mediaPlayer.start();
        }

        this.updatePauseButton();
    }

    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        this.mediaPlayer = player;
        this.updatePauseButton();
    }

    /**
     * Disabling the bar also halts progress reports, because reportVideoProgress requires an
     * enabled bar.
     */
    public void setSeekBarEnabled(boolean enabled) {
        if (this.progressSeekBar != null) {
            this.progressSeekBar.setEnabled(enabled);
        }
    }

    /**
     * Prev and next stay disabled without listeners even when enabled is true.
     * disableUnsupportedButtons then turns off anything the player cannot do, so enabling cannot
     * turn those controls back on.
     */
    public void setEnabled(boolean enabled) {
        if (this.pauseButton != null) {
            this.pauseButton.setEnabled(enabled);
        }

        if (this.fastForwardButton != null) {
            this.fastForwardButton.setEnabled(enabled);
        }

        if (this.rewindButton != null) {
            this.rewindButton.setEnabled(enabled);
        }

        if (this.nextButton != null) {
            this.nextButton.setEnabled(enabled && this.nextClickListener != null);
        }

        if (this.prevButton != null) {
            this.prevButton.setEnabled(enabled && this.prevClickListener != null);
        }

        if (this.progressSeekBar != null) {
            this.progressSeekBar.setEnabled(enabled);
        }

        this.disableUnsupportedButtons();
        super.setEnabled(enabled);
    }

    public final void disableUnsupportedButtons() {
        MediaController.MediaPlayerControl mediaPlayer = this.mediaPlayer;
        if (mediaPlayer == null) {
            return;
        }

        // An IncompatibleClassChangeError raised by the player's capability checks is swallowed,
        // leaving the remaining buttons as they were.
        try {
            if (this.pauseButton != null && !mediaPlayer.canPause()) {
                this.pauseButton.setEnabled(false);
            }

            if (this.rewindButton != null && !this.mediaPlayer.canSeekBackward()) {
                this.rewindButton.setEnabled(false);
            }

            if (this.fastForwardButton != null && !this.mediaPlayer.canSeekForward()) {
                this.fastForwardButton.setEnabled(false);
            }

            // The seek bar is disabled only when the player can seek neither backward nor forward.
            if (this.progressSeekBar != null && !this.mediaPlayer.canSeekBackward() && !this.mediaPlayer.canSeekForward()) {
                this.progressSeekBar.setEnabled(false);
            }
        } catch (IncompatibleClassChangeError error) {
            // ignore
        }

    }

    public CharSequence getAccessibilityClassName() {
        return CustomMediaController2.class.getName();
    }

    public boolean isShowing() {
        return this.showing;
    }

    /**
     * @param enable if true then media controller will be shown for ever if it wasn't hidden by a calling {@code hide} method.
     */
    public void lockControls(boolean enable) {
        this.controlsLocked = enable;
    }

    /**
     * The view always becomes invisible, but the progress loop is cancelled only if the bar was
     * logically shown. A pending fade-out message is left in the queue.
     */
    public void hide() {
        setVisibility(INVISIBLE);
        if (this.showing) {
            this.messageHandler.removeMessages(SHOW_PROGRESS);
            this.showing = false;
        }
    }

    /**
     * Without a player this does nothing. Progress, focus and unsupported buttons are refreshed
     * only when the bar becomes shown; later calls just update the pause icon and post a refresh.
     */
    public void show(int timeout) {
        if (mediaPlayer == null) {
            return;
        }

        setVisibility(VISIBLE);

        if (!showing) {
            updateProgress();

            if (pauseButton != null) {
                pauseButton.requestFocus();
            }

            disableUnsupportedButtons();

            showing = true;
        }

        updatePauseButton();
        messageHandler.sendEmptyMessage(SHOW_PROGRESS);

        // A timeout of 0, locked controls or touch exploration leave the bar up. Otherwise,
        // removing the pending fade-out restarts the timer: show(3000) twice, 2 s apart, hides 3 s
        // after the second call.
        if (!controlsLocked && timeout != 0 && !accessibilityManager.isTouchExplorationEnabled()) {
            messageHandler.removeMessages(FADE_OUT);
            Message msg = messageHandler.obtainMessage(FADE_OUT);
            messageHandler.sendMessageDelayed(msg, timeout);
        }
    }

    public void show() {
        show(3000);
    }

    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;
    private static final int TRIGGER_PROGRESS_UPDATE = 3;

    /**
     * Static accessors that the anonymous listeners and the Handler use to reach instance state;
     * setDragging returns the value it was given.
     */
    public static boolean setDragging(CustomMediaController2 controller, boolean dragging) {
        controller.dragging = dragging;
        return dragging;
    }

    public static boolean isControllerShowing(CustomMediaController2 controller) {
        return controller.showing;
    }

    /**
     * Besides returning the position, this redraws the bar and time labels; rewind and the other
     * callers rely on that side effect.
     */
    public static int getPosition(CustomMediaController2 controller) {
        return controller.updateProgress();
    }

    public static boolean isDragging(CustomMediaController2 controller) {
        return controller.dragging;
    }

    public static MediaController.MediaPlayerControl getMediaPlayer(CustomMediaController2 controller) {
        return controller.mediaPlayer;
    }

    public static void triggerProgressUpdate(CustomMediaController2 controller) {
        controller.reportVideoProgress();
    }

    public static Handler getHandler(CustomMediaController2 controller) {
        return controller.messageHandler;
    }

    public static String formatTime(CustomMediaController2 controller, int ms) {
        return controller.stringForTime(ms);
    }

    public static TextView getCurrentTimeView(CustomMediaController2 controller) {
        return controller.currentTimeView;
    }

    public static void updatePlayPause(CustomMediaController2 controller) {
        controller.updatePauseButton();
    }

    public static void togglePlayPause(CustomMediaController2 controller) {
        controller.doPauseResume();
    }

    /**
     * Reports only while a seek bar exists, is enabled and playback runs. It reposts
     * TRIGGER_PROGRESS_UPDATE aligned to the next playback second even with no listener set, and
     * the loop ends once playback pauses or the bar is disabled.
     */
    public final void reportVideoProgress() {
        if (this.progressSeekBar != null) {
            if (this.progressSeekBar.isEnabled() && this.mediaPlayer.isPlaying()) {
                if (this.videoProgressListener != null) {
                    int currentPosition = this.mediaPlayer.getCurrentPosition();
                    int duration = this.mediaPlayer.getDuration();
                    this.videoProgressListener.onVideoProgress(currentPosition, duration);
                    new StringBuilder().append("progress: ").append(currentPosition).append(", duration: ").append(duration);
                }

                this.messageHandler.sendEmptyMessageDelayed(3, 1000 - mediaPlayer.getCurrentPosition() % 1000);
            }

        }
    }

    /**
     * Receives the position and duration exactly as MediaPlayerControl returns them, about once
     * per playback second.
     */
    public interface OnVideoProgressListener {
        void onVideoProgress(int position, int duration);
    }
}
