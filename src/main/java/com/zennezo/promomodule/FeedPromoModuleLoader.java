/*
 * Loads feed promo modules on a background thread from a JSON string in remote config and parses
 * them with FeedPromoReader. An empty config, or JSON that fails to parse, yields an empty list.
 * Parse failures are sent to the crash log instead of being thrown, so callers always get a list.
 */
package com.zennezo.promomodule;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.abtest.RemoteConfigReader;
import com.zennezo.commons.utils.AsyncLoader;
import com.zennezo.utils.IOUtils;
import com.zennezo.utils.log.Log;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class FeedPromoModuleLoader extends AsyncLoader<List<FeedPromoModule>> {
    private static final String TAG = "FeedPromoModuleLoader";

    @Nullable
    public final Account account;

    public FeedPromoModuleLoader(@NonNull Context context, @Nullable Account account) {
        super(context);
        this.account = account;
    }

    @Override
    public List<FeedPromoModule> loadInBackground() {
        String promoJson = RemoteConfigReader.getProvider(getContext()).getWebContentConfig();
        if (!TextUtils.isEmpty(promoJson)) {
            // Timestamps are parsed with minute precision and a numeric zone offset such as +0100.
            // A new format is made for each load because SimpleDateFormat is not thread-safe.
            SimpleDateFormat format =
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ",
                            Locale.US);
            JsonReader reader = null;
            try {
                StringReader stringReader = new StringReader(promoJson);
                reader = new JsonReader(stringReader);
                // Lenient mode lets the reader accept some malformed JSON that strict mode would
                // reject.
                reader.setLenient(true);
                return FeedPromoReader.readPromoModules(reader, format);
            } catch (IOException | IllegalStateException | JSONException e) {
                Log.crashlytics(TAG, "Unable to read Promo Modules", e);
            } finally {
                // Runs after both the return and the catch, so the reader is closed after every
                // parse attempt.
                IOUtils.closeQuietly(reader);
            }
        }
        return Collections.emptyList();
    }
}
