/*
 * Moves a user's locally stored video references from one video source to another by rewriting
 * rows in two provider tables. The history table is matched by content type and the video history
 * table by provider name, each keyed by the stored video id. For each stored id, a mapping from
 * the source's id to the target's id is loaded once and reused. The chosen delete, update or
 * insert operations are collected into one list and then applied together as a single batch. Each
 * source is a stateless Parcelable, and a source pair selects its id mapping by calling a method
 * on the other source that is named after the first.
 */
package com.zennezo.content.commands;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.WTEContract;
import com.zennezo.content.model.ContentType;
import com.zennezo.net.Status;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.log.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A Parcelable command that run() executes; only the user id and the two sources are written to
 * the parcel, so an unparcelled copy loads its id mapping again on first use.
 */
public class DeprecatedProviderVideoMigrationCommand extends ServiceCommand {

    private static final String LOG_TAG = "DeprecatedProviderVideoMigrationCommand";

    public final long userId;
    @NonNull
    public final VideoSource fromSource;
    @NonNull
    public final VideoSource toSource;
    @Nullable
    public Map<String, String> videoIdMapping;

    /**
     * Reads in the same order writeToParcel writes: userId, then fromSource, then toSource. A
     * parcel that holds a null source fails here with a NullPointerException.
     */
    public DeprecatedProviderVideoMigrationCommand(Parcel in) {
        userId = in.readLong();

        // The sources are nested classes of this file, so this class loader can resolve every
        // concrete VideoSource in the parcel.
        final ClassLoader classLoader = VideoSource.class.getClassLoader();

        fromSource = in.readParcelable(classLoader);
        Objects.requireNonNull(fromSource);
        toSource = in.readParcelable(classLoader);
        Objects.requireNonNull(toSource);
    }

    public DeprecatedProviderVideoMigrationCommand(
        long userId,
        @NonNull VideoSource fromSource,
        @NonNull VideoSource toSource) {
        super();
        this.userId = userId;
        this.fromSource = fromSource;
        this.toSource = toSource;
    }

    @Override
    @NonNull
    public Bundle run() {
        // Reports 200 only when migrate() returns true. A false result, or any exception such as
        // UnsupportedOperationException from an unsupported source pair, falls through to the 500
        // error status.
        final Bundle result = new Bundle();
        try {
            if (migrate()) {
                Status.SUCCESS.setStatus(result, 200);
                return result;
            }
        } catch (Exception e) {
            Log.crashlytics(LOG_TAG,
                "Cannot migrate locally stored video ids. From \""
                    + fromSource.getName()
                    + "\" to \""
                    + toSource.getName()
                    + "\"", e);
            // Copies the exception text into the result so the caller can see why the migration
            // failed; the error status is set after the catch block.
            Status.setMessage(result, e.getMessage());
        }
        Status.ERROR.setStatus(result, 500);
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order must stay the same as in the Parcel constructor.
        dest.writeLong(userId);
        dest.writeParcelable(fromSource, flags);
        dest.writeParcelable(toSource, flags);
    }

    /**
     * Both tables add to one operation list, so their changes are applied as a single batch after
     * both have been read. An empty list counts as success without running any command, which
     * covers a user with nothing to migrate.
     */
    public final boolean migrate() {
        final ArrayList<ContentProviderOperation> operationList = new ArrayList<>();

        final Context context = getContext();
        final ContentResolver contentResolver = context.getContentResolver();
        // Migrate history records:
        migrateHistory(contentResolver, operationList);
        // Migrate video history records:
        migrateVideoHistory(contentResolver, operationList);

        // Skip applying operations if none found:
        return operationList.isEmpty()
            || Status.getStatus(
                new ContentProviderOperationsCommand("com.zennezo.provider", operationList)
                    .setTag(LOG_TAG + "_" + fromSource.getName() + "_" + toSource.getName())
                    .execute(context, null)
            ) == Status.SUCCESS;
    }

