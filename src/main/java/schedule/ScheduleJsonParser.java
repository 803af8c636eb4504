/*
 * Collects schedule fields from one JSON object. The caller passes each field name to parseField,
 * and the value is stored on this parser. applyTo then copies everything into a ScheduledModule,
 * and reset clears the state before the next object. Because state is kept in fields, one instance
 * handles one object at a time, in the order parseField, applyTo, reset.
 */
package schedule;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import app.community.FieldParser;
import app.sync2.ProviderUtils;

import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.PregnancyWeek;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;

public final class ScheduleJsonParser implements FieldParser {
    public final String formatKey;
    public final SimpleDateFormat dateFormat;
    /**
     * Long.MIN_VALUE marks a date that was absent, empty or not yet read, matching the unset
     * convention in ScheduledModule.
     */
    public long startDate = Long.MIN_VALUE;
    public long endDate = Long.MIN_VALUE;
    public ArrayList countries = null;
    public PregnancyData pregnancy = null;
    public ParentingData parenting = null;
    public TtcData ttc = null;
    public HealingRule healing = null;

    public ScheduleJsonParser(String formatKey, SimpleDateFormat dateFormat) {
        this.formatKey = formatKey;
        this.dateFormat = dateFormat;
    }

    /**
     * Returns null for a JSON null, which matchers read as unrestricted. An array yields its
     * non-empty strings in order: ["US", ""] gives [US], and [] gives an empty list, which is also
     * unrestricted.
     */
    public static ArrayList readCountries(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        } else {
            ArrayList countryCodes = new ArrayList();
            reader.beginArray();

            while (reader.hasNext()) {
                String countryCode = ProviderUtils.readString(reader, null);
                if (!TextUtils.isEmpty(countryCode)) {
                    countryCodes.add(countryCode);
                }
            }

            reader.endArray();
            return countryCodes;
        }
    }

    /**
     * An empty or missing string leaves the Long.MIN_VALUE sentinel; otherwise the result comes
     * from CommonUtils.parseIsoDate with the configured key and format.
     */
    public static long readDate(JsonReader reader, String formatKey, SimpleDateFormat dateFormat) throws IOException {
        String dateStr = ProviderUtils.readString(reader, null);
        long date = Long.MIN_VALUE;
        if (!TextUtils.isEmpty(dateStr)) {
            date = CommonUtils.parseIsoDate(formatKey, dateFormat, dateStr);
        }
        return date;
    }

    /**
     * The object's contents are skipped, so a non-null value only records presence through a new
     * HealingRule(0); a non-null value that is not an object makes beginObject throw.
     */
    public static HealingRule readHealing(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        } else {
            // Skipping every value keeps the reader positioned correctly for endObject, whatever
            // the object holds.
            reader.beginObject();

            while (reader.hasNext()) {
                reader.skipValue();
            }

            reader.endObject();
            return new HealingRule(0);
        }
    }

    /**
     * Like readHealing: contents are discarded, and any non-null object yields a new ParentingData
     * marker.
     */
    public static ParentingData readParenting(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        } else {
            reader.beginObject();

            while (reader.hasNext()) {
                reader.skipValue();
            }

            reader.endObject();
            return new ParentingData();
        }
    }

    /**
     * Reads Trimesters and Weeks, filters and sorts them, and hands any other name to the given
     * parser, skipping it if that parser declines. A key that is absent or null leaves its list
     * null, while an empty array gives an empty list.
     */
    public static PregnancyData readPregnancy(JsonReader reader, FieldParser parser) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        } else {
            ArrayList trimesters = null;
            ArrayList weeks = null;
            reader.beginObject();

            while (reader.hasNext()) {
                String label = reader.nextName();
                switch (label) {

                    case "Trimesters": {
                        if (reader.peek() == JsonToken.NULL) {
                            reader.skipValue();
                        } else {
                            trimesters = new ArrayList();
                            reader.beginArray();

                            while (reader.hasNext()) {
                                int tr = ProviderUtils.readInt(reader, -1);
                                // Only 1 to 3 are kept, so [3, 0, 1, 5] becomes [1, 3] after
                                // sorting; duplicates are kept.
                                if (tr >= 1 && tr <= 3) {
                                    trimesters.add(tr);
                                }
                            }

                            reader.endArray();
                        }
                        break;
                    }
                    case "Weeks": {
                        if (reader.peek() == JsonToken.NULL) {
                            reader.skipValue();
                        } else {
                            weeks = new ArrayList();
                            reader.beginArray();

                            while (reader.hasNext()) {
                                int week = ProviderUtils.readInt(reader, -1);
                                // Weeks outside PregnancyWeek.isValidWeek are dropped before
                                // sorting.
                                if (PregnancyWeek.isValidWeek(week)) {
                                    weeks.add(week);
                                }
                            }

                            reader.endArray();
                        }
                        break;
                    }
                    default: {
                        // A false result means the value was not consumed, so it must be skipped
                        // here to keep the reader aligned.
                        if (!parser.parseField(reader, label)) {
                            reader.skipValue();
                        }
                    }
                }
            }

            reader.endObject();

            // Sorting is required because TrimesterWeekMatcher looks values up with
            // Collections.binarySearch.
            if (trimesters != null) {
                Collections.sort(trimesters);
            }

            if (weeks != null) {
                Collections.sort(weeks);
            }

            PregnancyData data = new PregnancyData();
            data.trimesters = trimesters;
            data.weeks = weeks;
            return data;
        }
    }

    /**
     * Like readParenting: contents are discarded, and any non-null object yields a new TtcData
     * marker.
     */
    public static TtcData readTtc(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        } else {
            reader.beginObject();

            while (reader.hasNext()) {
                reader.skipValue();
            }

            reader.endObject();
            return new TtcData();
        }
    }

    /**
     * Re-sorts the pregnancy lists, because they are public and may have changed since parsing;
     * sorting already sorted data leaves it unchanged.
     */
    public final void applyTo(ScheduledModule module) {
        if (this.pregnancy != null) {
            ArrayList weeks = this.pregnancy.weeks;
            if (weeks != null) {
                Collections.sort(weeks);
            }

            ArrayList trimesters = this.pregnancy.trimesters;
            if (trimesters != null) {
                Collections.sort(trimesters);
            }
        }

        // The module gets the same object references, not copies; reset only nulls the parser's
        // fields, so the module keeps them.
        module.countries = countries;
        module.pregnancy = this.pregnancy;
        module.parenting = parenting;
        module.ttc = ttc;
        module.healing = healing;
        module.startDate = startDate;
        module.endDate = endDate;
    }

    /**
     * True only when both bounds were parsed, whereas DateRangeMatcher accepts an open end date.
     */
    public final boolean hasDates() {
        return this.startDate != Long.MIN_VALUE && this.endDate != Long.MIN_VALUE;
    }

    public final void reset() {
        this.startDate = Long.MIN_VALUE;
        this.endDate = Long.MIN_VALUE;
        this.countries = null;
        this.pregnancy = null;
        this.parenting = null;
        this.ttc = null;
        this.healing = null;
    }

    /**
     * Returns true when the name was recognised and its value consumed. A repeated key overwrites
     * the earlier value.
     */
    @Override
    public final boolean parseField(JsonReader reader, String label) throws IOException {
        boolean result = true;
        String formatKey = this.formatKey;
        SimpleDateFormat dateFormat = this.dateFormat;
        switch (label) {
            case "AllowedCountryCodes":
                this.countries = readCountries(reader);
                break;
            case "Pregnancy":
                this.pregnancy = readPregnancy(reader, FieldParser.DEFAULT_PARSER);
                break;
            case "Parenting":
                this.parenting = readParenting(reader);
                break;
            case "Healing":
                this.healing = readHealing(reader);
                break;
            case "EndDate":
                this.endDate = readDate(reader, formatKey, dateFormat);
                break;
            case "StartDate":
                this.startDate = readDate(reader, formatKey, dateFormat);
                break;
            case "TTC":
                this.ttc = readTtc(reader);
                break;
            // An unknown name leaves its value unread, and a false result tells the caller to skip
            // it.
            default:
                result = false;
        }
        return result;
    }
}
