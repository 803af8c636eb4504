/*
 * Migrates a user's History entries and watched-video rows from one video provider to another as a
 * single content-provider batch. migrate queries both tables for the source and target providers,
 * looks up each source id in a mapping that the source obtains from the target, and turns each row
 * into an update, insert or delete operation. The operations are passed to
 * ContentProviderOperationsCommand, and buildResult turns its outcome, or any exception, into a
 * SUCCESS or ERROR status.
 */
package com.zennezo.content.commands;

import app.community.JobSchedulingCommand;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.fragment.app.d_2;

import com.zennezo.utils.ParcelWebUriUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import app.bridge.status.ResultStatus;
import app.log.CrashLog;
import app.sync2.History;
import app.sync2.VideoHistoryContract;
import app.error.MappingUtils;

/**
 * <p>
 * Moves the user's locally stored history entries and watched videos from
 * {@link #sourceProvider} to {@link #targetProvider}, translating video ids with the
 * mapping supplied by the source provider.
 * </p><p>
 * History entries get the new id and the target content type, or are deleted when there is
 * no new id or it is already stored. Watched videos are updated in place when the source
 * provider is updatable, otherwise copies are inserted for the target provider; watched videos
 * without a usable new id are deleted only when the source provider is updatable.
 * </p>
 */