    /**
     * Reads the user's source rows as guid to row id. A mapped guid that is not yet present under
     * the target type becomes an update of guid and item_type. An unmapped guid, or one whose
     * target already exists, becomes a delete. Example: source guid "A" in row 7, mapped to "B",
     * with no "B" row, updates history/7 to guid "B".
     */
    public final void migrateHistory(@NonNull ContentResolver contentResolver,
                                     @NonNull ArrayList<ContentProviderOperation> operationList) {
        final Uri historyContentUri = WTEContract.History.CONTENT_URI;
        final Map<String, Long> fromIdMap = queryIdsByContentType(
            contentResolver,
            historyContentUri,
            fromSource.getContentType()
        );
        // Nothing to migrate:
        if (fromIdMap.isEmpty()) {
            // Returning before the target query and the mapping load means an empty source never
            // triggers a mapping lookup, which can throw for unsupported pairs.
            return;
        }

        final Map<String, Long> toIdMap = queryIdsByContentType(
            contentResolver,
            historyContentUri,
            toSource.getContentType()
        );

        // The enum constant's name is what item_type stores, matching the selection used in
        // queryIdsByContentType.
        final String toContentTypeValue = toSource.getContentType().name();
        final Map<String, String> videoIdMapping = loadVideoIdMapping();
        // Migrate video ids:
        for (Map.Entry<String, Long> entry : fromIdMap.entrySet()) {
            final String toGuid = videoIdMapping.get(entry.getKey());
            final Uri historyItemUri = Uri.withAppendedPath(
                historyContentUri,
                String.valueOf(entry.getValue())
            );

            // Not mapped or in already in DB? Remove old record:
            if (TextUtils.isEmpty(toGuid) || toIdMap.containsKey(toGuid)) {
                operationList.add(
                    ContentProviderOperation
                        .newDelete(historyItemUri)
                        .build()
                );
            } else {
                // We map old video id to a new one, thus updating existing records:
                ContentValues values = new ContentValues(2);
                values.put("guid", toGuid);
                values.put("item_type", toContentTypeValue);
                operationList.add(
                    ContentProviderOperation
                        .newUpdate(historyItemUri)
                        .withValues(values)
                        .build()
                );
            }
        }
    }

    /**
     * Same matching as migrateHistory, but rows are found by video_provider and the source decides
     * how they change. A source that updates in place deletes or rewrites its rows. Otherwise its
     * rows are kept, and each mapped id not already present under the target gains a new target
     * row stamped with the current time.
     */
    public final void migrateVideoHistory(@NonNull ContentResolver contentResolver,
                                          @NonNull ArrayList<ContentProviderOperation> operationList) {
        final Uri videoHistoryContentUri = WTEContract.VideoHistory.CONTENT_URI;
        final Map<String, Long> fromIdMap = queryIdsByProvider(
            contentResolver,
            videoHistoryContentUri,
            fromSource.getName()
        );
        // Nothing to update:
        if (fromIdMap.isEmpty()) {
            return;
        }

        final String toProvider = toSource.getName();
        // Only the source's setting matters here; the target's updatesInPlace() value is never
        // read.
        final boolean updateAllowed = fromSource.updatesInPlace();
        final Map<String, Long> toIdMap = queryIdsByProvider(
            contentResolver,
            videoHistoryContentUri,
            toProvider
        );

        final Map<String, String> videoIdMapping = loadVideoIdMapping();
        // Migrate video ids:
        for (Map.Entry<String, Long> entry : fromIdMap.entrySet()) {
            // Try to map old video id to a new one:
            final String toGuid = videoIdMapping.get(entry.getKey());
            // Hasn't be mapped or there is a new record ready:
            // Remove old record, if we can migrate in place:
            if (TextUtils.isEmpty(toGuid) || toIdMap.containsKey(toGuid)) {
                // When the source keeps its records, an unmapped or already-migrated row is left
                // as it is and adds no operation.
                if (updateAllowed) {
                    operationList.add(
                        ContentProviderOperation
                            .newDelete(
                                Uri.withAppendedPath(
                                    videoHistoryContentUri,
                                    String.valueOf(entry.getValue())
                                )
                            )
                            .build()
                    );
                }
            } else if (updateAllowed) {
                ContentValues values = new ContentValues(2);
                values.put("video_id", toGuid);
                values.put("video_provider", toProvider);
                operationList.add(
                    ContentProviderOperation
                        .newUpdate(
                            Uri.withAppendedPath(
                                videoHistoryContentUri,
                                String.valueOf(entry.getValue())
                            ))
                        .withValues(values)
                        .build()
                );
            } else {
                // Old records are kept, thus insert a new record:
                ContentValues values = new ContentValues(4);
                values.put("user_id", userId);
                values.put("video_id", toGuid);
                values.put("video_provider", toProvider);
                values.put("date_watched", System.currentTimeMillis());
                operationList.add(
                    ContentProviderOperation
                        .newInsert(videoHistoryContentUri)
                        .withValues(values)
                        .build()
                );
            }
        }
    }

