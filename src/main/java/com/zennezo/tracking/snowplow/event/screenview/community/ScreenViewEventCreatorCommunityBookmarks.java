/*
 * Supplies the community My bookmarks screen view for the base ScreenViewEventCreator;
 * CommunityScreenViewEventCreator picks it for Screen value My_bookmarks. Every value in both
 * payloads is a constant, so the output does not depend on params or extras, and each call returns
 * new maps with the same content. The user-context flag and the support check both return true.
 */
package com.zennezo.tracking.snowplow.event.screenview.community;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.tracking.snowplow.event.screenview.ScreenViewEventCreator;

import java.util.HashMap;
import java.util.Map;

/**
 * <event_name>My_bookmarks</event_name>
 * <id>4eed9f98f2a4444abb5d81fd154e4044</id>
 * <type>community</type>
 * <name>bookmarks</name>
 * <internal_section>community_home</internal_section>
 * <internal_subsource>community</internal_subsource>
 * <internal_page_type>bookmarks</internal_page_type>
 */
public class ScreenViewEventCreatorCommunityBookmarks
        extends ScreenViewEventCreator<Map<String, String>> {

    /**
     * @return "id" param with "4eed9f98f2a4444abb5d81fd154e4044" value
     */
    @Override
    public @Nullable Map<String, Object> eventPayload(@NonNull Context context,
                                                      @NonNull Map<String, String> params,
                                                      @Nullable Map<String, String> extras) {
        Map<String, Object> map = new HashMap<>(9);
        map.put("id", "4eed9f98f2a4444abb5d81fd154e4044");
        map.put("type", "community");
        map.put("name", "bookmarks");
        return map;
    }

    /**
     * @return "internal_subsource" param with "community" value;
     * "internal_section" param with "community_home" value;
     * "internal_page_type" param with "bookmarks" value.
     */
    @Override
    public @NonNull Map<String, Object> sourcePayload(@NonNull Context context,
                                                         @NonNull Map<String, String> params,
                                                         @Nullable Map<String, String> extras) {
        // Input is not consulted, so extras and params such as internal_section have no effect;
        // the section is always community_home.
        Map<String, Object> map = new HashMap<>(5);
        map.put("internal_subsource", "community");
        map.put("internal_section", "community_home");
        map.put("internal_page_type", "bookmarks");
        return map;
    }

    @Override
    public boolean includeUserContext() {
        // Constant true, as in every community creator shown, so this screen never opts out of
        // user context.
        return true;
    }

    @Override
    public boolean isSupported(Context context, Map<String, String> params,
            Map<String, String> extras) {
        // Accepting all input means a bookmarks request is not declined at this stage.
        return true;
    }
}
