/*
 * Parses the promo JSON object into FeedPromoModule entries, reading only the PromoModules array
 * and skipping other top-level keys. Inside each array element, the WidgetId key is read here and
 * every other key is offered to a ModuleReadHandler. An element becomes a module only if its
 * widget id is non-empty and the handler reports it valid; the handler then fills in the new
 * module before it is added.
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

public final class FeedPromoReader {

    @NonNull
    public static List<FeedPromoModule> readPromoModules(@NonNull JsonReader reader,
                                                         @NonNull SimpleDateFormat format)
            throws JSONException, IOException {
        List<FeedPromoModule> modules = new ArrayList<>();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "PromoModules":
                    // One handler, tagged with this reader's name and the caller's date format,
                    // serves every element of the array.
                    readEntries(reader, new ModuleReadHandler("FeedPromoReader", format), modules);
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
                                   @NonNull List<FeedPromoModule> entries) throws IOException {
        // A JSON null in place of the array adds nothing, and consuming it keeps the reader in
        // step for the next key of the outer object.
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return;
        }
        reader.beginArray();
        while (reader.hasNext()) {
            // beginEntry is called before any key of the element is offered, so the handler knows
            // which entry the keys belong to.
            handler.beginEntry();
            reader.beginObject();
            String widgetId = null;
            while (reader.hasNext()) {
                String name = reader.nextName();
                switch (name) {
                    case "WidgetId":
                        // WidgetId may appear anywhere in the element, because the module is only
                        // built after endObject.
                        widgetId = ContentUtils.optString(reader, null);
                        break;
                    default:
                        // Keys the handler does not consume must be skipped, or the reader would
                        // be left on an unread value and the next nextName would throw.
                        if (!handler.handleName(reader, name)) {
                            reader.skipValue();
                        }
                        break;
                }
            }
            reader.endObject();
            // An element with a missing or blank WidgetId is read and dropped, so the list can
            // hold fewer modules than the array has elements.
            if (!TextUtils.isEmpty(widgetId) && handler.isEntryValid()) {
                FeedPromoModule module = new FeedPromoModule(widgetId);
                handler.onModuleRead(module);
                entries.add(module);
            }
        }
        reader.endArray();
    }
}
