/*
 * Pulls the install conditions out of the remote app rating config JSON by walking its top-level
 * object. The "Conditions" value goes to AbTestParser.readFilteredList, and every other key is
 * skipped. An empty config or a missing key gives null. A parse error is logged, and whatever was
 * read before it is returned.
 */
package com.zennezo.utils.prompts;

import android.content.Context;
import android.text.TextUtils;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.abtest.AbTestParser;
import com.zennezo.abtest.Condition;
import com.zennezo.abtest.RemoteConfigReader;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.log.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

/**
 * The app rating config's install conditions ("Conditions"), read with the same AbTestParser
 * members app.tasks.IntelligentReviewPrompt uses. Null when the config or the list is missing.
 */
public final class AppRatingConditionsReader {

    private AppRatingConditionsReader() {
    }

    @Nullable
    public static List<Condition> readInstallConditions(@NonNull Context context) {
        String configJson = RemoteConfigReader.getProvider(context).getAppRatingConfig();
        // Covers both null and "", so no reader is built for them.
        if (TextUtils.isEmpty(configJson)) {
            return null;
        }
        List<Condition> conditions = null;
        JsonReader reader = new JsonReader(new StringReader(configJson));
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                if ("Conditions".equals(reader.nextName())) {
                    // If the key appears twice, the later list replaces the earlier one.
                    conditions = AbTestParser.readFilteredList(reader, AbTestParser.CONSTANT_ONE);
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IllegalStateException | IOException e) {
            Log.e(IntelligentReviewPrompt.logTag, "Unable to parse app rating config", e);
        } finally {
            // In finally, so the reader is closed after both success and a parse failure.
            CommonUtils.closeQuietly(reader);
        }
        return conditions;
    }
}
