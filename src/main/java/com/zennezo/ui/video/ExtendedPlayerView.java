/*
 * Extends the ExoPlayer PlayerView with tap handling on the previous and next buttons, a subtitles
 * button and an overlay for playback errors. The constructor looks up controller children by id,
 * saves the shutter's original color and inflates the error layout into this view, so the player
 * layout must contain those ids. setError switches the shutter between the error color and that
 * saved color, and fills or hides the overlay. A custom control dispatcher is kept in a typed
 * field and also handed to the base view.
 */
package com.zennezo.ui.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.core.ui.video.ControllerVisibilityListener;
import app.core.ui.video.ErrorViewHolder;
import app.core.ui.video.NextClickListener;
import app.core.ui.video.PrevClickListener;
import app.core.ui.video.RetryClickListener;
import app.core.ui.video.SubtitlesClickListener;
import app.core.util.PlayerConstants;

import com.google.android.exoplayer2.DefaultControlDispatcher;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.qualalia.view.R;

public class ExtendedPlayerView extends PlayerView {

    public int errorColor;
    public int shutterColor;
    /**
     * Shutter from the player layout; its starting color is kept in shutterColor so setError can
     * restore it.
     */
    public View shutterView;
    @Nullable
    public ErrorViewHolder errorViewHolder;
    @Nullable
    public ImageButton subtitlesButton;
    @Nullable
    public ExtendedControlDispatcher controlDispatcher;

    public ExtendedPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        PlayerControlView controller = findViewById(R.id.exo_controller);
        controller.addVisibilityListener(new ControllerVisibilityListener(this));
        View prev = controller.findViewById(R.id.exo_prev);
        // Prev and next get a touch listener rather than a click listener, so the buttons'
        // existing click handling still runs alongside the tap callback.
        prev.setOnTouchListener(new TapTouchListener(
                prev, new PrevClickListener(this)));
        View next = controller.findViewById(R.id.exo_next);
        next.setOnTouchListener(new TapTouchListener(
                next, new NextClickListener(this)));
        subtitlesButton = findViewById(R.id.control_subtitles);
        subtitlesButton.setOnClickListener(new SubtitlesClickListener(this));
        shutterView = findViewById(R.id.exo_shutter);
        Drawable shutter = shutterView.getBackground();
        // A background that is not a plain color, or null, falls back to black.
        shutterColor = shutter instanceof ColorDrawable ?
                ((ColorDrawable) shutter).getColor() : Color.BLACK;
        int[] tempArray = PlayerConstants.TEMP_ARRAY;
        errorColor = ContextCompat.getColor(getContext(), R.color.actionbar_color_video_activity);
        // Passing this as root adds the error layout as a child of the player view and returns the
        // player view itself, from which the controls holder is found.
        View errorLayout = inflate(getContext(), R.layout.view_video_error, this);
        ViewGroup controlsContainer = errorLayout.findViewById(R.id.video_error_controls_holder);
        errorViewHolder = new ErrorViewHolder(controlsContainer);
        errorViewHolder.retryButton.setOnClickListener(new RetryClickListener(this));
    }


    public void setError(@Nullable ErrorInfo info) {
        boolean hasError = info != null;
        // With an error, the shutter is shown in errorColor over the video; without one, it is
        // hidden and gets its saved color back.
        shutterView.setVisibility(hasError ? VISIBLE : INVISIBLE);
        shutterView.setBackgroundColor(hasError ? errorColor : shutterColor);
        if (hasError) {
            errorViewHolder.container.setVisibility(VISIBLE);
            errorViewHolder.titleView.setText(info.title);
            errorViewHolder.messageView.setText(info.message);
            // Retry shows only when the error allows it, and is otherwise removed from layout.
            errorViewHolder.retryButton.setVisibility(info.showRetry ? VISIBLE : GONE);
        } else {
            errorViewHolder.container.setVisibility(GONE);
        }
    }

    public void setExtendedControlDispatcher(@NonNull ExtendedControlDispatcher controlDispatcher) {
        // The field keeps the extended type for later use, while the base view receives it as its
        // control dispatcher.
        this.controlDispatcher = controlDispatcher;
        setControlDispatcher(controlDispatcher);
    }

    public static abstract class ExtendedControlDispatcher extends DefaultControlDispatcher {
    }

    /**
     * Forwards confirmed single taps on a view to a click listener without consuming touches.
     */
    public static class TapTouchListener
            extends GestureDetector.SimpleOnGestureListener
            implements View.OnTouchListener {

        @NonNull
        public final View view;
        @NonNull
        public final View.OnClickListener clickListener;
        @NonNull
        public final GestureDetector gestureDetector;

        public TapTouchListener(@NonNull View view, @NonNull View.OnClickListener clickListener) {
            this.clickListener = clickListener;
            this.view = view;
            gestureDetector = new GestureDetector(view.getContext(), this);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            clickListener.onClick(view);
            // Returning false leaves the tap unconsumed; the click fires only after the detector
            // rules out a double tap.
            return false;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The detector sees every event, and returning false lets the view's normal touch and
            // click handling run too.
            gestureDetector.onTouchEvent(event);
            return false;
        }
    }

    public static class ErrorInfo {
        public final String title;
        public final String message;
        public final boolean showRetry;

        public ErrorInfo(boolean showRetry,
                         @NonNull String title,
                         @NonNull String message) {
            this.showRetry = showRetry;
            this.title = title;
            this.message = message;
        }
    }
}
