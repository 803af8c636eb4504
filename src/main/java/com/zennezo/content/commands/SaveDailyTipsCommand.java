/*
 * Imports daily tips from a bundled plist into the tips table, writing only what changed since the
 * last import. getCallback hands this object to the inherited plist parsing as its listener.
 * startItem, setItemField and endItem build one ContentValues per tip, add a hash of its title,
 * description and day, and queue it in pendingValues. saveTips compares each pending tip with the
 * hash stored for the same day and applies the differences as one batch of inserts, updates and
 * deletes. A static flag rejects a run while another is in progress.
 */
package com.zennezo.content.commands;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.zennezo.content.ContentContract;
import com.zennezo.data.provider.ProviderUris;
import com.zennezo.net.Status;
import com.zennezo.utils.HashUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class SaveDailyTipsCommand extends SimplePlistParserCommand implements PlistParserListener {
    public static final String TAG = SaveDailyTipsCommand.class.getSimpleName();
    public static final String ACTION = TAG + ".ACTION";
    public static final String EXTRA_OPERATIONS_COUNT = TAG + ".OPERATIONS_COUNT";
    private static final Uri DAILY_TIPS_URI = ProviderUris.buildUri(ContentContract.TipsTable.CONTENT_URI);
    /**
     * Static, so it is shared by all instances and rejects any second run in the process until the
     * first finishes.
     */
    private static final AtomicBoolean running = new AtomicBoolean(false);

    /**
     * Tips completed by endItem, waiting for saveTips.
     */
    private final List<ContentValues> pendingValues = new LinkedList<>();
    /**
     * Tip being built between startItem and endItem. It is null until the first startItem, so
     * fields that arrive earlier are dropped.
     */
    private ContentValues currentValues;

    public SaveDailyTipsCommand() {
        super("plists/pregnancy-feed.plist");
    }

    @Override
    protected Bundle run() {
        // only one save may run at a time
        if (!running.compareAndSet(false, true)) {
            // A rejected run returns ERROR with code -101 instead of an HTTP status.
            Bundle result = new Bundle(3);
            Status.ERROR.setStatus(result, -101);
            return result;
        }

        try {
            return super.run();
        } finally {
            // Cleared in finally, so an exception from super.run() does not block later runs.
            running.set(false);
        }
    }

    @Override
    protected final PlistParserListener getCallback() {
        return this;
    }

    @Override
    public final void startItem() {
        currentValues = new ContentValues(4);
    }

    @Override
    public final void endItem() {
        if (currentValues != null) {
            final ContentValues values = currentValues;
            // The hash covers title, description and day. A missing field adds the text null to
            // the joined string. A change in any of the three makes saveTips issue an update for
            // that day.
            String hashCode = HashUtils.hash(
                    values.getAsString("title") +
                    values.getAsString("description") +
                    values.getAsString("actual_day"));

            currentValues.put("import_hashcode", hashCode);
            pendingValues.add(currentValues);
        }
    }

    @Override
    public final void setItemField(String name, String value) {
        if (currentValues != null) {
            // Plist keys map to column names, and unknown keys are ignored. ActualDay must parse
            // as an int, otherwise NumberFormatException leaves this method.
            switch (name) {
                case "Title":
                    currentValues.put("title", value);
                    break;
                case "Description":
                    currentValues.put("description", value);
                    break;
                case "ActualDay":
                    currentValues.put("actual_day", Integer.parseInt(value));
                    break;
                default:
                    break;
            }
        }
    }

    public static final Parcelable.Creator<SaveDailyTipsCommand> CREATOR =
            new Parcelable.Creator<SaveDailyTipsCommand>() {
                @Override
                public SaveDailyTipsCommand createFromParcel(Parcel in) {
                    return new SaveDailyTipsCommand();
                }

                @Override
                public SaveDailyTipsCommand[] newArray(int size) {
                    return new SaveDailyTipsCommand[size];
                }
            };

    /**
     * Nothing is parcelled, so the recreated command starts with an empty pendingValues and no
     * current item.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // nothing to write
    }

    public final void enqueueSave(Context context) {
        submit(context, ACTION);
    }

    @Override
    public final void saveTips(Context context, Bundle result) {
        final List<ContentValues> pending = pendingValues;
        if (!pending.isEmpty()) {
            try {
                ContentResolver contentResolver = context.getContentResolver();
                // Days are removed from this map as they are matched, so whatever remains
                // afterwards no longer appears in the import.
                Map<Integer, String> importHashes = loadExistingHashes(contentResolver);
                ArrayList<ContentProviderOperation> ops = new ArrayList<>(3 * 100);
                for (ContentValues values : pending) {
                    Integer actualDay = values.getAsInteger("actual_day");
                    String existingHash = importHashes == null ?
                            null : importHashes.get(actualDay);
                    String newHash = values.getAsString("import_hashcode");
                    final ContentProviderOperation.Builder builder;
                    if (existingHash == null) {
                        // There was no tip for that day so insert a new row
                        builder = ContentProviderOperation.newInsert(DAILY_TIPS_URI);
                    } else if (!newHash.equals(existingHash)) {
                        // New hashcode, update.
                        builder = ContentProviderOperation.newUpdate(DAILY_TIPS_URI);
                        builder.withSelection("actual_day=?",
                                new String[]{actualDay.toString()});
                        // remove from the hashes map to detect which days haven't been updated
                        importHashes.remove(actualDay);
                    } else {
                        // Same hashcode hence no need to update. However, remove day from the
                        // hashes map to indicate which days haven't been updated.
                        importHashes.remove(actualDay);
                        builder = null;
                    }
                    if (builder != null) {
                        builder.withValues(values);
                        // allow yielding after this operation
                        builder.withYieldAllowed(true);
                        ops.add(builder.build());
                    }
                }
                if (importHashes != null) {
                    for (Integer d : importHashes.keySet()) {
                        // day no longer present in the imported tips
                        ops.add(
                            ContentProviderOperation.newDelete(DAILY_TIPS_URI)
                                    .withSelection("actual_day=?",
                                            new String[]{d.toString()})
                                    .withYieldAllowed(true)
                                    .build());
                    }
                }

                // only apply if there's something to change
                int opCount = 0;
                // With no changes, applyBatch is skipped and SUCCESS is still reported with a
                // count of 0. Otherwise the count is the number of results the batch returns.
                if (!ops.isEmpty()) {
                    opCount = contentResolver.applyBatch(
                            "com.zennezo.provider", ops).length;
                }
                result.putInt(EXTRA_OPERATIONS_COUNT, opCount);
                Status.SUCCESS.setStatus(result, HttpURLConnection.HTTP_OK);
                return;
            } catch (SQLException |
                    RemoteException |
                    OperationApplicationException ex) {
                logException("Fail to save " + pending.size() + " daily tips ", ex);
            }
        }
        Status.ERROR.setStatus(result, HttpURLConnection.HTTP_INTERNAL_ERROR);
    }

    /**
     * Maps each stored day to its hash. A null cursor yields an empty map, so every pending tip
     * becomes an insert.
     */
    private static Map<Integer, String> loadExistingHashes(ContentResolver contentResolver) {
        // stored hash code of each day
        Cursor currentCursor = contentResolver.query(
                DAILY_TIPS_URI,
                new String[]{
                        "actual_day",      // 0
                        "import_hashcode", // 1
                },
                null, null, null);
        if (currentCursor == null) {
            return Collections.emptyMap();
        }
        try {
            Map<Integer, String> map = new HashMap<>();
            while (currentCursor.moveToNext()) {
                String hash = currentCursor.getString(1);
                Integer day = currentCursor.getInt(0);
                // A null stored hash becomes an empty string, so the day still counts as existing
                // and takes the update or skip branch rather than a second insert.
                map.put(day, hash == null ? "" : hash);
            }
            return map;
        } finally {
            currentCursor.close();
        }
    }
}