    /**
     * Calls getMappingFor once per command and returns the cached map afterwards, so the history
     * and video history passes share one mapping.
     */
    @NonNull
    public final Map<String, String> loadVideoIdMapping() {
        if (videoIdMapping == null) {
            videoIdMapping = fromSource.getMappingFor(getContext(), toSource);
        }
        return videoIdMapping;
    }

    /**
     * Returns a map from guid to _id for the user's rows of one item_type, or an empty immutable
     * map when the resolver returns no cursor. When rows share a guid, the row read last wins.
     */
    @NonNull
    public final Map<String, Long> queryIdsByContentType(@NonNull ContentResolver contentResolver,
                                                         @NonNull Uri contentUri,
                                                         @NonNull ContentType type) {
        // Try-with-resources closes the cursor after reading; a null cursor is allowed and is
        // simply not closed.
        try (
            final Cursor fromCursor = contentResolver
                .query(
                    contentUri,
                    new String[] {
                        "_id",
                        "guid"
                    },
                    "item_type=? AND user_id=?",
                    new String[] { type.name(), String.valueOf(userId) },
                    null
                )
        ) {
            if (fromCursor != null) {
                // Sizing by count / 0.75 + 1 keeps a HashMap with its default 0.75 load factor
                // from resizing. For example, 30 rows give an initial capacity of 41.
                final Map<String, Long> result = new HashMap<>(
                    (int) (fromCursor.getCount() / 0.75) + 1
                );

                while (fromCursor.moveToNext()) {
                    // Column 1 is the guid, used as the key, and column 0 is the row _id, used as
                    // the value, following the projection order.
                    result.put(fromCursor.getString(1), fromCursor.getLong(0));
                }
                return result;
            } else {
                return Collections.emptyMap();
            }
        }
    }

    /**
     * Same as queryIdsByContentType, but rows are selected by video_provider name and keyed by
     * video_id.
     */
    @NonNull
    public final Map<String, Long> queryIdsByProvider(@NonNull ContentResolver contentResolver,
                                                      @NonNull Uri contentUri,
                                                      @NonNull String provider) {
        try (
            final Cursor fromCursor = contentResolver
                .query(
                    contentUri,
                    new String[] { "_id", "video_id" },
                    "video_provider=? AND user_id=?",
                    new String[] { provider, String.valueOf(userId) },
                    null
                )
        ) {
            if (fromCursor != null) {
                final Map<String, Long> result = new HashMap<>(
                    (int) (fromCursor.getCount() / 0.75F) + 1
                );
                while (fromCursor.moveToNext()) {
                    result.put(fromCursor.getString(1), fromCursor.getLong(0));
                }
                return result;
            } else {
                return Collections.emptyMap();
            }
        }
    }

    public static final Parcelable.Creator<DeprecatedProviderVideoMigrationCommand> CREATOR =
        new Parcelable.Creator<DeprecatedProviderVideoMigrationCommand>() {

            @Override
            public DeprecatedProviderVideoMigrationCommand createFromParcel(Parcel source) {
                return new DeprecatedProviderVideoMigrationCommand(source);
            }

            @Override
            public DeprecatedProviderVideoMigrationCommand[] newArray(int size) {
                return new DeprecatedProviderVideoMigrationCommand[size];
            }
        };

    /**
     * Builds a command that moves the user's Brightcove records to JW Player. Brightcove updates
     * in place, and the mapping comes from JwPlayerSource.getBrightcoveMapping.
     */
    @NonNull
    public static DeprecatedProviderVideoMigrationCommand getBrightcoveInstance(long userId) {
        return new DeprecatedProviderVideoMigrationCommand(
            userId,
            new BrightcoveSource(),
            new JwPlayerSource()
        );
    }

    /**
     * Builds a command that moves the user's IGN records to JW Player. IGN updates in place, and
     * the mapping comes from JwPlayerSource.getIgnMapping.
     */
    @NonNull
    public static DeprecatedProviderVideoMigrationCommand getIgnInstance(long userId) {
        return new DeprecatedProviderVideoMigrationCommand(
            userId,
            new IgnSource(),
            new JwPlayerSource()
        );
    }

    /**
     * getContentType feeds the history item_type match and getName feeds the video_provider match.
     * getMappingFor must return a map keyed by this source's ids and valued by the other source's
     * ids.
     */
    public interface VideoSource extends Parcelable {
        @NonNull
        ContentType getContentType();

