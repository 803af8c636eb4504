/*
 * Builds a link_click event for a tap on the add-TTC entry, with fixed element text and target.
 * sourcePayload works out where the tap happened from the Screen and Appmode params.
 * contextProviders wraps sourcePayload in a source context and adds the shared user context after
 * it. All five source fields are either set from one of a few known placements or all null.
 */
package com.zennezo.tracking.snowplow.event;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.tracking.SnowplowTracker;
import com.zennezo.tracking.snowplow.context.ContextProvider;
import com.zennezo.tracking.snowplow.context.SourceContextProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AddTTCTapEventCreator extends LazyEventCreator<Map<String, String>> {
    public AddTTCTapEventCreator() {
        super();
    }

    @NonNull
    @Override
    public List<ContextProvider<Map<String, String>>> contextProviders() {
        List<ContextProvider<Map<String, String>>> providers = new ArrayList<>(2);

        providers.add(new SourceContextProvider(
                (context, params, extra) -> sourcePayload(context, params, extra)));
        providers.add(SnowplowTracker.getUserContext());
        return providers;
    }

    @NonNull
    public final Map<String, Object> sourcePayload(@NonNull Context context,
                                                @NonNull Map<String, String> params,
                                                @Nullable Object extra) {
        Map<String, Object> payload = new HashMap<>();
        // Every branch below assigns all five variables, so each is definitely assigned before the
        // puts.
        String subsource, tactic, section, pageType, pageId;
        final String screen = params.get("Screen");
        final String appMode = params.get("Appmode");
        // The Settings screen is checked first, so it wins over any Appmode, even one the switch
        // would reject. Example: a Screen of Settings sets subsource, section, page type and page
        // id to settings, and the tactic to add_ttc_settings.
        if ("Settings".equals(screen)) {
            subsource = "settings";
            tactic = String.format(Locale.US, "add_ttc_%1$s", subsource);
            section = pageId = pageType = subsource;
        } else if (appMode != null) {
            switch (appMode) {
                case "baby":
                    // Only the mode dropdown (no screen given) is tracked
                    if (screen == null) {
                        // Example: an Appmode of baby with no Screen gives tactic
                        // add_ttc_mode_dropdown, subsource and page type feed, and section and
                        // page id parenting_feed.
                        tactic = String.format(Locale.US, "add_ttc_%1$s", "mode_dropdown");
                        subsource = pageType = "feed";
                        pageId = section = "parenting_feed";
                    } else {
                        subsource = section = pageId = pageType = null;
                        tactic = null;
                    }
                    break;
                // This follows the same rule as baby; only the section and page id differ, as
                // healing_feed.
                case "healing":
                    if (screen == null) {
                        tactic = String.format(Locale.US, "add_ttc_%1$s", "mode_dropdown");
                        subsource = pageType = "feed";
                        pageId = section = "healing_feed";
                    } else {
                        subsource = section = pageId = pageType = null;
                        tactic = null;
                    }
                    break;
                // This mode ignores Screen: any screen other than Settings, or none, yields
                // no_mode in all four place fields and the tactic add_ttc_no_mode.
                case "no pregnancy":
                    subsource = "no_mode";
                    tactic = String.format(Locale.US, "add_ttc_%1$s", subsource);
                    pageType = "no_mode";
                    pageId = section = "no_mode";
                    break;
                // Any other Appmode value throws IllegalStateException out of sourcePayload to
                // whatever builds the context, instead of sending blank fields.
                default:
                    throw new IllegalStateException("Unexpected appMode:"+appMode);
            }
        } else {
            // With no Appmode and a screen other than Settings, all five keys are still written,
            // each with a null value.
            subsource = section = pageId = pageType = null;
            tactic = null;
        }

        payload.put("internal_subsource", subsource);
        payload.put("internal_tactic", tactic);
        payload.put("internal_section", section);
        payload.put("internal_page_type", pageType);
        payload.put("internal_page_id", pageId);
        return payload;
    }

    @Nullable
    @Override
    public Map<String, Object> eventPayload(@NonNull Context context,
                                               @NonNull Map<String, String> params,
                                               @Nullable Map<String, String> extras) {
        Map<String, Object> payload = new HashMap<>();
        // Both values are constants, so neither params nor extras affect the event body.
        payload.put("elementContent", "I'm trying to conceive");
        payload.put("targetUrl", "apps.example/add-ttc");
        return payload;
    }

    @NonNull
    @Override
    public String eventSchema() {
        return "iglu:com.snowplowanalytics.snowplow/link_click/jsonschema/1-0-1";
    }

    @Override
    public boolean isSupported(Context context, Map<String, String> params, Map<String, String> extra) {
        return true;
    }
}
