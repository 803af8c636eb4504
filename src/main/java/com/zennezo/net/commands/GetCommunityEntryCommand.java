/*
 * Base for commands that fetch one community entry. onProcessHttpResponse opens a reader on the
 * body, calls parseEntry, and passes the result to onEntry, which subclasses implement to fill the
 * extras. By default parseEntry treats the whole body as the entry. Subclasses may override it to
 * unwrap an envelope and call readEntry on the inner value. readEntry handles a JSON null itself
 * and calls onReadEntry only for a real value.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.os.Bundle;
import android.os.Parcel;
import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.net.Status;
import com.zennezo.utils.IOUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;

/**
 * A base command that fetches a community entry.
 *
 * @param <T> type of entry
 */
public abstract class GetCommunityEntryCommand<T> extends CommunityJSONServiceCommand {

    /**
     * Created on first use and then reused for every parse by this command.
     */
    public SimpleDateFormat dateFormat;

    public GetCommunityEntryCommand(@Nullable Account account) {
        super(account);
    }

    public GetCommunityEntryCommand(Parcel parcel) {
        super(parcel);
    }

    @NonNull
    public SimpleDateFormat getDateFormatter() {
        if (dateFormat == null) {
            // Locale.US keeps parsing the same whatever the device locale is.
            dateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ssZ",
                    Locale.US);
        }
        return dateFormat;
    }

    @Override
    public void onProcessHttpResponse(int resultCode, @NonNull Response response, @NonNull ResponseBody body, @NonNull Bundle extras) throws JSONException, IOException {
        SimpleDateFormat dateFormatter = getDateFormatter();
        JsonReader jsonReader = null;
        try {
            jsonReader = JSONServiceCommand.getJsonReader(body);
            T entry = parseEntry(jsonReader, dateFormatter);
            onEntry(entry, resultCode, extras);
        } catch (IllegalStateException | AssertionError e) {
            logException("Unable to parse community response", e);
            Status.ERROR.setStatus(extras, 500);
        } finally {
            IOUtils.closeQuietly(jsonReader);
        }
    }

    @Nullable
    public T parseEntry(@NonNull JsonReader jsonReader, @NonNull SimpleDateFormat dateFormatter) throws IOException, JSONException {
        return readEntry(jsonReader, dateFormatter);
    }

    @Nullable
    public abstract T onReadEntry(@NonNull JsonReader jsonReader, @NonNull SimpleDateFormat dateFormatter) throws JSONException, IOException;

    public abstract void onEntry(@Nullable T entry, int resultCode, @NonNull Bundle extras);

    @Nullable
    public final T readEntry(@NonNull JsonReader jsonReader, @NonNull SimpleDateFormat dateFormatter) throws IOException, JSONException {
        T entry;
        if (jsonReader.peek() != JsonToken.NULL) {
            entry = onReadEntry(jsonReader, dateFormatter);
        } else {
            jsonReader.skipValue();
            entry = null;
        }
        return entry;
    }
}
