/*
 * Parses weekly pregnancy notifications. read takes the "Notifications" array of the top-level
 * object and keeps each element that parseNotification accepts, in response order.
 * parseNotification consumes the whole element and returns null unless the week is valid and both
 * title and body are present.
 */
package com.zennezo.net.commands;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.ContentUtils;
import com.zennezo.content.model.PregnancyWeekNotification;
import com.zennezo.utils.PregnancyController;
import com.zennezo.utils.UrlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class PregnancyWeekNotificationsReader {

    @SuppressLint("Range")
    @Nullable
    public static PregnancyWeekNotification parseNotification(@NonNull JsonReader reader) throws IOException {
        reader.beginObject();
        // -1 marks a missing Week before validation.
        int week = -1;
        String title = null;
        String body = null;
        String imageUrl = null;
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "Week" -> week = reader.nextInt();
                case "Title" -> title = ContentUtils.optString(reader, null);
                case "Body" -> body = ContentUtils.optString(reader, null);
                case "ImageUrl" -> imageUrl = UrlUtils.fixImageUrl(ContentUtils.optString(reader, null));
                default -> reader.skipValue();
            }
        }
        reader.endObject();

        // ImageUrl is optional: an entry with a valid week, title and body but no image is still
        // kept.
        boolean valid = PregnancyController.isValidPregnancyWeek(week) && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(body);

        return valid ? new PregnancyWeekNotification(week, title, body, imageUrl) : null;
    }

    @NonNull
    public static List<PregnancyWeekNotification> read(@NonNull JsonReader reader) throws IOException {
        // Only the initial capacity; the list grows if more entries arrive.
        final List<PregnancyWeekNotification> records = new ArrayList<>(42);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("Notifications")) {
                reader.beginArray();
                while (reader.hasNext()) {
                    PregnancyWeekNotification data = parseNotification(reader);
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
