/*
 * Points the Activity's hardware volume keys at the music stream just before playback and back to
 * the default stream on pause or completion; Integer.MIN_VALUE is
 * AudioManager.USE_DEFAULT_STREAM_TYPE.
 */
package app.dispatch7;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

import v4.BeforePlayEvent;
import v4.CompleteEvent;
import v4.PauseEvent;

public final class VolumeControl implements BeforePlayEvent, CompleteEvent, PauseEvent {
    public Context context;

    @Override
    public final void onPause() {
        Context context = this.context;
        // A null or non-Activity context is skipped, since instanceof is false for both.
        if (context instanceof Activity) {
            ((Activity) context).setVolumeControlStream(Integer.MIN_VALUE);
        }
    }

    @Override
    public final void onBeforePlay() {
        Context context = this.context;
        if (context instanceof Activity) {
            ((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
    }

    @Override
    public final void onComplete() {
        Context context = this.context;
        if (context instanceof Activity) {
            ((Activity) context).setVolumeControlStream(Integer.MIN_VALUE);
        }
    }
}
