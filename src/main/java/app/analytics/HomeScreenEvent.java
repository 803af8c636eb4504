/*
 * Supplies the extra data for home screen tracking events: whatever context and arguments arrive,
 * the result is a new map holding only internal_subsource set to homescreen.
 */
package app.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class HomeScreenEvent extends TrackingEvent
{
	@Override
	public final Map buildExtraData(final Context context, final Map screenContext, final Object additional)
	{
		final Map extraData = new HashMap(2);
		extraData.put("internal_subsource", "homescreen");
		return extraData;
	}

	public HomeScreenEvent(final int kind) {super(kind);}
}
