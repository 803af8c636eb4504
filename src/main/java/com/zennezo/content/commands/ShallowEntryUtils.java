/*
 * Converts feed entries into rows of a per-user table of shallow entries, and turns those rows
 * back into ShallowEntry objects. toContentValues packs each entry's type-specific data into the
 * shared guid, link, icon_url and desc columns. RestoreRecord.read unpacks those columns using the
 * same ContentType ordinal branches, so the two methods must change together. toEntryList runs
 * RestoreRecord over a whole cursor. addTimestamp may follow toContentValues to replace the
 * creation time it writes.
 */
package com.zennezo.content.commands;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zennezo.ZenneZoConfig;
import com.zennezo.content.model.ContentType;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.ShallowEntry;
import com.zennezo.utils.DailyTipUtils;
import com.zennezo.utils.UriUtils;

import java.util.ArrayList;

import cursors.CursorUtils;
import readers.CursorReader;

public final class ShallowEntryUtils {

    @NonNull
    public static ContentValues toContentValues(long userId, PregnancyFeed.Entry item) {
        ContentValues values = new ContentValues(8);

        String description = item.description;
        ContentType type = item.contentType;
        // Branches follow the declaration position of the item type
        int ordinal = type.ordinal();
        String link = null;
        String iconUrl = null;
        // For ordinal 0 the guid is also written as the link and the description is dropped, so
        // the desc column stays null for these rows.
        if (ordinal == 0) {
            link = item.guid;
            description = null;
        } else if (ordinal == 3 || ordinal == 4) {
            // The week goes into the link column as a decimal string, which read parses back. Week
            // 12 is stored as "12", and read rebuilds the video link by appending "12" to the
            // videos URI.
            link = String.valueOf(item.week);
            iconUrl = item.iconUrl;
        } else if (ordinal == 5) {
            PregnancyFeed.TestScreeningEntry ii = (PregnancyFeed.TestScreeningEntry) item;
            link = ii.link;
            // The icon type and the optional icon text are packed into icon_url as icon_type and
            // icon_text query parameters, which read unpacks for ordinal 5.
            Uri.Builder iconBuilder = Uri.parse("")
                    .buildUpon()
                    .appendQueryParameter("icon_type", String.valueOf(ii.iconType));
            if (ii.iconText != null) {
                iconBuilder.appendQueryParameter("icon_text", ii.iconText);
            }
            iconUrl = iconBuilder.toString();
        } else {
            link = item.link;
            iconUrl = item.iconUrl;
        }

        values.put("user_id", userId);
        values.put("guid", item.guid);
        values.put("item_type", type.name());
        values.put("title", item.title);
        values.put("desc", description);
        values.put("link", link);
        values.put("icon_url", iconUrl);
        values.put("created_at", System.currentTimeMillis());

        return values;
    }

    /**
     * Replaces the time of writing that toContentValues stores with the given creation time.
     */
    public static void addTimestamp(@NonNull ContentValues values, long timestamp) {
        values.put("created_at", timestamp);
    }

    /**
     * Reads every row of the cursor into a list, in cursor order from the first row; an empty
     * cursor gives an empty list. The cursor is left past its last row and is not closed, so the
     * caller still owns it and must close it.
     */
    public static ArrayList<ShallowEntry> toEntryList(Cursor cursor) {
        // Column indexes are resolved once here; a missing column throws IllegalArgumentException
        // before any row is read.
        RestoreRecord helper = new RestoreRecord(cursor);
        ArrayList<ShallowEntry> entries = new ArrayList<>(helper.cursor.getCount());
        if (helper.cursor.moveToFirst()) {
            do {
                entries.add(helper.read(helper.cursor));
            } while (helper.cursor.moveToNext());
        }
        // Drops the helper's reference to the cursor once the loop is done.
        helper.cursor = null;
        return entries;
    }

    /**
     * Holds the column indexes of one cursor, so read can map each row without looking the columns
     * up again. read works on the cursor passed to it, not on the cursor field.
     */
    public static final class RestoreRecord implements CursorReader<ShallowEntry> {
        public final int idIndex;
        public final int guidIndex;
        public final int typeIndex;
        public final int iconUrlIndex;
        public final int linkIndex;
        public final int titleIndex;
        public final int descIndex;
        public final int createdAtIndex;

        /**
         * Set by the constructor and cleared by toEntryList after its loop; read does not use it.
         */
        public Cursor cursor;

