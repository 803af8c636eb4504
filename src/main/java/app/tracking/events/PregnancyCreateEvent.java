/*
 * Turns a map-shaped event object into a one-entry payload and gates it on two required keys. The
 * variant chosen at construction only selects which callback id feeds the platform context source.
 * map tolerates a null object and then returns an empty payload, while isValid rejects a null
 * object.
 */
package app.tracking.events;

import android.content.Context;

import app.contexts.PlatformContextSource;
import app.registry.CallbackWrapper;
import app.tracking4.SnowplowTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Creates the pregnancy-created event. Both variant values yield the same payload, validity check
 * and schema; only the callback id in getContextProviders differs.
 */
public final class PregnancyCreateEvent extends EventCreator {
    /**
     * Set once in the constructor; 0 selects callback id 11, and any other value selects 12.
     */
    public final int variant;

    public PregnancyCreateEvent(int i) {
        this.variant = i;
    }

    @Override // app.tracking.events.EventCreator
    public final Map map(Context context, Map map, Object obj) {
        int i = this.variant;
        // A fresh map is built on each call. If the object has no Preg_id key, put still adds
        // created_preg_id with a null value rather than leaving it out. A Preg_id value that is
        // not a String makes the cast throw ClassCastException.
        HashMap hashMap = new HashMap();
        if (i == 0) {
            Map map2 = (Map) obj;
            if (map2 != null) {
                hashMap.put("created_preg_id", (String) map2.get("Preg_id"));
            }
        } else {
            Map map3 = (Map) obj;
            if (map3 != null) {
                hashMap.put("created_preg_id", (String) map3.get("Preg_id"));
            }
        }
        return hashMap;
    }

    @Override // app.tracking.events.EventCreator
    public final ArrayList getContextProviders(Context context) {
        CallbackWrapper callbackWrapper;
        PlatformContextSource platformContextSource;
        int i = this.variant;
        if (i == 0) {
            // Two providers in a fixed order: first the platform source wrapping this event with
            // callback id 11, then the provider looked up under the name UserContextProvider.
            ArrayList arrayList = new ArrayList(2);
            callbackWrapper = new CallbackWrapper(this, 11);
            platformContextSource = new PlatformContextSource(callbackWrapper);
            arrayList.add(platformContextSource);
            arrayList.add(SnowplowTracker.getProvider(context, "UserContextProvider"));
            return arrayList;
        }
        // Every non-zero variant takes this path, with callback id 12.
        ArrayList arrayList2 = new ArrayList(2);
        callbackWrapper = new CallbackWrapper(this, 12);
        platformContextSource = new PlatformContextSource(callbackWrapper);
        arrayList2.add(platformContextSource);
        arrayList2.add(SnowplowTracker.getProvider(context, "UserContextProvider"));
        return arrayList2;
    }

    @Override // app.tracking.events.EventCreator
    public final String getSchemaUrl() {
        return this.variant == 0 ? "iglu:example.analytics/pregnancy_create/jsonschema/1-0-0" : "iglu:example.analytics/pregnancy_create/jsonschema/1-0-0";
    }

    @Override // app.tracking.events.EventCreator
    public final boolean isValid(Context context, Map map, Object obj) {
        int i = this.variant;
        // Child_local_id is required here even though map never reads it. A null object, or a
        // missing or null value for either key, fails the check. An object that is not a Map makes
        // the cast throw ClassCastException.
        Map map2 = (Map) obj;
        if (i == 0) {
            if (map2 == null || map2.get("Child_local_id") == null || map2.get("Preg_id") == null) {
                return false;
            }
        } else if (map2 == null || map2.get("Child_local_id") == null || map2.get("Preg_id") == null) {
            return false;
        }
        return true;
    }
}
