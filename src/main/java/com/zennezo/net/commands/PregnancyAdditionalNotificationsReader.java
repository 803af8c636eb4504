/*
 * Parses additional pregnancy notifications. read takes the "Notifications" array from the
 * top-level object and passes each element to parseNotification. parseNotification consumes the
 * element and returns a notification only when its fields pass validation. Invalid elements are
 * skipped, so the result keeps the valid ones in response order.
 */
package com.zennezo.net.commands;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.ZenneZoConfig;
import com.zennezo.content.ContentUtils;
import com.zennezo.content.model.PregnancyAdditionalNotification;
import com.zennezo.utils.PregnancyController;
import com.zennezo.utils.UrlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class PregnancyAdditionalNotificationsReader {

    @SuppressLint("Range")
    @Nullable
    public static PregnancyAdditionalNotification parseNotification(@NonNull JsonReader reader) throws IOException {
        // The object is always read to its end, valid or not, so the array loop in read can
        // continue with the next element.
        reader.beginObject();
        // -1 marks an absent Week or Day; an absent Day fails the range check below.
        int week = -1;
        int day = -1;
        String title = null;
        String body = null;
        String contentLink = null;
        String videoId = null;
        String videoProvider = null;
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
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

        // Week must pass PregnancyController, day must be 2 through 7 inclusive (so day 1 or 8 is
        // rejected), title and body must be non-empty, and there must be a content link or a video
        // id with a supported provider.
        boolean valid = PregnancyController.isValidPregnancyWeek(week) && (day >= 2) && (day <= 7) &&
                ((!TextUtils.isEmpty(contentLink)) || (!TextUtils.isEmpty(videoId) && ZenneZoConfig.Video.isSupportedProvider(videoProvider))) &&
                !TextUtils.isEmpty(title) && !TextUtils.isEmpty(body);

        return valid ? new PregnancyAdditionalNotification(week, day, title, body, contentLink,
                videoId, videoProvider) : null;
    }

    @NonNull
    public static List<PregnancyAdditionalNotification> read(@NonNull JsonReader reader) throws IOException {
        final List<PregnancyAdditionalNotification> records = new ArrayList<>();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // Other top-level keys are skipped; if the key is absent an empty list is returned.
            if (name.equals("Notifications")) {
                reader.beginArray();
                while (reader.hasNext()) {
                    PregnancyAdditionalNotification data = PregnancyAdditionalNotificationsReader.parseNotification(reader);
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
