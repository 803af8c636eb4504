/*
 * Static, stateless helpers for provider and sync code. They build projections and aliased column
 * text, map a file-open mode to a Uri, take a numeric id from a Uri and count rows with a count(*)
 * query. They also read JSON values that may be null, copy only non-empty values into
 * ContentValues or JSONObject, and name change type codes. Each JSON reader consumes exactly one
 * value, null or not, so callers can keep walking an object field by field.
 */
package app.sync2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;


public abstract class ProviderUtils {

    public static final String MEDIA_PROJECTION[] = new String[]{
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.TITLE,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.Files.FileColumns.HEIGHT,
            MediaStore.Files.FileColumns.WIDTH,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns._COUNT,
    };

    public static final int PROJECTION_INDEXES[] = new int[]{9, 10, 11, 12, 13, 14};
    public static final int TITLE_INDEXES[] = new int[]{11};

    /**
     * Returns a new array with value first and the input after it, so "a" and {"b","c"} give
     * {"a","b","c"}. A null or empty array gives a one-element array, and the input array is not
     * changed.
     */
    public static String[] prependString(String value, String array[]) {
        if (array == null || array.length == 0) {
            return new String[]{value};
        }
        String result[] = new String[array.length + 1];
        result[0] = value;
        System.arraycopy(array, 0, result, 1, array.length);
        return result;
    }

    public static String appendAliasedColumn(
            StringBuilder sb, String tableName, String columnName, String alias) {
        // Clears the caller's builder first, so text from earlier calls does not carry into this
        // one.
        sb.delete(0, sb.length());
        sb.append(tableName);
        sb.append(".");
        sb.append(columnName);
        // The builder now holds text such as "users._id". The helper call receives the builder, "
        // AS " and the alias, and its result is returned.
        return com.lansano.otpublishers.headless.Internal.Helper.b_2.o(sb, " AS ", alias);
    }

    /**
     * Returns 1 only when all three strings are non-null and non-empty, otherwise 0; for example
     * ("a","b","") gives 0.
     */
    public static int allNonEmpty(String a, String b, String c) {
        return !TextUtils.isEmpty(a) && !TextUtils.isEmpty(b) && !TextUtils.isEmpty(c) ? 1 : 0;
    }

    /**
     * Write-only mode keeps the Uri and read-only mode drops its last segment. Any other value,
     * including a combined mode, throws.
     */
    public static Uri resolveUriForFlag(Uri uri, int flag) {
        switch (flag) {
            case ParcelFileDescriptor.MODE_WRITE_ONLY:
                return uri;
            case ParcelFileDescriptor.MODE_READ_ONLY: {
                // Truncate the last path segment
                String path = uri.toString();
                int index = path.lastIndexOf('/');
                if (index < 0) {
                    return uri;
                } else {
                    return Uri.parse(path.substring(0, index));
                }
            }
            default:
                throw new IllegalArgumentException("Flag is not supported: " + flag);
        }
    }

    /**
     * Returns "-1" unless the last segment is all digits, so ".../users/42" gives "42" and
     * ".../users/abc" gives "-1"; the result is never null.
     */
    public static String getIdFromUri(Uri uri) {
        String id = uri.getLastPathSegment();
        if (id == null || !TextUtils.isDigitsOnly(id)) {
            id = String.valueOf(-1);
        }
        return id;
    }

    public static int countRows(ContentResolver cr, Uri uri, String selection, String selectionArgs[]) {
        int count = 0;
        // Requests a single count(*) column, so the count is read from column 0 of the first row;
        // a null cursor or no rows leaves count at 0.
        Cursor c = cr.query(uri, new String[]{"count(*)"}, selection, selectionArgs, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    count = c.getInt(0);
                }
            } finally {
                c.close();
            }
        }
        return count;
    }

    /**
     * @return null if the value is null
     */
    public static Boolean readNullableBoolean(JsonReader reader) throws IOException {
        // A JSON null is consumed with skipValue so the reader moves past it; any other token goes
        // to nextBoolean, which throws if it is not a boolean.
        if (reader.peek() != JsonToken.NULL) {
            return reader.nextBoolean();
        } else {
            reader.skipValue();
            return null;
        }
    }

    /**
     * The same as readNullableBoolean, except that a JSON null yields defaultValue.
     */
    public static boolean readBoolean(JsonReader reader, boolean defaultValue) throws IOException {
        if (reader.peek() != JsonToken.NULL) {
            return reader.nextBoolean();
        } else {
            reader.skipValue();
            return defaultValue;
        }
    }

    /**
     * Takes no default and returns 0.0 for a JSON null.
     */
    public static double readDouble(JsonReader reader) throws IOException {
        if (reader.peek() != JsonToken.NULL) {
            return reader.nextDouble();
        } else {
            reader.skipValue();
            return 0.0;
        }
    }

    /**
     * Returns defaultValue for a JSON null; nextInt throws if the value is not a number that fits
     * in an int.
     */
    public static int readInt(JsonReader reader, int defaultValue) throws IOException {
        if (reader.peek() != JsonToken.NULL) {
            return reader.nextInt();
        } else {
            reader.skipValue();
            return defaultValue;
        }
    }

    public static long readLong(JsonReader reader, long defaultValue) throws IOException {
        if (reader.peek() != JsonToken.NULL) {
            return reader.nextLong();
        } else {
            reader.skipValue();
            return defaultValue;
        }
    }

    /**
     * An empty string is treated like JSON null and replaced by defaultValue.
     */
    public static String readString(JsonReader reader, String defaultValue) throws IOException {
        if (reader.peek() != JsonToken.NULL) {
            String str = reader.nextString();
            if (TextUtils.isEmpty(str)) {
                str = defaultValue;
            }
            return str;
        } else {
            reader.skipValue();
            return defaultValue;
        }
    }

    /**
     * Falls back to second when first is null or empty; second itself is not checked.
     */
    public static String firstNonEmpty(String first, String second) {
        return TextUtils.isEmpty(first) ? second : first;
    }

    /**
     * Null and empty strings are skipped, which leaves any existing value for the key in target
     * untouched.
     */
    public static void putIfNotEmpty(String key, String source, ContentValues target) {
        if (!TextUtils.isEmpty(source)) {
            target.put(key, source);
        }
    }

    public static void putStringIfNotEmpty(JSONObject target, String key, String value) throws JSONException {
        if (!TextUtils.isEmpty(value)) {
            target.put(key, value);
        }
    }

    /**
     * Adds any non-null value, so unlike putStringIfNotEmpty an empty string is still put.
     */
    public static void putObjectIfNotNull(JSONObject target, String key, Object value) throws JSONException {
        if (value != null) {
            target.put(key, value);
        }
    }

    /**
     * Maps only 0, 1, 2 and 4 to names; any other code, such as 3, gives "UNKNOWN[3]".
     */
    public static String describeChangeType(int type) {
        switch (type) {
            case 0:
                return "NONE";
            case 1:
                return "INSERT";
            case 2:
                return "UPDATE";
            case 4:
                return "DELETE";
        }
        return "UNKNOWN[" + type + "]";
    }
}
