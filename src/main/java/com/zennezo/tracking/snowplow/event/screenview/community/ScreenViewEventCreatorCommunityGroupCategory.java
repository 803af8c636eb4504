/*
 * Supplies the community Category detail screen view, selected by CommunityScreenViewEventCreator
 * for Screen value Category_detail. The event payload and three source fields are constants, and
 * the section is fixed at community_home rather than read from params. Only internal_page_id
 * depends on input: when params holds a non-empty value, it is stored with a list_ prefix;
 * otherwise the key is left out.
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
 * <event_name>Category_detail</event_name>
 * <id>736483e0009e4cc98bb55e14d53b40d8</id>
 * <type>community</type>
 * <name>category_list</name>
 * <internal_section>community_home</internal_section>
 * <internal_subsource>community</internal_subsource>
 * <internal_page_id>list_NUMERIC</internal_page_id>
 * <internal_page_type>category_list</internal_page_type>
 */
public class ScreenViewEventCreatorCommunityGroupCategory
        extends ScreenViewEventCreator<Map<String, String>> {

    /**
     * @return "id" param with "736483e0009e4cc98bb55e14d53b40d8" value
     */
    @Override
    public @Nullable Map<String, Object> eventPayload(@NonNull Context context,
                                                      @NonNull Map<String, String> params,
                                                      @Nullable Map<String, String> extras) {
        Map<String, Object> map = new HashMap<>(9);
        map.put("id", "736483e0009e4cc98bb55e14d53b40d8");
        map.put("type", "community");
        map.put("name", "category_list");
        return map;
    }

    /**
     * @return "internal_subsource" param with "community" value;
     * "internal_section" param with "community_home" value;
     * "internal_page_type" param with "category_list" value.
     * "internal_page_id" param with "list_NUMERIC" value (optional).
     */
    @Override
    public @NonNull Map<String, Object> sourcePayload(@NonNull Context context,
                                                         @NonNull Map<String, String> params,
                                                         @Nullable Map<String, String> extras) {
        Map<String, Object> map = new HashMap<>(6);
        map.put("internal_subsource", "community");
        // The section is fixed, so an internal_section passed in params is ignored here, unlike
        // the Group and Discussion creators, which copy it.
        map.put("internal_section", "community_home");
        map.put("internal_page_type", "category_list");
        // Both null and "" fail this check, so the key is absent rather than null or a lone list_
        // prefix.
        if (!TextUtils.isEmpty(params.get("internal_page_id"))) {
            // With Locale.US the formatting does not vary with the device locale; a page id of "7"
            // is stored as "list_7".
            map.put(
                    "internal_page_id",
                    String.format(
                            Locale.US,
                            "list_%1$s",
                            params.get("internal_page_id")
                    )
            );
        }
        return map;
    }

    @Override
    public boolean includeUserContext() {
        return true;
    }

    @Override
    public boolean isSupported(Context context, Map<String, String> params,
            Map<String, String> extras) {
        // All input is accepted, including params with no page id.
        return true;
    }
}
