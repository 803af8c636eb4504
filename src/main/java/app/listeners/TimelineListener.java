package app.listeners;

import androidx.media3.common.m0_2;

public interface TimelineListener
{

    /**
     * Receives the timeline, its manifest object and an int reason code.
     */
    public abstract void onTimelineChanged(m0_2 timeline, Object manifest, int reason);

}
