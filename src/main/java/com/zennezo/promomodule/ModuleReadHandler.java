/*
 * Callers use one handler per entry in a fixed order: beginEntry first, then handleName for each
 * field name of the entry, then isEntryValid, and onModuleRead only for a valid entry. handleName
 * consumes the value of each schedule field it knows. It returns false for every other name, so
 * the caller reads or skips that value itself. The collected values live in the public fields
 * until the next beginEntry. Starting an entry without beginEntry would leave the previous entry's
 * countries or schedules on the new module.
 */
package com.zennezo.promomodule;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.ContentUtils;
import com.zennezo.utils.log.Log;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads the schedule fields that every module entry shares (StartDate, EndDate, Countries,
 * Pregnancy with Trimesters and Weeks, Parenting, TTC) and copies them onto the module built from
 * the entry. An entry is valid when both dates are present and parse with the format.
 */
public class ModuleReadHandler {

    @NonNull
    public final String tag;
    /**
     * readDate is the only user, for every date of every entry. SimpleDateFormat keeps parse
     * state, so this handler is meant for one thread at a time.
     */
    @NonNull
    public final SimpleDateFormat format;

    /**
     * Long.MIN_VALUE means not read or empty. isEntryValid tests for exactly this value.
     */
    public long startDate;
    public long endDate;
    /**
     * Set only when a present date fails to parse, and cleared only by beginEntry. A bad EndDate
     * makes the entry invalid even though StartDate parsed.
     */
    public boolean dateError;
    @Nullable
    public List<String> allowedCountries;
    @Nullable
    public PregnancySchedule pregnancySchedule;
    @Nullable
    public ParentingSchedule parentingSchedule;
    @Nullable
    public TtcSchedule ttcSchedule;

    public ModuleReadHandler(@NonNull String tag, @NonNull SimpleDateFormat format) {
        this.tag = tag;
        this.format = format;
        // Without this call the dates would start at 0, which is a real epoch time and would pass
        // isEntryValid.
        beginEntry();
    }

    /**
     * Forgets the previous entry's fields.
     */
    public void beginEntry() {
        startDate = Long.MIN_VALUE;
        endDate = Long.MIN_VALUE;
        dateError = false;
        allowedCountries = null;
        pregnancySchedule = null;
        parentingSchedule = null;
        ttcSchedule = null;
    }

    public void reset() {
        beginEntry();
    }

    /**
     * Reads the value of a schedule field and returns true; returns false, reading nothing, for any
     * other name.
     */
    public boolean handleName(@NonNull JsonReader reader, @NonNull String name) throws IOException {
        // Each true branch must read exactly one JSON value, because the caller's loop moves on to
        // the next name after it.
        switch (name) {
            case "StartDate":
                startDate = readDate(reader);
                return true;
            case "EndDate":
                endDate = readDate(reader);
                return true;
            case "Countries":
                allowedCountries = readStrings(reader);
                return true;
            case "Pregnancy":
                pregnancySchedule = readPregnancySchedule(reader);
                return true;
            case "Parenting":
                // true, {} or a string give a schedule; false or null give null.
                parentingSchedule = readPresence(reader) ? new ParentingSchedule() : null;
                return true;
            case "TTC":
                ttcSchedule = readPresence(reader) ? new TtcSchedule() : null;
                return true;
            default:
                return false;
        }
    }

    public boolean isEntryValid() {
        // For example, StartDate "" gives MIN_VALUE and the entry is invalid; two dates that both
        // parse give a valid entry.
        return !dateError && startDate != Long.MIN_VALUE && endDate != Long.MIN_VALUE;
    }

    public boolean isValid() {
        return isEntryValid();
    }

    public void onModuleRead(@NonNull ScheduledModule module) {
        // Nulls are copied too, so a module gets null schedules for fields the entry left out.
        module.setStartDate(startDate)
                .setEndDate(endDate)
                .setAllowedCountries(allowedCountries)
                .setPregnancySchedule(pregnancySchedule)
                .setParentingSchedule(parentingSchedule)
                .setTtcSchedule(ttcSchedule);
    }

    public void applyTo(@NonNull ScheduledModule module) {
        onModuleRead(module);
    }

    public long readDate(@NonNull JsonReader reader) throws IOException {
        // Both a JSON null and an empty string return the sentinel without setting dateError. A
        // missing date makes the entry invalid, but it is not logged.
        String value = ContentUtils.optString(reader, null);
        if (TextUtils.isEmpty(value)) {
            return Long.MIN_VALUE;
        }
        try {
            // SimpleDateFormat.parse can succeed on a leading part of the text, so trailing
            // characters do not set dateError.
            return format.parse(value).getTime();
        } catch (ParseException e) {
            dateError = true;
            Log.crashlytics(tag, "Unable to parse date " + value, e);
            return Long.MIN_VALUE;
        }
    }

    /**
     * A JSON null gives null; an array gives its strings in order.
     */
    @Nullable
    public static List<String> readStrings(@NonNull JsonReader reader) throws IOException {
        // Checked before beginArray, which would throw on a null token.
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }
        List<String> values = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            values.add(reader.nextString());
        }
        reader.endArray();
        return values;
    }

    /**
     * A JSON null gives null; an array gives its numbers sorted ascending, as the matcher's binary
     * search needs.
     */
    @Nullable
    public static List<Integer> readSortedInts(@NonNull JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }
        List<Integer> values = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            values.add(reader.nextInt());
        }
        reader.endArray();
        // Duplicates are kept; for example [3, 1, 3] becomes [1, 3, 3].
        Collections.sort(values);
        return values;
    }

    @Nullable
    public static PregnancySchedule readPregnancySchedule(@NonNull JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }
        // An empty object still gives a schedule, with neither list set.
        PregnancySchedule schedule = new PregnancySchedule();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if ("Trimesters".equals(name)) {
                schedule.setPregnancyTrimesters(readSortedInts(reader));
            } else if ("Weeks".equals(name)) {
                schedule.setPregnancyWeeks(readSortedInts(reader));
            } else {
                // Unknown keys are skipped so the reader stays on the next name.
                reader.skipValue();
            }
        }
        reader.endObject();
        return schedule;
    }

    /**
     * Skips the value; true unless it was a JSON null or false.
     */
    public static boolean readPresence(@NonNull JsonReader reader) throws IOException {
        JsonToken token = reader.peek();
        if (token == JsonToken.BOOLEAN) {
            return reader.nextBoolean();
        }
        reader.skipValue();
        // A non-boolean value is consumed, whatever its type, before null is tested.
        return token != JsonToken.NULL;
    }
}
