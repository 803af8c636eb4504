/*
 * Reads and writes the JSON form of note-style entries, and the variant chosen at construction
 * decides the shape: variant 0 works on DurationActivity and knows title, user_note and duration,
 * while any other variant works on ActivityEntry and knows only title and user_note. The inherited
 * fromJson calls createTarget, then readField for each key, then isComplete. writeTo goes the
 * other way, and putMetric writes one metric value into a JSON object. JSON errors leave as the
 * original JSONException through rethrow.
 */
package app.feeding.json;

import android.util.JsonReader;

import app.activity.ActivityEntry;
import app.activity.Activity2;
import app.activity.DurationActivity;
import app.sync2.ProviderUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

final public class DurationNoteEntryAdapter extends EntryJsonAdapter {

    /**
     * Only 0 is tested, and every method switches on it the same way, so a target passed in must
     * be of the class createTarget makes for this variant or the cast throws ClassCastException.
     */
    public final int variant;
    /**
     * Handed unchanged to the entry constructor in createTarget; FeedingConstants passes the same
     * number it registers the adapter under.
     */
    public final int unit;

    public DurationNoteEntryAdapter(int unit, int variant) {
        this.variant = variant;
        this.unit = unit;
    }

    @Override
    public final boolean readField(JsonReader reader, String name, Activity2 target) throws IOException {
        // Stays true when the key was consumed; false tells fromJson the value is still unread and
        // must be skipped.
        boolean result = true;
        switch (variant) {
            case 0: {
                DurationActivity entry = (DurationActivity) target;
                switch (name) {
                    case "title":
                        entry.title = ProviderUtils.readString(reader, null);
                        break;
                    case "user_note":
                        entry.notes = ProviderUtils.readString(reader, null);
                        break;
                    case "duration":
                        entry.duration = ProviderUtils.readLong(reader, 0L);
                        break;
                    default:
                        result = false;
                }
                break;
            }
            // Here duration is not a known key, so it returns false and its value is skipped.
            default: {
                ActivityEntry entry = (ActivityEntry) target;
                switch (name) {
                    case "title":
                        entry.title = ProviderUtils.readString(reader, null);
                        break;
                    case "user_note":
                        entry.notes = ProviderUtils.readString(reader, null);
                        break;
                    default:
                        result = false;
                }
            }
        }
        return result;
    }

    @Override
    public final boolean isComplete(Activity2 o) {
        // Nothing is checked, so every parsed entry is kept; the casts only make a target of
        // another class fail.
        boolean result = true;
        switch (variant) {
            case 0: {
                DurationActivity entry = (DurationActivity) o;
                break;
            }
            default: {
                ActivityEntry entry = (ActivityEntry) o;
                break;
            }
        }
        return result;
    }

    @Override
    public final Activity2 createTarget() {
        switch (variant) {
            case 0:
                return new DurationActivity(unit);
            default:
                return new ActivityEntry(unit);
        }
    }

    @Override
    public final void writeTo(JSONObject json, Activity2 o) {
        try {
            switch (variant) {
                case 0: {
                    DurationActivity entry = (DurationActivity) o;
                    ProviderUtils.putStringIfNotEmpty(json, "title", entry.title);
                    // Written even when null; org.json removes the key for a null value instead of
                    // storing JSON null.
                    json.put("user_note", entry.notes);
                    // Long.MIN_VALUE is treated as unset and written as 0, so duration is always
                    // present: MIN_VALUE gives 0, 90000 stays 90000.
                    if (entry.duration != Long.MIN_VALUE) {
                        json.put("duration", entry.duration);
                    } else {
                        json.put("duration", 0L);
                    }
                    break;
                }
                default: {
                    ActivityEntry entry = (ActivityEntry) o;
                    ProviderUtils.putStringIfNotEmpty(json, "title", entry.title);
                    json.put("user_note", entry.notes);
                    break;
                }
            }
        } catch (JSONException err) {
            throw rethrow(err);
        }
    }

    @Override
    public final void putMetric(int metric, String value, JSONObject target) {
        try {
            switch (variant) {
                case 0: {
                    // Duration codes parse the text with Long.parseLong, so "1500" becomes 1500L
                    // and non-numeric or empty text throws NumberFormatException; title codes skip
                    // empty text; any other code throws.
                    switch (metric) {
                        case 641:
                        case 897: {
                            target.put("duration", Long.parseLong(value));
                            break;
                        }

                        case 640:
                        case 896:
                            ProviderUtils.putStringIfNotEmpty(target, "title", value);
                            break;
                        default:
                            throw new UnsupportedOperationException("Metric is not supported="
                                    + metric);
                    }
                    break;
                }
                default: {
                    // Other variants take only title codes, so a duration metric throws here.
                    switch (metric) {
                        case 768:
                        case 1024:
                        case 1280:
                        case 1536:
                        case 1664:
                            ProviderUtils.putStringIfNotEmpty(target, "title", value);
                            break;
                        default:
                            throw new UnsupportedOperationException("Metric is not supported="
                                    + metric);
                    }
                }
            }
        } catch (JSONException ignore) {
            throw rethrow(ignore);
        }
    }

    // Passes a checked exception on unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased and checks nothing, so the original exception is thrown as is;
        // the RuntimeException return type only lets callers write throw rethrow(e).
        throw (T) thrown;
    }

}
