/*
 * Supplies the community Discover screen view, which CommunityScreenViewEventCreator selects for
 * Screen value Discover. All values are constants and none is read from params or extras, so
 * repeated calls return fresh maps with identical content. Its event name, community_home, is the
 * same string as its internal_section. The page type discover is what sets it apart from the All
 * groups and Bookmarks creators, which share its section and subsource.
 */
package com.zennezo.tracking.snowplow.event.screenview.community;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.tracking.snowplow.event.screenview.ScreenViewEventCreator;

import java.util.HashMap;
import java.util.Map;

/**
 * <event_name>Discover</event_name>
 * <id>125cd53ad2d94d8196e4b89f18672b3f</id>
 * <type>community</type>
 * <name>community_home</name>
 * <internal_subsource>community</internal_subsource>
 * <internal_section>community_home</internal_section>
 * <internal_page_type>discover</internal_page_type>
 */
public class ScreenViewEventCreatorCommunityDiscover
        extends ScreenViewEventCreator<Map<String, String>> {

    /**
     * @return "id" param with "125cd53ad2d94d8196e4b89f18672b3f" value
     */
    @Override
    public @Nullable Map<String, Object> eventPayload(@NonNull Context context,
                                                      @NonNull Map<String, String> params,
                                                      @Nullable Map<String, String> extras) {
        Map<String, Object> map = new HashMap<>(9);
        map.put("id", "125cd53ad2d94d8196e4b89f18672b3f");
        map.put("type", "community");
        map.put("name", "community_home");
        return map;
    }

    /**
     * @return "internal_subsource" param with "community" value;
     * "internal_section" param with "community_home" value;
     * "internal_page_type" param with "discover" value.
     */
    @Override
    public @NonNull Map<String, Object> sourcePayload(@NonNull Context context,
                                                         @NonNull Map<String, String> params,
                                                         @Nullable Map<String, String> extras) {
        // A fresh map per call lets a caller add entries without changing what the next call
        // returns.
        Map<String, Object> map = new HashMap<>(5);
        map.put("internal_subsource", "community");
        map.put("internal_section", "community_home");
        map.put("internal_page_type", "discover");
        return map;
    }

    @Override
    public boolean includeUserContext() {
        // Fixed true, so user context is kept for this screen.
        return true;
    }

    @Override
    public boolean isSupported(Context context, Map<String, String> params,
            Map<String, String> extras) {
        // There is no check on input, so this creator never declines a request.
        return true;
    }
}
