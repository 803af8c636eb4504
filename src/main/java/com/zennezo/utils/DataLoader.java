package com.zennezo.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import app.build.ResultLoader;
import app.log.CrashLog;
import app.sync2.ProviderUtils;
import com.zennezo.abtest.RemoteConfigReader;
import schedule.ScheduleJsonParser;
import schedule.StringScheduleModule;

/**
 * Loads a schedule of modules from the remote configuration. The result is a plain List (never
 * null, empty when the configuration is empty or unreadable), which the home feeds match against the
 * user's stage and the date (ScheduleMatcher) to pick the module to show.
 *
 * Kind 1: the feeds' promo modules, from the promo module schedule
 * ({"PromoModules": [{"WidgetId": ..., "StartDate": ..., "EndDate": ..., ...}]}); each entry with a
 * widget id becomes a StringScheduleModule labelled with it, carrying the entry's schedule fields.
 */
public final class DataLoader extends ResultLoader {
    public static final String TAG = "DataLoader";

    public final int kind;

    public DataLoader(Context context, int kind) {
        super(context);
        this.kind = kind;
    }

    @Override
    public Object loadInBackground() {
        switch (kind) {
            case 1: {
                String json = RemoteConfigReader.getProvider(getContext()).getWebContentConfig();
                if (TextUtils.isEmpty(json)) {
                    return new ArrayList<StringScheduleModule>();
                }
                // Dates are given to the minute with a numeric zone offset such as +0000.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ", Locale.US);
                try (JsonReader reader = new JsonReader(new StringReader(json))) {
                    // A small deviation from strict JSON in the configuration does not lose the
                    // whole schedule.
                    reader.setLenient(true);
                    return readPromoModules(reader, format);
                } catch (IOException | RuntimeException e) {
                    CrashLog.logException(TAG, e);
                    return new ArrayList<StringScheduleModule>();
                }
            }
            default:
                throw new IllegalArgumentException("Unsupported schedule kind=" + kind);
        }
    }

    /**
     * Reads the PromoModules array of the top-level object, skipping every other key. Entries keep
     * their order; one without a non-empty WidgetId is read to its end and dropped.
     */
    public static ArrayList<StringScheduleModule> readPromoModules(JsonReader reader, SimpleDateFormat format)
            throws IOException {
        ArrayList<StringScheduleModule> modules = new ArrayList<>();
        reader.beginObject();
        while (reader.hasNext()) {
            if (!"PromoModules".equals(reader.nextName()) || reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            ScheduleJsonParser parser = new ScheduleJsonParser(TAG, format);
            reader.beginArray();
            while (reader.hasNext()) {
                // One parser serves every entry, so it is reset before each entry's fields.
                parser.reset();
                String widgetId = null;
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if ("WidgetId".equals(name)) {
                        widgetId = ProviderUtils.readString(reader, null);
                    } else if (!parser.parseField(reader, name)) {
                        reader.skipValue();
                    }
                }
                reader.endObject();
                if (!TextUtils.isEmpty(widgetId)) {
                    StringScheduleModule module = new StringScheduleModule(widgetId);
                    parser.applyTo(module);
                    modules.add(module);
                }
            }
            reader.endArray();
        }
        reader.endObject();
        return modules;
    }
}
