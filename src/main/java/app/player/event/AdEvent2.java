/*
 * Enumerates the ad-related player events. Each constant pairs a class from the imported types
 * with the string name of that event. Callers can read both values through the EventType methods
 * or through the public final fields, and either way they get the same value. Several constants
 * share one class (AD_BREAK_IGNORED, AD_REQUEST and AD_STARTED all use VideoAdListener), so the
 * class alone does not identify a constant. The name string is different for every constant here.
 */
package app.player.event;

import app.player.viewmodel.AdMetaEvent;
import app.player2.VideoAdListener;

import v4.AdBreakEndEvent;
import v4.AdBreakStartEvent;
import v4.AdClickEvent;
import v4.AdClickListener;
import v4.AdCompanionsEvent;
import v4.AdCompleteEvent;
import v4.AdErrorEvent2;
import v4.AdFullscreenListener;
import v4.AdImpressionEvent;
import v4.AdLoadedEvent;
import v4.AdLoadedXmlEvent;
import v4.AdPauseEvent;
import v4.AdResumeListener;
import v4.AdScheduleEvent;
import v4.AdViewableImpressionEvent;
import v4.AdWarningEvent;
import v4.BeforeCompleteEvent;
import v4.BeforePlayEvent;

public enum AdEvent2 implements EventType {

    AD_BREAK_START(AdBreakStartEvent.class, "adBreakStart"),

    AD_BREAK_END(AdBreakEndEvent.class, "adBreakEnd"),

    AD_BREAK_IGNORED(VideoAdListener.class, "adBreakIgnored"),

    AD_CLICK(AdClickEvent.class, "adClick"),

    AD_COMPANIONS(AdCompanionsEvent.class, "adCompanions"),

    AD_COMPLETE(AdCompleteEvent.class, "adComplete"),

    AD_ERROR(AdErrorEvent2.class, "adError"),

    AD_WARNING(AdWarningEvent.class, "adWarning"),

    AD_IMPRESSION(AdImpressionEvent.class, "adImpression"),

    AD_LOADED(AdLoadedEvent.class, "adLoaded"),

    AD_LOADED_XML(AdLoadedXmlEvent.class, "adLoadedXML"),

    AD_META(AdMetaEvent.class, "adMeta"),

    AD_PAUSE(AdPauseEvent.class, "adPause"),

    AD_PLAY(AdClickListener.class, "adPlay"),

    AD_REQUEST(VideoAdListener.class, "adRequest"),

    AD_SCHEDULE(AdScheduleEvent.class, "adSchedule"),

    AD_SKIPPED(AdResumeListener.class, "adSkipped"),

    AD_STARTED(VideoAdListener.class, "adStarted"),

    AD_TIME(AdFullscreenListener.class, "adTime"),

    BEFORE_PLAY(BeforePlayEvent.class, "beforePlay"),

    BEFORE_COMPLETE(BeforeCompleteEvent.class, "beforeComplete"),

    AD_VIEWABLE_IMPRESSION(AdViewableImpressionEvent.class, "adViewableImpression");

    public final String eventName;
    public final Class listenerClass;

    /**
     * Both fields are assigned once here. The argument order is class first, then name, matching
     * each constant declaration above.
     */
    AdEvent2(Class listener, String eventName) {
        this.eventName = eventName;
        this.listenerClass = listener;
    }

    @Override
    public final String getEventName() {
        return eventName;
    }

    @Override
    public final Class getListenerClass() {
        return listenerClass;
    }
}