        @NonNull
        String getName();

        /**
         * @return true if video history records of this source are updated or deleted in place,
         * false if records for the target source are inserted instead
         */
        boolean updatesInPlace();

        @NonNull
        Map<String, String> getJwPlayerMapping(@NonNull Context context);

        @NonNull
        Map<String, String> getMappingFor(@NonNull Context context, @NonNull VideoSource other);

        @NonNull
        Map<String, String> getBrightcoveMapping(@NonNull Context context);

        @NonNull
        Map<String, String> getIgnMapping(@NonNull Context context);
    }

    /**
     * Sources hold no state, so an empty parcel body is enough. Each mapping getter throws by
     * default, so only the pairs a subclass overrides are supported.
     */
    public abstract static class BaseSource implements VideoSource {
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        @Override
        @NonNull
        public Map<String, String> getJwPlayerMapping(@NonNull Context context) {
            throw new UnsupportedOperationException();
        }

        @Override
        @NonNull
        public Map<String, String> getBrightcoveMapping(@NonNull Context context) {
            throw new UnsupportedOperationException();
        }

        @Override
        @NonNull
        public Map<String, String> getIgnMapping(@NonNull Context context) {
            throw new UnsupportedOperationException();
        }
    }

    public static class JwPlayerSource extends BaseSource {

        @Override
        @NonNull
        public ContentType getContentType() {
            return ContentType.VIDEO_JW;
        }

        @Override
        @NonNull
        public String getName() {
            return "jwplayer";
        }

        @Override
        public boolean updatesInPlace() {
            return false;
        }

        /**
         * Dispatches to the target's getJwPlayerMapping; every source shown here inherits the
         * throwing default for it, so JW Player as a source always fails.
         */
        @Override
        @NonNull
        public Map<String, String> getMappingFor(
            @NonNull Context context,
            @NonNull VideoSource other) {
            return other.getJwPlayerMapping(context);
        }

        @Override
        @NonNull
        public Map<String, String> getBrightcoveMapping(@NonNull Context context) {
            return ParseVideoIdsMappingCommand.getBrightcoveJwInstance(context);
        }

        @Override
        @NonNull
        public Map<String, String> getIgnMapping(@NonNull Context context) {
            return ParseVideoIdsMappingCommand.getIgnJwInstance(context);
        }

        public static final Parcelable.Creator<JwPlayerSource> CREATOR =
            new Parcelable.Creator<JwPlayerSource>() {

                @Override
                public JwPlayerSource createFromParcel(Parcel source) {
                    return new JwPlayerSource();
                }

                @Override
                public JwPlayerSource[] newArray(int size) {
                    return new JwPlayerSource[size];
                }
            };
    }

    public static class IgnSource extends BaseSource {

        @Override
        @NonNull
        public ContentType getContentType() {
            return ContentType.VIDEO_IGN;
        }

        @Override
        @NonNull
        public String getName() {
            return "ign";
        }

        @Override
        public boolean updatesInPlace() {
            return true;
        }

        @Override
        @NonNull
        public Map<String, String> getMappingFor(
            @NonNull Context context,
            @NonNull VideoSource other) {
            return other.getIgnMapping(context);
        }

