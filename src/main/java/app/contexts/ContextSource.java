/*
 * Contract for anything that turns an Android context, an event payload and a hint into one event
 * data entry.
 */
package app.contexts;

import app.tracking.data.EventData;

import android.content.Context;

import java.util.Map;

public interface ContextSource {
    EventData buildContext(Context context, Map<String, Object> payload, Object dataHint);
}
