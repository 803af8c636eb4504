/*
 * Supplies the community Create discussion screen view, chosen by CommunityScreenViewEventCreator
 * for Screen value Create_discussion. The event payload is constant. The source payload is
 * constant too, except for internal_section, which is copied from params only when it holds text.
 * The page id is the fixed string create_discussion rather than any value from params.
 */
package com.zennezo.tracking.snowplow.event.screenview.community;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.tracking.snowplow.event.screenview.ScreenViewEventCreator;

import java.util.HashMap;
import java.util.Map;

/**
 * <event_name>Create_discussion</event_name>
 * <id>5b690f4481b3408cbcae99fb2739737b</id>
 * <type>community</type>
 * <name>create_discussion</name>
 * <internal_subsource>community</internal_subsource>
 * <internal_page_type>create_discussion</internal_page_type>
 * <internal_page_id>create_discussion</internal_page_id>
 */
public class ScreenViewEventCreatorCommunityCreateDiscussion
        extends ScreenViewEventCreator<Map<String, String>> {

    /**
     * @return "id" param with "5b690f4481b3408cbcae99fb2739737b" value
     */
    @Override
    public @Nullable Map<String, Object> eventPayload(@NonNull Context context,
                                                      @NonNull Map<String, String> params,
                                                      @Nullable Map<String, String> extras) {
        Map<String, Object> map = new HashMap<>(9);
        map.put("id", "5b690f4481b3408cbcae99fb2739737b");
        map.put("type", "community");
        map.put("name", "create_discussion");
        return map;
    }

    /**
     * @return "internal_subsource" param with "community" value;
     * "internal_page_type" param with "create_discussion" value;
     * "internal_page_id" param with "create_discussion" value;
     * "internal_section" param (optional).
     */
    @Override
    public @NonNull Map<String, Object> sourcePayload(@NonNull Context context,
                                                         @NonNull Map<String, String> params,
                                                         @Nullable Map<String, String> extras) {
        Map<String, Object> map = new HashMap<>(6);
        map.put("internal_subsource", "community");
        map.put("internal_page_type", "create_discussion");
        // The page id is fixed, and any internal_page_id in params is ignored.
        map.put("internal_page_id", "create_discussion");
        // TextUtils.isEmpty covers null and "", so the key is left out in both cases: a section of
        // "feed" gives four entries, while a missing or empty section gives three.
        if (!TextUtils.isEmpty(params.get("internal_section"))) {
            map.put("internal_section", params.get("internal_section"));
        }
        return map;
    }

    @Override
    public boolean includeUserContext() {
        // Always true, so this creator never opts out of user context.
        return true;
    }

    @Override
    public boolean isSupported(Context context, Map<String, String> params,
            Map<String, String> extras) {
        // Every input is accepted, including params without internal_section, since that key is
        // optional.
        return true;
    }
}