        public RestoreRecord(Cursor cursor) {
            idIndex = cursor.getColumnIndexOrThrow("_id");
            guidIndex = cursor.getColumnIndexOrThrow("guid");
            typeIndex = cursor.getColumnIndexOrThrow("item_type");
            iconUrlIndex = cursor.getColumnIndexOrThrow("icon_url");
            linkIndex = cursor.getColumnIndexOrThrow("link");
            titleIndex = cursor.getColumnIndexOrThrow("title");
            descIndex = cursor.getColumnIndexOrThrow("desc");
            createdAtIndex = cursor.getColumnIndexOrThrow("created_at");
            this.cursor = cursor;
        }

        @NonNull
        @Override
        public final ShallowEntry read(Cursor cursor) {
            String type = cursor.getString(typeIndex);
            ContentType itemType;
            // A stored type name that is no longer in ContentType falls back to UNKNOWN instead of
            // failing the read.
            try {
                itemType = ContentType.valueOf(type);
            } catch (IllegalArgumentException ignored) {
                itemType = ContentType.UNKNOWN;
            }
            String guid = cursor.getString(guidIndex);
            String iconUrl = CursorUtils.getString(cursor, iconUrlIndex, null);
            String link = cursor.getString(linkIndex);
            long createdAt = cursor.getLong(createdAtIndex);

            PregnancyFeed.Entry item;
            int ordinal = itemType.ordinal();
            if (ordinal == 0) {
                item = new PregnancyFeed.Entry(itemType);
                // A digit-only guid (the tip's id) gets its link rebuilt under the daily tips URI.
                // Any other guid keeps the stored link, whose "order" query parameter becomes the
                // sort order.
                if (TextUtils.isDigitsOnly(guid)) {
                    item.link = Uri.withAppendedPath(ZenneZoConfig.Intent.WTE_APP_URI_DAILY_TIPS_REMOTE, guid).toString();
                } else {
                    item.link = link;
                    item.sortOrder = DailyTipUtils.getOrder(Uri.parse(link));
                }
            } else if (ordinal == 3 || ordinal == 4) {
                // The link must hold the decimal week written by toContentValues; any other text
                // makes parseInt throw NumberFormatException out of read and out of toEntryList.
                int week = Integer.parseInt(link);
                PregnancyFeed.VideoEntry weekly = new PregnancyFeed.VideoEntry(itemType);
                weekly.headline = com.google.android.gms.ads.internal.client.a_2.p("Pregnancy: week ", week);
                weekly.week = Integer.parseInt(link);
                weekly.link = Uri.withAppendedPath(ZenneZoConfig.Intent.WTE_APP_URI_VIDEOS, link).toString();
                weekly.iconUrl = iconUrl;
                weekly.guid = guid;
                item = weekly;
            } else if (ordinal == 5) {
                PregnancyFeed.TestScreeningEntry ii = new PregnancyFeed.TestScreeningEntry();
                // The stored creation time doubles as the entry's publication date.
                ii.pubDate = createdAt;
                ii.link = link;
                // Without icon_url, iconType and iconText keep the entry's defaults.
                if (!TextUtils.isEmpty(iconUrl)) {
                    Uri iconUri = Uri.parse(iconUrl);
                    String iconTypeStr = iconUri.getQueryParameter("icon_type");
                    String iconTextStr = iconUri.getQueryParameter("icon_text");
                    // Only a non-empty, digit-only icon_type is parsed. A missing or non-numeric
                    // value gives -1, and so does a negative one such as "-2", because the minus
                    // sign is not a digit. A missing icon_text leaves iconText null.
                    int iconType = !TextUtils.isEmpty(iconTypeStr) && TextUtils.isDigitsOnly(iconTypeStr) ?
                            Integer.parseInt(iconTypeStr) : -1;
                    ii.iconType = iconType;
                    ii.iconText = iconTextStr;
                }
                item = ii;
            } else {
                item = new PregnancyFeed.Entry(itemType);
                item.link = link;
                item.iconUrl = iconUrl;
            }
            // These shared fields are set after the branches, so they apply to every type and
            // overwrite any guid a branch set. Title and description are read with a null default.
            item.guid = guid;
            item.title = CursorUtils.getString(cursor, titleIndex, null);
            item.description = CursorUtils.getString(cursor, descIndex, null);
            // The row's _id and created_at go into the ShallowEntry alongside the rebuilt item.
            return new ShallowEntry(cursor.getLong(idIndex), createdAt, item);
        }
    }
}