        @Override
        @NonNull
        public Map<String, String> getBrightcoveMapping(@NonNull Context context) {
            // Fixed table of 41 entries; the capacity of 55 is just above 41 / 0.75, so the map
            // does not resize. This table is used when a Brightcove source migrates to IGN, with
            // Brightcove ids as keys.
            final Map<String, String> mapping = new HashMap<>(55);

            mapping.put("2502984784001", "542bde0da9f5b4d6deb1d48b9d68736f");
            mapping.put("2503191827001", "792fb0ad38c9833bca1f02fabb42085c");
            mapping.put("2503467947001", "fb0c76dd942d588c62845815caed33a2");
            mapping.put("2503191844001", "702ac1e9eabe06e937bbf48b01e4f69e");
            mapping.put("2503125894001", "90c5972591f819f63e6e83eae2c81a92");

            mapping.put("2502981941001", "95a528cf3862ba230b8870a2a81e9802");
            mapping.put("2503001830001", "ecc3ac62fd833f1fab0673edb49ca250");
            mapping.put("2502984811001", "3ccf5868a0be9ebd1345f0515e3fcd61");
            mapping.put("2502981948001", "21878b6c07311a739974d93b71b59a20");
            mapping.put("2503001890001", "edf3115774d5f4653fd1bd9991b9891f");

            mapping.put("2503125837001", "d657514b99998dc1a4175899efcbcb3c");
            mapping.put("2495057797001", "9b4b3268c584351de7966204d63a2731");
            mapping.put("2503135930001", "98999ad781b58e58949166aa8119256c");
            mapping.put("2494098302001", "5b6a69f1d59eae3a8f7cfac984487578");
            mapping.put("2495428349001", "40bfb79ceb16a484e87677726a60a038");

            mapping.put("2495195638001", "28dc9b131620c1245f1a5f3d99b0f256");
            mapping.put("2503125836001", "0427f2d99fa02bf127721ae61922f0c0");
            mapping.put("2495284459001", "ab3591deb4a223e2785ff6c3579ee6c4");
            mapping.put("2495401389001", "199e74fcfb6bbc830c77be6e2dd250b7");
            mapping.put("2495316591001", "25531a0d1fc2b4e8fa8903f90485f498");

            mapping.put("2503125834001", "c5615f475a46cbbe0b5463123b3f9ca1");
            mapping.put("2495497464001", "0d50039aaa76cdc6e9c0fe3cdb4baa8a");
            mapping.put("2503001896001", "b7152e5e6f4cd1e4dfd58d7ff0aa0d02");
            mapping.put("2503191792001", "887187ef6f5ff69361da942b49684594");
            mapping.put("2495379284001", "0a869c99c50497f5671f893007f32255");

            mapping.put("2503210541001", "ee6c37a41f89d3979b265aa2fb12d818");
            mapping.put("2503125831001", "ef0a3c420a9452504daff749c64fc163");
            mapping.put("2495657185001", "b534a8c8a1f11c64fcdcb486966a077d");
            mapping.put("2503093128001", "ef6bf30192fa1896e93e4068351afabb");
            mapping.put("2495657197001", "9d176118a18864b42bb6afa24b06ac19");

            mapping.put("2503135999001", "2223864b776cebe8886a4d633df8b37d");
            mapping.put("2494546772001", "0da27a5dc5291d7f494b13226c0c7934");
            mapping.put("2503093197001", "70471723c78d6ea99b8b640cbde50afc");
            mapping.put("2494546682001", "b658e09d1c5a3dcbb5a281a0dfddbb24");
            mapping.put("2494098330001", "6bab4f781721242d8911edd9c697ff95");

            mapping.put("2494653296001", "530b4251de581379bdb1886f157dc579");
            mapping.put("2494400849001", "3285f5f99a660fb4711e77468d9d266e");
            mapping.put("2494817972001", "53e3fa83171ce5a526f9a1e548a3e8d0");
            mapping.put("2494098309001", "eb55a4ad99cb4e3e8342199accdec5d4");
            mapping.put("2494865772001", "8b52f680ab39dbc5b80dbaaf63beb618");

            mapping.put("2503093192001", "795f4c7095a9efa4db807330e217b1f2");
            return mapping;
        }

        public static final Parcelable.Creator<IgnSource> CREATOR =
            new Parcelable.Creator<IgnSource>() {

                @Override
                public IgnSource createFromParcel(Parcel source) {
                    return new IgnSource();
                }

                @Override
                public IgnSource[] newArray(int size) {
                    return new IgnSource[size];
                }
            };
    }

    /**
     * Brightcove overrides no mapping getter, so any migration targeting it throws
     * UnsupportedOperationException.
     */
    public static class BrightcoveSource extends BaseSource {

        @Override
        @NonNull
        public ContentType getContentType() {
            return ContentType.VIDEO_BRIGHTCOVE;
        }

        @Override
        @NonNull
        public String getName() {
            return "brightcove";
        }

        @Override
        public boolean updatesInPlace() {
            return true;
        }

        @Override
        @NonNull
        public Map<String, String> getMappingFor(
            @NonNull Context context,
            @NonNull VideoSource other) {
            return other.getBrightcoveMapping(context);
        }

        public static final Parcelable.Creator<BrightcoveSource> CREATOR =
            new Parcelable.Creator<BrightcoveSource>() {

                @Override
                public BrightcoveSource createFromParcel(Parcel source) {
                    return new BrightcoveSource();
                }

                @Override
                public BrightcoveSource[] newArray(int size) {
                    return new BrightcoveSource[size];
                }
            };
    }
}
