/*
 * Parses the parenting notifications response. read walks the top-level object, takes only the
 * "Notifications" array and hands each element to parseNotification. parseNotification reads the
 * whole element and returns a notification, or null when a required field is missing or out of
 * range. Rejected elements are dropped, so the list holds only valid notifications in response
 * order.
 */
package com.zennezo.net.commands;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.ZenneZoConfig;
import com.zennezo.content.ContentUtils;
import com.zennezo.content.model.ParentingNotification;
import com.zennezo.utils.UrlUtils;
import com.zennezo.utils.WeekByWeekUtils;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public final class ParentingNotificationsReader {

    @SuppressLint("Range")
    @Nullable
    public static ParentingNotification parseNotification(@NonNull JsonReader reader) throws IOException {
        // The whole object is consumed even when it turns out invalid, so the reader stays
        // positioned at the next array element.
        reader.beginObject();
        // -1 marks a field that was absent; it fails the range checks below, so a missing Month or
        // Week rejects the entry.
        int month = -1;
        int week = -1;
        int day = -1;
        String title = null;
        String body = null;
        String contentLink = null;
        String videoId = null;
        String videoProvider = null;
        String trackingTopic = null;
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "TrackingTopic" -> trackingTopic = ContentUtils.optString(reader, null);
                case "Month" -> month = reader.nextInt();
                case "Week" -> week = reader.nextInt();
                case "Day" -> day = reader.nextInt();
                case "Title" -> title = ContentUtils.optString(reader, null);
                case "Body" -> body = ContentUtils.optString(reader, null);
                case "ContentLink" -> contentLink = UrlUtils.fixContentUrl(ContentUtils.optString(reader, null));
                case "VideoId" -> videoId = ContentUtils.optString(reader, null);
                case "VideoProvider" -> videoProvider = ContentUtils.optString(reader, null);
                default -> reader.skipValue();
            }
        }
        reader.endObject();

        // Requires month at least 1, week at least 0, a day accepted by WeekByWeekUtils, a
        // non-empty title, body and tracking topic, and either a content link or a video id with a
        // supported provider; e.g. an entry with only a video id and an unsupported provider gives
        // null.
        boolean valid = month >= 1 &&
                week >= 0 &&
                WeekByWeekUtils.isValidDay(day) &&
                ((!TextUtils.isEmpty(contentLink)) ||
                    (!TextUtils.isEmpty(videoId) && ZenneZoConfig.Video.isSupportedProvider(videoProvider))) &&
                !TextUtils.isEmpty(title) && !TextUtils.isEmpty(body) &&
                !TextUtils.isEmpty(trackingTopic);

        return valid ? new ParentingNotification(month, week, day, title, body, contentLink, videoId,
                videoProvider, trackingTopic) : null;
    }

    @NonNull
    public static List<ParentingNotification> read(@NonNull JsonReader reader) throws IOException {
        final List<ParentingNotification> records = new LinkedList<>();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // Other top-level keys are skipped; without a Notifications key the list comes back
            // empty.
            if (name.equals("Notifications")) {
                reader.beginArray();
                while (reader.hasNext()) {
                    ParentingNotification data = ParentingNotificationsReader.parseNotification(reader);
                    if (data == null) {
                        continue;
                    }
                    records.add(data);
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }

        }
        reader.endObject();

        return records;
    }
}
