/*
 * Supplies the community Group detail screen view, selected by CommunityScreenViewEventCreator for
 * Screen value Group_detail. The event payload is constant, while the source payload takes two
 * optional values from params: internal_section as given, and internal_page_id with a group_
 * prefix. Each is added only when non-empty. Subsource community and page type group are always
 * present, so the source map holds two to four entries.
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
 * <event_name>Group_detail</event_name>
 * <id>d050d4fa8c7943e8b31a86ece1a7913e</id>
 * <type>community</type>
 * <name>group</name>
 * <internal_section></internal_section>
 * <internal_subsource>community</internal_subsource>
 * <internal_page_id>group_NUMERIC</internal_page_id>
 * <internal_page_type>group</internal_page_type>
 */
public class ScreenViewEventCreatorCommunityGroupDetails
        extends ScreenViewEventCreator<Map<String, String>> {

    /**
     * @return "id" param with "d050d4fa8c7943e8b31a86ece1a7913e" value
     */
    @Override
    public @Nullable Map<String, Object> eventPayload(@NonNull Context context,
                                                      @NonNull Map<String, String> params,
                                                      @Nullable Map<String, String> extras) {
        Map<String, Object> map = new HashMap<>(9);
        map.put("id", "d050d4fa8c7943e8b31a86ece1a7913e");
        map.put("type", "community");
        map.put("name", "group");
        return map;
    }

    /**
     * @return "internal_subsource" param with "community" value;
     * "internal_page_type" param with "group" value.
     * "internal_section" param (optional).
     * "internal_page_id" param with "group_%1$s" value (optional).
     */
    @Override
    public @NonNull Map<String, Object> sourcePayload(@NonNull Context context,
                                                         @NonNull Map<String, String> params,
                                                         @Nullable Map<String, String> extras) {
        Map<String, Object> map = new HashMap<>(6);
        map.put("internal_subsource", "community");
        // A null or empty section adds no key, so the source context never carries an empty
        // section value.
        if (!TextUtils.isEmpty(params.get("internal_section"))) {
            map.put("internal_section", params.get("internal_section"));
        }
        map.put("internal_page_type", "group");
        // Checking before formatting keeps a missing id from becoming a lone group_ prefix or the
        // text group_null.
        if (!TextUtils.isEmpty(params.get("internal_page_id"))) {
            // Locale.US keeps the format independent of the device locale; a page id of "55" is
            // stored as "group_55".
            map.put(
                    "internal_page_id",
                    String.format(
                            Locale.US,
                            "group_%1$s",
                            params.get("internal_page_id")
                    )
            );
        }
        return map;
    }

    @Override
    public boolean includeUserContext() {
        // Always true, so this screen does not opt out of user context.
        return true;
    }

    @Override
    public boolean isSupported(Context context, Map<String, String> params,
            Map<String, String> extras) {
        return true;
    }
}
