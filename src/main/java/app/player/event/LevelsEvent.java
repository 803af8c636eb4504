/*
 * Names the quality-level events (levels, level changes and visual quality) as EventType
 * constants. The constructor stores each class and name once, and the getters return those same
 * final fields.
 */
package app.player.event;

import v4.LevelsChangedEvent;
import v4.QualityLevelsEvent;
import v4.VisualQualityEvent;

public enum LevelsEvent implements EventType {

    LEVELS(QualityLevelsEvent.class, "levels"),

    LEVELS_CHANGED(LevelsChangedEvent.class, "levelsChanged"),

    VISUAL_QUALITY(VisualQualityEvent.class, "visualQuality");

    LevelsEvent(Class listener, String name) {
        this.eventName = name;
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

    public final String eventName;
    public final Class listenerClass;
}
