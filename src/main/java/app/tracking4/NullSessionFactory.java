/*
 * ContextSource that never builds a context: buildContext ignores its arguments and returns null,
 * through one shared instance.
 */
package app.tracking4;

import android.content.Context;

import app.contexts.ContextSource;

import java.util.Map;

import app.tracking.data.EventData;

public final class NullSessionFactory implements ContextSource {

	public static final NullSessionFactory instance = new NullSessionFactory();
	@Override
	public final EventData buildContext(Context context, Map contexts, Object parentEventId) {
		return null;
	}
}
