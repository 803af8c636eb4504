/*
 * Parses the skin tone picker. read finds the "TonePicker" object and calls readPickerField once
 * for each key inside it, filling a single TonePicker. "Tones" becomes the list of tone items and
 * "DefaultToneId" the default id. Any other key is skipped.
 */
package com.zennezo.net.commands;

import android.text.TextUtils;
import android.util.JsonReader;

import androidx.annotation.NonNull;

import com.zennezo.content.ContentUtils;
import com.zennezo.content.model.skintone.SkinTonesItem;
import com.zennezo.content.model.skintone.TonePicker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class PregnancySkinToneReader {

    @NonNull
    public static void readPickerField(TonePicker tonePicker, JsonReader reader) throws IOException {
        List<SkinTonesItem> item = new ArrayList<>();
        String name = reader.nextName();
        switch (name) {
            case "Tones" -> {
                reader.beginArray();
                while (reader.hasNext()) {
                    SkinTonesItem tone = new SkinTonesItem();
                    reader.beginObject();
                    while (reader.hasNext()) {
                        name = reader.nextName();
                        switch (name) {
                            case "Id" -> {
                                String value = ContentUtils.optString(reader, null);
                                // An empty or null Id or Color is ignored and the item keeps its
                                // existing value; ThumbnailUrl is stored as read, null included.
                                if (!TextUtils.isEmpty(value) && value != null) {
                                    tone.setId(value);
                                }
                            }
                            case "Color" -> {
                                String value = ContentUtils.optString(reader, null);
                                if (!TextUtils.isEmpty(value) && value != null) {
                                    tone.setColor(value);
                                }
                            }
                            case "ThumbnailUrl" ->
                                    tone.setThumbnailUrl(ContentUtils.optString(reader, null));
                            default -> reader.skipValue();
                        }
                    }
                    item.add(tone);
                    reader.endObject();
                }
                reader.endArray();
                // Each Tones key replaces the picker's list with a fresh one rather than adding to
                // it.
                tonePicker.setTones(item);
            }
            case "DefaultToneId" -> tonePicker.setDefaultToneId(reader.nextString());
            default -> reader.skipValue();
        }
    }

    @NonNull
    public static TonePicker read(JsonReader reader) throws IOException {
        final TonePicker tonePicker = new TonePicker();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // Without a TonePicker key the newly constructed picker is returned unchanged.
            if (name.equals("TonePicker")) {
                reader.beginObject();
                while (reader.hasNext()) {
                    PregnancySkinToneReader.readPickerField(tonePicker, reader);
                }
                reader.endObject();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();


        return tonePicker;
    }
}
