/*
 * Parses the RecommendedProducts array of a JSON object into RecommendedProductsModule entries and
 * skips all other top-level keys. It works like FeedPromoReader but keys each entry on its Url
 * field instead of a widget id. Other keys go to a ModuleReadHandler, and an entry is kept only
 * when the Url is non-empty and the handler finds it valid. The handler then fills in the module
 * before it is added.
 */
package com.zennezo.promomodule;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;

import com.zennezo.content.ContentUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public final class RecommendedProductsReader {

    @NonNull
    public static List<RecommendedProductsModule> read(@NonNull JsonReader reader,
                                                       @NonNull SimpleDateFormat format)
            throws JSONException, IOException {
        List<RecommendedProductsModule> modules = new ArrayList<>();
        // The input must start with an object; any other first token makes beginObject throw
        // IllegalStateException.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "RecommendedProducts":
                    // The handler is tagged with this reader's name and the caller's date format,
                    // and one instance serves every element of the array.
                    readEntries(reader, new ModuleReadHandler("RecommendedProductsReader",
                            format), modules);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return modules;
    }

    public static void readEntries(@NonNull JsonReader reader,
                                   @NonNull ModuleReadHandler handler,
                                   @NonNull List<RecommendedProductsModule> entries) throws IOException {
        // A JSON null in place of the array yields no modules, and consuming it lets the outer
        // loop move on to the next key.
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return;
        }

        reader.beginArray();
        while (reader.hasNext()) {
            // beginEntry runs before any key of the element is offered to the handler.
            handler.beginEntry();
            String widgetLink = null;
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                switch (name) {
                    case "Url":
                        // A missing or null Url leaves widgetLink null, so the entry is later
                        // dropped.
                        widgetLink = ContentUtils.optString(reader, null);
                        break;
                    default:
                        // Unconsumed keys must be skipped to keep the reader positioned on the
                        // next name.
                        if (!handler.handleName(reader, name)) {
                            reader.skipValue();
                        }
                        break;
                }
            }
            reader.endObject();
            // For example, an element with Url set to an empty string is read in full but added to
            // no list.
            if (!TextUtils.isEmpty(widgetLink) && handler.isEntryValid()) {
                RecommendedProductsModule module = new RecommendedProductsModule(widgetLink);
                handler.onModuleRead(module);
                entries.add(module);
            }
        }
        reader.endArray();
    }
}
