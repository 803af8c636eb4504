/*
 * Parses recommended-product shopping link modules from a JSON stream. read walks the top-level
 * object and, for each matching key, hands the array to readModules with a fresh
 * ModuleReadHandler. readModules reads each element's two promo fields itself and offers every
 * other field to the handler. It keeps only elements that have both strings and a handler
 * reporting valid.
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

public final class RecommendedProductsShoppingLinksScheduleReader {
    public static void readModules(
        @NonNull JsonReader reader,
        @NonNull ModuleReadHandler handler,
        @NonNull List<RecommendedProductsShoppingLinksModule> destination
    ) throws IOException {
        // A JSON null in place of the array is consumed and leaves destination unchanged.
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return;
        }

        reader.beginArray();
        while (reader.hasNext()) {
            // One handler serves every element of the array, so it is reset before each element to
            // drop state from the previous one.
            handler.reset();
            reader.beginObject();
            String secondaryPromoText = null, secondaryPromoUrl = null;
            while (reader.hasNext()) {
                String name = reader.nextName();
                if ("SecondaryPromoText".equals(name)) {
                    secondaryPromoText = ContentUtils.optString(reader, null);
                } else if ("SecondaryPromoUrl".equals(name)) {
                    secondaryPromoUrl = ContentUtils.optString(reader, null);
                } else if (!handler.handleName(reader, name)) {
                    reader.skipValue();
                }
            }
            reader.endObject();

            // An element missing either string, or with either one empty, is dropped whatever the
            // handler says; the object has already been read through endObject, so continue leaves
            // the reader at the next element.
            if (TextUtils.isEmpty(secondaryPromoText)
                || TextUtils.isEmpty(secondaryPromoUrl)) {
                continue;
            }

            if (handler.isValid()) {
                RecommendedProductsShoppingLinksModule module = new RecommendedProductsShoppingLinksModule(
                    secondaryPromoText,
                    secondaryPromoUrl
                );
                // The handler sees the module before it is added to destination.
                handler.applyTo(module);
                destination.add(module);
            }
        }
        reader.endArray();
    }

    @NonNull
    public static List<RecommendedProductsShoppingLinksModule> read(
        @NonNull JsonReader reader,
        @NonNull SimpleDateFormat dateFormat
    ) throws JSONException, IOException {
        // Stays empty if the key is absent; if the key repeats, each array's modules are appended
        // to this same list.
        List<RecommendedProductsShoppingLinksModule> result = new ArrayList<>();

        reader.beginObject();
        while (reader.hasNext()) {
            if ("RecommendedProductsShoppingLinks".equals(reader.nextName())) {
                readModules(
                    reader,
                    new ModuleReadHandler("RecommendedProductsShoppingLinks", dateFormat),
                    result
                );
            } else {
                reader.skipValue();
            }
        }

        reader.endObject();

        return result;
    }
}
