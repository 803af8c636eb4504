/*
 * Describes the community photo detail screen view with fixed identity and source values, taking
 * only the section from the incoming parameters. Context and extras are never read, and
 * isSupported accepts every input.
 */
package com.zennezo.tracking.snowplow.event.screenview.community;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.tracking.snowplow.event.screenview.ScreenViewEventCreator;

import java.util.HashMap;
import java.util.Map;

public class ScreenViewEventCreatorCommunityPhotoDetail extends ScreenViewEventCreator<Map<String, String>> {

    @Override
    public @Nullable Map<String, Object> eventPayload(@NonNull Context context,
                                                      @NonNull Map<String, String> params,
                                                      @Nullable Map<String, String> extras) {
        // The constructor argument is only an initial capacity hint. The map gets the same three
        // constant entries on every call, whatever the arguments.
        Map<String, Object> payload = new HashMap<>(9);
        payload.put("id", "12e9eb51fbbb40b9a816a0f905806bd9");
        payload.put("type", "community");
        payload.put("name", "ugc_photo_detail");
        return payload;
    }

    @Override
    public boolean includeUserContext() {
        // Constant for this screen. The registration creators in this document differ here, and
        // some of them return false.
        return true;
    }

    @Override
    public @NonNull Map<String, Object> sourcePayload(@NonNull Context context,
                                                      @NonNull Map<String, String> params,
                                                      @Nullable Map<String, String> extras) {
        Map<String, Object> payload = new HashMap<>(6);
        payload.put("internal_subsource", "community");
        // TextUtils.isEmpty treats both a missing key (null) and "" as empty, so the section is
        // left out rather than stored blank. For example, params {"internal_section": "feed"} adds
        // it, but {} or {"internal_section": ""} does not.
        if (!TextUtils.isEmpty(params.get("internal_section"))) {
            payload.put("internal_section", params.get("internal_section"));
        }
        payload.put("internal_page_type", "ugc_photo_detail");
        payload.put("internal_page_id", "ugc_detail");
        return payload;
    }

    @Override
    public boolean isSupported(Context context, Map<String, String> p, Map<String, String> improveExistingEvents) {
        // Ignores all three arguments, so no input is ever rejected.
        return true;
    }
}
