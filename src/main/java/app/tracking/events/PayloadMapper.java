/*
 * Single-method contract that derives a payload map from a context, an input map and an extra
 * object.
 */
package app.tracking.events;

import android.content.Context;

import java.util.Map;

public interface PayloadMapper {

    Map map(Context context, Map<String, Object> map, Object obj);
}
