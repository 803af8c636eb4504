/*
 * Builds a link_click event for a tap on a report-birth link, with fixed element content and
 * target URL. Its source context is derived by sourcePayload from the Section, Screen and
 * Initial_place values of the input map, and it is attached before the user context from
 * SnowplowTracker. sourcePayload resolves the five internal_* fields together in one switch on
 * Section, so each branch must set all of them consistently, and an unrecognised Section throws.
 * isSupported accepts every input.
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

public class ReportBirthTapEventCreator extends LazyEventCreator<Map<String, String>> {
    @Override
    public boolean isSupported(Context context, Map<String, String> orig, Map<String, String> transformed){
        return true;
    }

    @NonNull
    @Override
    public List<ContextProvider<Map<String, String>>> contextProviders() {
        List<ContextProvider<Map<String, String>>> providers = new ArrayList<>(2);
        providers.add(new SourceContextProvider((context, data, extraData) -> ReportBirthTapEventCreator.this.sourcePayload(context, data, extraData)));
        providers.add(SnowplowTracker.getUserContext());
        return providers;
    }

    @Nullable
    @Override
    public Map<String, Object> eventPayload(@NonNull Context context, @NonNull Map<String, String> originalData, @Nullable Map<String, String> transformedData) {
        Map<String, Object> orig = new HashMap<>();
        orig.put("elementContent", "report-birth");
        orig.put("targetUrl", "apps.tracker.example/report-birth");
        return orig;
    }

    @NonNull
    @Override
    public String eventSchema() {
        return "iglu:com.snowplowanalytics.snowplow/link_click/jsonschema/1-0-1";
    }

    @NonNull
    public final Map<String, Object> sourcePayload(
            @NonNull Context context,
            @NonNull Map<String, String> data,
            @Nullable Object extraData) {

        Map<String, Object> orig = new HashMap<>();
        String screen = data.get("Screen");
        String section = data.get("Section");
        String initialPlace = data.get("Initial_place");

        String pageId;
        // pageType, subSource and internalSection start as null because some branches leave them
        // unset. tactic and pageId have no initial value, so Java's definite-assignment rule
        // forces every branch to set them, even if only to null.
        String pageType = null;
        String subSource = null;
        String tactic;
        String internalSection = null;

        // The null check is needed because a switch on a null String throws NullPointerException;
        // a missing Section instead yields a map whose five values are all null.
        if (section != null) {
            switch (section) {
                case "My_pregnancy":
                    // Pregnancy_feed with Initial_place quick_settings gives tactic
                    // report_birth_quick_settings, with page and section quick_settings.
                    // My_pregnancy_summary, or Pregnancy_feed with prompt, gives
                    // report_birth_prompt and feed_prompt. Any other screen leaves every field
                    // null.
                    if ("Pregnancy_feed".equals(screen) &&
                            "quick_settings".equals(initialPlace)) {
                        subSource = "feed";
                        pageType = "feed";
                        tactic = String.format(Locale.US, "report_birth_%1$s", "quick_settings");
                        pageId = "quick_settings";
                        internalSection = pageId;
                    } else if ("My_pregnancy_summary".equals(screen) ||
                            ("Pregnancy_feed".equals(screen) && "prompt".equals(initialPlace))) {
                        subSource = "feed";
                        pageType = "feed";
                        tactic = String.format(Locale.US, "report_birth_%1$s", "prompt");
                        pageId = "feed_prompt";
                        internalSection = pageId;
                    } else {
                        tactic = null;
                        pageId = null;
                    }

                    break;
                case "Update_profile":
                    // Both paths share the tactic report_birth_pregnancy_details; only
                    // Initial_place feed_dropdown maps to the feed page, and every other value,
                    // including null, falls to settings_details.
                    pageId = "feed_dropdown".equals(initialPlace) ? "feed_dropdown" : "settings_details";
                    if ("feed_dropdown".equals(initialPlace)) {
                        pageType = "feed";
                        subSource = "feed";
                        internalSection = "feed_dropdown";
                    } else {
                        pageType = "settings";
                        subSource = "settings";
                        internalSection = "settings_details";
                    }
                    tactic = String.format(Locale.US, "report_birth_%1$s", "pregnancy_details");
                    break;
                case "Settings":
                    pageType = "settings";
                    subSource = "settings";
                    tactic = String.format(Locale.US, "report_birth_%1$s", "pregnancy_details");
                    // feed_dropdown and settings_direct are also the Initial_place values that
                    // ReportBirthEventCreator folds into pregnancy_details.
                    pageId = "settings_direct";
                    internalSection = pageId;

                    break;
                case "Feeding_promo":
                    pageType = "tools";
                    subSource = "tools";
                    tactic = String.format(Locale.US, "report_birth_%1$s", "feeding_tracker");
                    pageId = "tools";
                    internalSection = pageId;
                    break;
                default:
                    // Any Section outside the four cases throws, so this method returns no map for
                    // it.
                    throw new IllegalStateException("Unexpected value: " + section);
            }
        } else {
            tactic = null;
            pageId = null;
        }


        orig.put("internal_tactic", tactic);
        orig.put("internal_section", internalSection);
        orig.put("internal_page_id", pageId);
        orig.put("internal_subsource", subSource);
        orig.put("internal_page_type", pageType);

        return orig;

    }
}
