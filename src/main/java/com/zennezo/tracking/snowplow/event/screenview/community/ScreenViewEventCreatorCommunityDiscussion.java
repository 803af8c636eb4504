/*
 * Supplies the community Discussion detail screen view, selected by
 * CommunityScreenViewEventCreator for Screen value Discussion_detail. The event payload is
 * constant, but the source payload depends on params. internal_section is copied when it has text,
 * and internal_page_id is given a discussion_ prefix when it has text. Missing or empty values
 * leave their keys out of the map, so the source context can hold two, three or four entries.
 */
package com.zennezo.tracking.snowplow.event.screenview.community;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.tracking.snowplow.event.screenview.ScreenViewEventCreator;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * <event_name>Discussion_detail</event_name>
 * <id>e05313557a694652b9878acb08dea0c5</id>
 * <type>community</type>
 * <name>discussion</name>
 * <internal_section></internal_section>
 * <internal_subsource>community</internal_subsource>
 * <internal_page_id>discussion_NUMERIC</internal_page_id>
 * <internal_page_type>discussion</internal_page_type>
 */
public class ScreenViewEventCreatorCommunityDiscussion
        extends ScreenViewEventCreator<Map<String, String>> {

    /**
     * @return "id" param with "e05313557a694652b9878acb08dea0c5" value
     */
    @Override
    public @Nullable Map<String, Object> eventPayload(@NonNull Context context,
                                                      @NonNull Map<String, String> params,
                                                      @Nullable Map<String, String> extras) {
        Map<String, Object> map = new HashMap<>(9);
        map.put("id", "e05313557a694652b9878acb08dea0c5");
        map.put("type", "community");
        map.put("name", "discussion");
        return map;
    }

    /**
     * @return "internal_subsource" param with "community" value;
     * "internal_page_type" param with "discussion" value.
     * "internal_section" param (optional).
     * "internal_page_id" param with "discussion_%1$s" value (optional).
     */
    @Override
    public @NonNull Map<String, Object> sourcePayload(@NonNull Context context,
                                                         @NonNull Map<String, String> params,
                                                         @Nullable Map<String, String> extras) {
        Map<String, Object> map = new HashMap<>(6);
        map.put("internal_subsource", "community");
        // TextUtils.isEmpty rejects both null and "", so an absent or empty section leaves no key
        // rather than a null value.
        if (!TextUtils.isEmpty(params.get("internal_section"))) {
            map.put("internal_section", params.get("internal_section"));
        }
        map.put("internal_page_type", "discussion");
        // The same check guards the page id, so no bare discussion_ prefix is produced when the id
        // is absent or empty.
        if (!TextUtils.isEmpty(params.get("internal_page_id"))) {
            // Formatting with Locale.US keeps the result independent of the device locale; an
            // internal_page_id of "123" becomes "discussion_123".
            map.put(
                    "internal_page_id",
                    String.format(
                            Locale.US,
                            "discussion_%1$s",
                            params.get("internal_page_id")
                    )
            );
        }
        return map;
    }

    @Override
    public boolean includeUserContext() {
        // Always true, as in the other community creators.
        return true;
    }

    @Override
    public boolean isSupported(Context context, Map<String, String> params,
            Map<String, String> extras) {
        return true;
    }
}
