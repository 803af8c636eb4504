/*
 * A Callable with two jobs, chosen by kind. Kind 0 runs a Room query for work specs inside a
 * transaction, gathers the ids in a first pass, has the owner load their tags and progress, then
 * builds WorkInfoPojo rows in a second pass. finalize then releases that query. Any other kind
 * loads a native article for the input string with the owner's context and returns whether one
 * came back. owner and input are cast according to kind, so their types must match it.
 */
package app.consent2;

import android.database.Cursor;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkDatabase;

import app.community.NativeArticleLoader;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.work.impl.model.WorkSpec;
import app.loaders2.ResolveDeeplinkLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

public final class WorkSpecQueryCallable implements Callable {

    /**
     * 0 selects the work-spec query; any other value selects the article lookup.
     */
    public final int kind;

    public final Object owner;

    public final Object input;

    public WorkSpecQueryCallable(int kind, Object owner, Object input) {
        this.kind = kind;
        this.owner = owner;
        this.input = input;
    }

    @Override
    public void finalize() throws Throwable {
        switch (kind) {
            case 0:
                ((RoomSQLiteQuery) input).release();
                return;
            default:
                super.finalize();
                return;
        }
    }

    @Override
    public final Object call() {
        switch (kind) {
            case 0:
            {
                final WorkSpecDao owner = (WorkSpecDao) this.owner;
                final WorkDatabase database = owner.database;
                // The whole read, including the tag and progress lookups, runs in one transaction.
                // It is marked successful only after the list is built, and it ends in finally
                // even on failure.
                database.beginTransaction();
                try {
                    final Cursor cursor = DBUtil.query(database, (RoomSQLiteQuery) input, true);
                    try {
                        final HashMap<String, ArrayList<String>> tagsMap = new HashMap<>();
                        final HashMap<String, ArrayList<Data>> progressMap = new HashMap<>();
                        // First pass: creates an empty tag list and an empty progress list for
                        // each distinct id in column 0, so the owner can fill both maps at once.
                        // Rows with the same id share one entry.
                        while (cursor.moveToNext()) {
                            if (tagsMap.get(cursor.getString(0)) == null) {
                                tagsMap.put(cursor.getString(0), new ArrayList<>());
                            }
                            if (progressMap.get(cursor.getString(0)) == null) {
                                progressMap.put(cursor.getString(0), new ArrayList<>());
                            }
                        }
                        // Rewinds so that the next moveToNext starts again at the first row.
                        cursor.moveToPosition(-1);
                        owner.loadTags(tagsMap);
                        owner.loadProgress(progressMap);
                        final ArrayList list = new ArrayList(cursor.getCount());
                        while (cursor.moveToNext()) {
                            // Columns 0 to 4 and 13 to 21 fill the pojo directly, while columns 5
                            // to 12 build the Constraints.
                            final String string = cursor.isNull(0) ? null : cursor.getString(0);
                            final WorkInfo.State workStateFromInt = CommonUtils.workStateFromInt(cursor.getInt(1));
                            byte[] blob;
                            if (cursor.isNull(2)) {
                                blob = null;
                            } else {
                                blob = cursor.getBlob(2);
                            }
                            // A null blob is passed to Data.fromByteArray as it is.
                            final Data data = Data.fromByteArray(blob);
                            final int int1 = cursor.getInt(3);
                            final int int2 = cursor.getInt(4);
                            final long long1 = cursor.getLong(13);
                            final long long2 = cursor.getLong(14);
                            final long long3 = cursor.getLong(15);
                            final BackoffPolicy backoffPolicyFromInt = CommonUtils.backoffPolicyFromInt(cursor.getInt(16));
                            final long long4 = cursor.getLong(17);
                            final long long5 = cursor.getLong(18);
                            final int int3 = cursor.getInt(19);
                            final long long6 = cursor.getLong(20);
                            final int int4 = cursor.getInt(21);
                            final NetworkType networkTypeFromInt = CommonUtils.networkTypeFromInt(cursor.getInt(5));
                            // Columns 6 to 9 hold booleans as ints; any nonzero value is true.
                            final boolean b = cursor.getInt(6) != 0;
                            final boolean b2 = cursor.getInt(7) != 0;
                            final boolean b3 = cursor.getInt(8) != 0;
                            final boolean b4 = cursor.getInt(9) != 0;
                            final long long7 = cursor.getLong(10);
                            final long long8 = cursor.getLong(11);
                            byte[] blob2;
                            if (cursor.isNull(12)) {
                                blob2 = null;
                            } else {
                                blob2 = cursor.getBlob(12);
                            }
                            // Column 12 holds a serialized URI set, which is deserialized into the
                            // constraints.
                            final Constraints constraints = new Constraints(networkTypeFromInt, b, b2, b3, b4, long7, long8, CommonUtils.deserializeUriSet(blob2));
                            ArrayList<String> tagsForWorkSpecId;
                            // An id missing from a map gets a fresh empty list, so each pojo
                            // receives non-null tags and progress.
                            if ((tagsForWorkSpecId = tagsMap.get(cursor.getString(0))) == null) {
                                tagsForWorkSpecId = new ArrayList<>();
                            }
                            ArrayList<Data> progressForWorkSpecId;
                            if ((progressForWorkSpecId = progressMap.get(cursor.getString(0))) == null) {
                                progressForWorkSpecId = new ArrayList<>();
                            }
                            // The argument order differs from the column order: int2, from column
                            // 4, is passed after int3 and long5.
                            list.add(new WorkSpec.WorkInfoPojo(string, workStateFromInt, data, long1, long2, long3, constraints, int1, backoffPolicyFromInt, long4, long5, int3, int2, long6, int4, tagsForWorkSpecId, progressForWorkSpecId));
                        }
                        database.setTransactionSuccessful();
                        return list;
                    } finally {
                        cursor.close();
                    }
                } finally {
                    database.endTransaction();
                }
            }
            default:
                // Runs the loader synchronously with the owner's context and a null second
                // argument. It returns a boxed true only when getArticle yields a non-null
                // article.
                return NativeArticleLoader.getArticle(new NativeArticleLoader((String) input).execute(((ResolveDeeplinkLoader) owner).getContext(), null)) != null;
        }
    }
}
