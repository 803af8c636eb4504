/*
 * Helpers for building the SQL selections, projections and URIs that a content provider uses.
 * Selection text can be rewritten so that bare column names carry a table prefix, and an "_id=?"
 * clause can be appended together with its matching argument. Row counts come from a count(*)
 * query. Item ids are read from a URI's last path segment, and whole argument ranges can be cut
 * out of a selection-argument array. Each method is static and keeps no state of its own; the
 * StringBuilder given to buildAlias belongs to the caller and is overwritten.
 */
package com.zennezo.content;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

public final class ContentProviderUtils {

    /**
     * The builder is emptied first, so one builder can be reused for many aliases; for ("users",
     * "name", "n") the result is "users.name AS n".
     */
    @NonNull
    public static String buildAlias(StringBuilder builder, String tableName, String columnName, String alias) {
        builder.delete(0, builder.length());
        builder.append(tableName).append(".").append(columnName).append(" AS ").append(alias);
        return builder.toString();
    }

    /**
     * The column doubles as its own alias, e.g. ("users", "name") gives "users.name AS name".
     */
    @NonNull
    public static String buildAlias(StringBuilder builder, String tableName, String columnName) {
        return buildAlias(builder, tableName, columnName, columnName);
    }

    /**
     * Prefixes every column name that stands between SQL delimiters with its table name.
     */
    public static String appendTableNames(@NonNull String selection, @NonNull Map<String, String> tables) {
        // An empty selection returns null, not the selection itself.
        if (selection.length() > 0) {
            StringBuilder str = new StringBuilder(selection.length() + 24);
            // The padding spaces mean a match always has a character before and after it, so
            // charAt(i - 1) and charAt(i + length) stay in bounds, and the start and end of the
            // text count as delimiters.
            str.append(' ').append(selection).append(' ');
            for (String s : tables.keySet()) {
                int length = s.length();
                for (int i = 0; i > -1 && i < str.length(); ) {
                    i = str.indexOf(s, i);
                    if (i > -1) {
                        char previousChar = str.charAt(i - 1);
                        char nextChar = str.charAt(i + length);
                        // Only a whole token is prefixed. For " name = ? " with {"name" ->
                        // "users"} the match at 1 has ' ' on both sides and becomes " users.name =
                        // ? ", whereas inside "username" the preceding 'r' blocks it.
                        if (isSqlDelimiter(previousChar) && isSqlDelimiter(nextChar)) {
                            String tableName = tables.get(s);
                            str.insert(i, tableName);
                            i += tableName.length();
                            str.insert(i, '.');
                            i++;
                        }
                        // The cursor moves past the key whether or not it was prefixed, so the
                        // same occurrence is not matched again.
                        i += length;
                    }
                }
            }
            // Strips the two padding spaces added above.
            return str.substring(1, str.length() - 1);
        }
        return null;
    }

    public static boolean isSqlDelimiter(char c) {
        switch (c) {
            case ' ':
            case '(':
            case ')':
            case '=':
            case '>':
            case '<':
            case '!':
                return true;
        }
        return false;
    }

    public static int getRowsCount(@NonNull ContentResolver cr, @NonNull Uri uri) {
        return getRowsCount(cr, uri, null, null);
    }

    public static int getRowsCount(@NonNull ContentResolver cr, @NonNull Uri uri,
                                   @Nullable String selection, @Nullable String[] selectionArgs) {
        // A null cursor, or one with no rows, leaves the count at 0; the cursor is closed even if
        // reading it throws.
        final Cursor cursor = cr.query(uri, new String[]{ "count(*)" }, selection, selectionArgs, null);
        int recordCount = 0;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    recordCount = cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
        }
        return recordCount;
    }

    public static long parseItemId(@NonNull Uri uri) {
        // Ids that are not numeric come back as "-1" and parse to -1; a digit string beyond the
        // long range makes Long.parseLong throw NumberFormatException.
        return Long.parseLong(getItemId(uri));
    }

    @NonNull
    public static String getItemId(@NonNull Uri uri) {
        String lastPathSegment = uri.getLastPathSegment();
        if (lastPathSegment == null || !TextUtils.isDigitsOnly(lastPathSegment)) {
            lastPathSegment = String.valueOf(-1);
        }
        return lastPathSegment;
    }

    public static String getPath(@NonNull Uri uri) {
        return uri.getPath();
    }

    public static String selectionWithId(String selection) {
        // DatabaseUtils returns just "_id=?" when selection is empty, otherwise "(selection) AND
        // (_id=?)"; pair it with argsWithId, which puts the id last to match that trailing
        // placeholder.
        return DatabaseUtils.concatenateWhere(selection, BaseColumns._ID + "=?");
    }

    public static String[] argsWithId(String id, String[] args) {
        return DatabaseUtils.appendSelectionArgs(args, new String[]{ id });
    }

    public static Uri resolveUriFlag(int flag, Uri uri) {
        switch (flag) {
            case 268435456: {
                // Drop the last path segment
                int index;
                String str = uri.toString();
                index = str.lastIndexOf('/');
                if (index < 0) {
                    return uri;
                }
                return Uri.parse(str.substring(0, index));
            }
            case 536870912:
                return uri;
            // Any flag other than the two handled here throws.
            default:
                throw new IllegalArgumentException("Flag is not supported: " + flag);
        }
    }

    @NonNull
    public static String[] removeArgs(@NonNull String[] args, int start, int count) {
        /* If need to remove args */
        if (count > 0) {
            // Builds a copy without args[start .. start + count - 1], e.g. {a, b, c, d} with start
            // 1 and count 2 gives {a, d}; the range must lie inside the array, and a count of 0 or
            // less returns the same array.
            String[] newArray = new String[args.length - count];
            int copyCount = 0;
            if (start > 0) {
                System.arraycopy(args, 0, newArray, 0, start);
                copyCount = start;
            }
            int freqItemCount = start + count;
            if (freqItemCount < args.length) {
                System.arraycopy(args, freqItemCount, newArray, copyCount, args.length - freqItemCount);
            }
            args = newArray;
        }
        return args;
    }

    @NonNull
    public static String[] addBaseColumnId(@NonNull String[] projection) {
        // _ID is placed first and the other columns shift right by one, so the caller's column
        // indexes grow by one; a projection that already holds _id ends up with it twice.
        String[] newProjection = new String[projection.length + 1];
        newProjection[0] = BaseColumns._ID;
        System.arraycopy(projection, 0, newProjection, 1, projection.length);
        return newProjection;
    }
}
