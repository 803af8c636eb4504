/*
 * Turns the registration content JSON into a RegistrationContent whose additional-info part always
 * exists, streaming through the text with JsonReader and keeping only AdditionalInfo.Description.
 * A parse error is logged and anything read before it stays, so a description read before a later
 * syntax error is still returned.
 */
package com.zennezo.abtest;

import android.text.TextUtils;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.utils.CommonUtils;

import java.io.StringReader;

import app.log.CrashLog;
import app.sync2.ProviderUtils;

/**
 * Reads the registration screens' texts (AbTestFlags.getRegistrationContentJson), e.g.
 * {"AdditionalInfo": {"Description": "..."}}. Missing or malformed content gives an additional-info
 * part with no description, which the additional info screen hides.
 */
public final class RegistrationContentParser {

    private RegistrationContentParser() {
    }

    @NonNull
    public static RegistrationContent parse(@Nullable String json) {
        RegistrationContent.AdditionalInfoContent additionalInfo = new RegistrationContent.AdditionalInfoContent();
        // Null or empty input never opens a reader and returns the empty additional-info part.
        if (!TextUtils.isEmpty(json)) {
            JsonReader reader = new JsonReader(new StringReader(json));
            try {
                reader.beginObject();
                while (reader.hasNext()) {
                    // Any other top-level key has its whole value skipped, so unknown sections
                    // need no handling of their own.
                    if ("AdditionalInfo".equals(reader.nextName())) {
                        reader.beginObject();
                        while (reader.hasNext()) {
                            if ("Description".equals(reader.nextName())) {
                                additionalInfo.setDescription(ProviderUtils.readString(reader, null));
                            } else {
                                reader.skipValue();
                            }
                        }
                        reader.endObject();
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
            } catch (Exception e) {
                CrashLog.logErrorWithCause("RegistrationContentParser", "Unable to parse content", e);
            } finally {
                // Runs after both success and failure, closing the reader over the string.
                CommonUtils.closeQuietly(reader);
            }
        }
        // This is built after the try, so a parse failure still returns content instead of
        // throwing.
        return new RegistrationContent().setAdditionalInfoContent(additionalInfo);
    }
}
