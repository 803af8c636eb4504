package app.tracking.events;

import analytics.events.UnstructuredEvent;
import android.content.Context;

import app.contexts.ContextSource;
import app.tracking.data.EventData;

import java.util.ArrayList;
import java.util.Map;

/**
 * Builds one kind of Snowplow event in fixed steps: check the data ({@link #isValid}), note the
 * screen it happens on ({@link #updateCurrentScreen}), map it to the event's payload
 * ({@link #map}) under {@link #getSchemaUrl}, and attach the contexts of
 * {@link #getContextProviders}.
 */
public abstract class EventCreator implements EventBuilder {

    /** The sources of the contexts sent with the event; null for none. */
    public abstract ArrayList<ContextSource> getContextProviders(Context context);

    /** The event's own data, from the screen context and the caller's extra data. */
    public abstract Map<String, Object> map(Context context, Map<String, Object> screenContext, Object additional);

    /** The Iglu schema of the event's data. */
    public abstract String getSchemaUrl();

    /** False drops the event. */
    public boolean isValid(Context context, Map<String, Object> screenContext, Object additional) {
        return true;
    }

    /** Screen views record themselves as the current screen here; other events do nothing. */
    public void updateCurrentScreen(Context context, Map<String, Object> screenContext) {
    }

    /** The event, or null when its data is not valid. */
    public UnstructuredEvent create(Context context, Map<String, Object> screenContext, Object additional) {
        if (!isValid(context, screenContext, additional)) {
            return null;
        }
        updateCurrentScreen(context, screenContext);
        UnstructuredEvent event = new UnstructuredEvent(getSchemaUrl(), map(context, screenContext, additional));
        ArrayList<ContextSource> providers = getContextProviders(context);
        if (providers != null) {
            for (ContextSource provider : providers) {
                EventData data = provider == null ? null : provider.buildContext(context, screenContext, additional);
                if (data != null) {
                    event.getContexts().add(data.toSelfDescribingJson());
                }
            }
        }
        return event;
    }

    @Override
    public UnstructuredEvent build(Context context, Map<String, Object> map, Object obj) {
        return create(context, map, obj);
    }
}