public final class VideoIdsMigrationCommand
        extends JobSchedulingCommand {

    public static final Parcelable.Creator<VideoIdsMigrationCommand> CREATOR =
            new d_2(15);

    public final VideoProviderSource sourceProvider;
    public final VideoProviderSource targetProvider;
    public final long userId;
    /**
     * Cached mapping from source ids to target ids, loaded lazily by migrate the first time a row
     * needs it and kept for later calls on this instance.
     */
    public Map idMapping;

    /**
     * The target parameter is typed as JwPlayerVideoProvider, so any command built with this
     * constructor targets that provider.
     */
    public VideoIdsMigrationCommand(long userId,
                                    VideoProviderSource sourceProvider,
                                    JwPlayerVideoProvider targetProvider) {
        this.userId = userId;
        this.sourceProvider = sourceProvider;
        this.targetProvider = targetProvider;
    }

    /**
     * Reads the fields in writeToParcel's order; requireNonNull throws NullPointerException if
     * either provider was written as null.
     */
    public VideoIdsMigrationCommand(Parcel in) {
        this.userId = in.readLong();
        ClassLoader loader = VideoProviderSource.class.getClassLoader();
        this.sourceProvider = Objects.requireNonNull(ParcelWebUriUtils
                .readNullableParcelable(in, loader, VideoProviderSource.class));
        this.targetProvider = Objects.requireNonNull(ParcelWebUriUtils
                .readNullableParcelable(in, loader, VideoProviderSource.class));
    }

    @Override
    public final Bundle buildResult() {
        Bundle result = new Bundle();
        try {
            // A false return from migrate, meaning the batch did not report SUCCESS, also falls
            // through to the ERROR status below.
            if (migrate()) {
                ResultStatus.SUCCESS.writeToBundle(HttpURLConnection.HTTP_OK, result);
                return result;
            }
        } catch (Exception e) {
            CrashLog.logErrorWithCause("DeprecatedProviderVideoMigrationCommand",
                    "Cannot migrate locally stored video ids." +
                            " From \"" + sourceProvider.getProviderName() + "\"" +
                            " to \"" + targetProvider.getProviderName() + "\"",
                    e);
            // The exception message is stored before the shared ERROR status with 500 is written
            // below.
            final String errorMessage = e.getMessage();
            result.putString(ResultStatus.MESSAGE_KEY, errorMessage);
        }
        // Indicate an error.
        ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, result);
        return result;
    }

    // Maps guid to row id for the user's entries of the given item type.
    public final Map queryIdsByItemType(ContentResolver resolver,
                                        Uri uri,
                                        int itemType) {
        // The item_type column is matched against the content-type name for this item type, and
        // the user id is bound as a string.
        final String contentType = MappingUtils.getContentTypeName(itemType);
        final String selection = "item_type=? AND user_id=?";
        final String[] selectionArgs = {
                contentType,
                String.valueOf(userId)
        };
        Map map;
        // try-with-resources closes the cursor even if reading it throws.
        try (Cursor cursor = resolver.query(uri,
                new String[]{"_id", "guid"},
                selection,
                selectionArgs,
                null)) {
            if (cursor != null) {
                // The capacity is sized for HashMap's 0.75 load factor, so filling the map needs
                // no rehash: 30 rows give (int) (30 / 0.75) + 1 = 41.
                int mapSize = (int) (cursor.getCount() / 0.75d) + 1;
                map = new HashMap(mapSize);
                while (cursor.moveToNext()) {
                    // Per the projection, column 1 is guid and column 0 is _id; a repeated guid
                    // keeps the last row's id.
                    map.put(cursor.getString(1), cursor.getLong(0));
                }
            } else {
                map = Collections.EMPTY_MAP;
            }
        }
        return map;
    }

    // Maps video id to row id for the user's watched videos of the given provider.
    public final Map queryIdsByProvider(ContentResolver resolver,
                                        Uri uri,
                                        String providerName) {
        final String selection = "video_provider=? AND user_id=?";
        final String[] selectionArgs = {
                providerName,
                String.valueOf(userId)
        };

        Map map;
        try (Cursor cursor = resolver.query(uri,
                new String[]{"_id", "video_id"},
                selection,
                selectionArgs,
                null)) {
            if (cursor != null) {
                int mapSize = (int) (cursor.getCount() / 0.75f) + 1;
                map = new HashMap(mapSize);
                while (cursor.moveToNext()) {
                    // Maps video_id to _id; a repeated video_id keeps the last row's id.
                    map.put(cursor.getString(1), cursor.getLong(0));
                }
            } else {
                map = Collections.EMPTY_MAP;
            }
        }
        return map;
    }

    /**
     * Builds all operations first and applies them in one batch; returns true when there is
     * nothing to do or when the batch reports SUCCESS.
     */
    public final boolean migrate() {
        ArrayList<ContentProviderOperation> operations = new ArrayList();
        Context context = this.context;
        ContentResolver resolver = context.getContentResolver();

        final Uri historyUri = History.CONTENT_URI;

        // Collect history ids associated with the source provider.
        Map<String, Long> ids = queryIdsByItemType(resolver, historyUri, sourceProvider.getProviderId());
        if (!ids.isEmpty()) {
            // Load existing entries of the target provider to avoid conflicts.
            Map<String, Long> wteIds = queryIdsByItemType(resolver, historyUri, targetProvider.getProviderId());

            // Content type name of the target provider.
            final String providerContentType = MappingUtils.getContentTypeName(targetProvider.getProviderId());
            Uri uri;
            for (Map.Entry<String, Long> entry : ids.entrySet()) {
                // The first row loads idMapping through loadIdsFrom; while idMapping is non-null,
                // later rows and the second loop reuse it.
                String newId = (String) ((idMapping != null ? idMapping : (idMapping = sourceProvider.loadIdsFrom(this.context, targetProvider))))
                        .get(entry.getKey());
                // The row's _id is appended so that the URI addresses that single History row.
                uri = Uri.withAppendedPath(historyUri, String.valueOf(entry.getValue()));
                ContentProviderOperation op;
                // Example: source guid "a" mapped to "b" is rewritten to "b" with the target
                // content type when no target entry has guid "b"; if "b" already exists, or "a"
                // has no mapping, row "a" is deleted.
                if (!TextUtils.isEmpty(newId) && !wteIds.containsKey(newId)) {
                    final ContentValues values = new ContentValues(2);
                    values.put("guid", newId);
                    values.put("item_type", providerContentType);
                    op = ContentProviderOperation.newUpdate(uri).withValues(values).build();
                } else {
                    op = ContentProviderOperation.newDelete(uri).build();
                }
                operations.add(op);
            }
        }

        final Uri videoHistoryUri = VideoHistoryContract.CONTENT_URI;

        // Collect video ids associated with deprecated provider.
        ids = queryIdsByProvider(resolver, videoHistoryUri, sourceProvider.getProviderName());
        if (!ids.isEmpty()) {

            final String targetProvideName = targetProvider.getProviderName();
            // Decides between rewriting the source rows and inserting new target rows beside them.
            final boolean update = sourceProvider.isUpdatable();

            final Map<String, Long> curIds = queryIdsByProvider(resolver,
                    videoHistoryUri,
                    targetProvideName);

            Uri uri;
            for (Map.Entry<String, Long> entry : ids.entrySet()) {
                // Same cached mapping as above, here keyed by video_id.
                String newId = (String) ((idMapping != null ? idMapping : (idMapping = sourceProvider.loadIdsFrom(context, targetProvider))))
                        .get(entry.getKey());
                ContentProviderOperation op;
                if (!TextUtils.isEmpty(newId) && !curIds.containsKey(newId)) {
                    if (update) {
                        ContentValues values = new ContentValues(2);
                        values.put("video_id", newId);
                        values.put("video_provider", targetProvideName);
                        uri = Uri.withAppendedPath(videoHistoryUri, String.valueOf(entry.getValue()));
                        op = ContentProviderOperation.newUpdate(uri).withValues(values).build();
                    } else {
                        // Each inserted row gets this user, the new id, the target provider and
                        // the current time as date_watched; the source row is left in place.
                        ContentValues values = new ContentValues(4);
                        values.put("user_id", userId);
                        values.put("video_id", newId);
                        values.put("video_provider", targetProvideName);
                        values.put("date_watched", System.currentTimeMillis());
                        op = ContentProviderOperation.newInsert(videoHistoryUri).withValues(values).build();
                    }
                    operations.add(op);
                } else if (update) {
                    uri = Uri.withAppendedPath(videoHistoryUri, String.valueOf(entry.getValue()));
                    op = ContentProviderOperation.newDelete(uri).build();
                    operations.add(op);
                }
            }
        }

        if (!operations.isEmpty()) {
            // All History and watched-video operations go into one batch against the
            // "com.zennezo.provider" authority.
            final ContentProviderOperationsCommand cmd =
                    new ContentProviderOperationsCommand("com.zennezo.provider", operations);
            // The log tag names both providers, so a logged failure shows which migration it came
            // from.
            cmd.logTag = "DeprecatedProviderVideoMigrationCommand_" +
                    sourceProvider.getProviderName() + "_" +
                    targetProvider.getProviderName();
            Bundle rawResult = cmd.execute(context, null);
            // Any status other than SUCCESS makes migrate return false, which buildResult reports
            // as ERROR.
            return ResultStatus.fromBundle(rawResult) == ResultStatus.SUCCESS;
        }

        // No rows for the source provider means there is nothing to migrate, and that counts as
        // success.
        return true;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor; idMapping is not written, so a command read
        // back from a Parcel loads it again.
        dest.writeLong(this.userId);
        ParcelWebUriUtils.writeNullableParcelable(dest, this.sourceProvider, flags);
        ParcelWebUriUtils.writeNullableParcelable(dest, this.targetProvider, flags);
    }
}
