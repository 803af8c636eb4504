/*
 * Single-method factory that turns a context, a property map and an extra object into an
 * unstructured event.
 */
package app.tracking.events;

import analytics.events.UnstructuredEvent;

import android.content.Context;

import java.util.Map;

public interface EventBuilder {

    UnstructuredEvent build(Context context, Map<String, Object> map, Object obj);
}
