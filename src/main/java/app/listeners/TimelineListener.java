/*
 * Callback receiving a media3 Timeline, its manifest object and an int change reason.
 */
package app.listeners;

import androidx.media3.common.Timeline;

public interface TimelineListener
{

    public abstract void onTimelineChanged(Timeline timeline, Object manifest, int reason);

}
