/*
 * Builds tracking events whose behaviour is chosen by the integer kind: kind 0 handles a screen
 * view and every other kind a form impression. The kind selects the schema URL, the context
 * providers attached and whether the screen data must be complete. It also decides whether the
 * shared SnowplowTracker's current screen is updated. For screen views, updateCurrentScreen copies
 * the previous screen into the given map and records the new one under the tracker's lock, and map
 * copies the identifying fields into the payload.
 */
package app.analytics;

import app.analytics.events.DelegatingHandler;
import app.tracking4.ScreenState;
import app.contexts.PlatformContextSource;
import app.log.CrashLog;
import app.registry.CallbackWrapper;
import app.tracking.events.EventCreator;
import app.tracking4.SnowplowTracker;
import app.tracking4.TrackingManager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class TrackingEvent extends EventCreator
{
	public abstract Map<String, Object> buildExtraData(Context context, Map<String, Object> screenContext, Object additional);

	@Override
	public final ArrayList getContextProviders(Context context)
	{
		// Kind 0 wraps this event in a DelegatingHandler and leaves out the user context provider
		// for HomeScreenEvent. Other kinds use a CallbackWrapper and always add that provider.
		switch (this.kind)
		{ case 0:
		{
		final ArrayList providers = new ArrayList(2);

		providers.add(new PlatformContextSource(new DelegatingHandler(this, 5)));

		// user context
		if (!(this instanceof HomeScreenEvent))
		{
			providers.add(SnowplowTracker.getProvider(context, "UserContextProvider"));
		}

		return providers;
		}
		default:
		{
		final ArrayList providers = new ArrayList(2);

		providers.add(new PlatformContextSource(new CallbackWrapper(this, 25)));

		// user context
		providers.add(SnowplowTracker.getProvider(context, "UserContextProvider"));

		return providers;
		}
} }

@Override
public Map map(final Context context, final Map screenContext, final Object additional)
{
	final Map extra = new HashMap(9);

	// Each cast throws ClassCastException if the value is not a String. A missing key gives null,
	// which the asserts catch only when assertions are enabled.
	final String id = (String) screenContext.get("id");
	assert id != null;
	extra.put("id", id);
	final String type = (String) screenContext.get("type");
	assert type != null;
	extra.put("type", type);
	final String name = (String) screenContext.get("name");
	assert name != null;
	extra.put("name", name);
	// pageviewId is copied even when absent, so the payload may hold a null value under that key.
	extra.put("pageviewId", screenContext.get("pageviewId"));
	return extra;
}

@Override
public final String getSchemaUrl()
{
	switch (this.kind)
	{ case 0:
	return "iglu:com.snowplowanalytics.mobile/screen_view/jsonschema/1-0-1";
	default:
		return "iglu:com.ehg-pp/form_impression/jsonschema/1-0-0";
} }

@Override
public boolean isValid(final Context context, final Map<String, Object> screenContext, final Object additional)
{
	switch (this.kind)
	{ case 0:
	final String id = (String) screenContext.get("id");
	final String type = (String) screenContext.get("type");
	final String name = (String) screenContext.get("name");
	// TextUtils.isEmpty treats null and zero length alike, so a missing key and an empty string
	// both fail.
	final boolean valid = !TextUtils.isEmpty(id) && !TextUtils.isEmpty(type) && !TextUtils.isEmpty(name);

	if (!valid)
	{
		final String message = "Invalid screen_view: name=" + name + ", id=" + id + ", type=" + type;
		CrashLog.logError("SnowplowTracker_".concat(CrashLog.getClassName(this.getClass())), message);
	}
	return valid;
	default:
		// Kinds other than 0 skip validation entirely.
		return true;
} }

@Override
public void updateCurrentScreen(final Context context, final Map screenContext)
{
	switch (this.kind)
	{ case 0:
	if (screenContext != null) {
		final SnowplowTracker snowplowTracker = TrackingManager.getInstance(context).snowplowTracker;

		//previous screen view data
		final ScreenState previousItem;
		synchronized (snowplowTracker.lock)
		{
			// The previous screen must be read before currentScreen is replaced below; otherwise
			// the new screen would be reported as its own predecessor.
			previousItem = snowplowTracker.currentScreen;
		}
		if (previousItem != null) {
			// These keys are written into the caller's map, so that map must be mutable.
			screenContext.put("previousId", previousItem.id);
			screenContext.put("previousType", previousItem.type);
			screenContext.put("previousName", previousItem.name);
		}

		//current screen data
		final String id = (String) screenContext.get("id");
		final String type = (String) screenContext.get("type");
		final String name = (String) screenContext.get("name");
		final String pageviewId = (String) screenContext.get("pageviewId");

		final SnowplowTracker tracker = TrackingManager.getInstance(context).snowplowTracker;

		synchronized (tracker.lock)
		{
			if (TextUtils.isEmpty(id) || TextUtils.isEmpty(type) || TextUtils.isEmpty(name))
			{
				Log.e("SnowplowTracker".concat("_currentScreen"), "setCurrentScreen() with incomplete values. id=" + id + ", type=" + type + ", name=" + name);
				// Clearing the state means the next screen view carries no previous fields.
				tracker.currentScreen = null;
			} else
			{
				tracker.currentScreen = new ScreenState(id, type, name, pageviewId);
			}
		}
	}
	return;
	default:
		return;
} }

public TrackingEvent(final int kind)
{
	super();
	this.kind = kind;
}

/**
 * Fixed at construction; 0 selects screen view handling in every switch here, and any other value
 * takes the form impression path.
 */
public final int kind;
}
