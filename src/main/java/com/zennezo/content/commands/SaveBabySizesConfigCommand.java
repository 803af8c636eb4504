/*
 * Brings the stored baby-size configuration in line with a BabySizes object. It reads the current
 * size, category and sponsor rows, diffs them against the new data, and applies the resulting
 * inserts, updates and deletes in one applyBatch call. run hands the command's sizes to saveSizes,
 * which calls loadExisting, then addAllOperations, then notifies the BabySizesAll URI when the
 * batch returned results. The diff consumes its inputs: categories are stripped from the incoming
 * sizes, and matched weeks are removed from the loaded records. The static LOCK and deleteMissing
 * are shared by every instance.
 */
package com.zennezo.content.commands;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.SparseArrayCompat;
import androidx.core.util.ObjectsCompat;

import com.zennezo.content.WTEContentContract;
import com.zennezo.content.model.babysize.BabySize;
import com.zennezo.content.model.babysize.BabySizes;
import com.zennezo.content.model.babysize.Category;
import com.zennezo.content.model.babysize.Sponsor;
import com.zennezo.net.Status;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.BabySizeUtils;
import com.zennezo.utils.restorerecords.BabySizeCategorySponsorCursorHelper;
import com.zennezo.utils.restorerecords.BabySizeCursorHelper;
import com.zennezo.utils.restorerecords.RestoreRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public class SaveBabySizesConfigCommand extends ServiceCommand {
    public static final String LOG_TAG = SaveBabySizesConfigCommand.class.getSimpleName();

    /**
     * Nothing in this class acquires it; lock() and unlock() expose it so callers can keep saves
     * from overlapping. Each lock() needs a matching unlock() on the same thread, because
     * ReentrantLock throws IllegalMonitorStateException otherwise.
     */
    public static final ReentrantLock LOCK = new ReentrantLock();
    /**
     * Static, so every instance shares it. Constructing any command with the boolean constructor
     * overwrites it; each command keeps its own copy taken when it is constructed.
     */
    public static final AtomicBoolean deleteMissing = new AtomicBoolean(true);

    /**
     * Decides whether stored categories and sponsors absent from the new data are deleted. Stored
     * weeks absent from the new data are deleted whatever its value.
     */
    private final boolean deleteMissingFlag;

    @NonNull
    public final BabySizes sizes;

    public SaveBabySizesConfigCommand(@NonNull BabySizes sizes, boolean deleteMissing) {
        SaveBabySizesConfigCommand.deleteMissing.set(deleteMissing);
        this.deleteMissingFlag = deleteMissing;
        this.sizes = sizes;
    }

    public static void lock() {
        SaveBabySizesConfigCommand.LOCK.lock();
    }

    public static void unlock() {
        SaveBabySizesConfigCommand.LOCK.unlock();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SaveBabySizesConfigCommand that = (SaveBabySizesConfigCommand) o;
        // Only sizes take part in equality and hashing, so two commands that differ only in their
        // delete flag compare equal.
        return ObjectsCompat.equals(sizes, that.sizes);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(sizes);
    }

    @NonNull
    public static ExistingRecords loadExisting(@NonNull ContentResolver contentResolver) {
        // Weeks are the keys; 42 is only the initial capacity, and the array grows if more weeks
        // are stored.
        SparseArrayCompat<BabySize> selected = new SparseArrayCompat<>(42);
        try (Cursor cursor = contentResolver.query(WTEContentContract.BabySizesAll.CONTENT_URI,
                BabySizeCursorHelper.PROJECTION_NO_SPONSOR,
                null, null, null)) {
            if (cursor != null) {
                BabySizeCursorHelper helper = new BabySizeCursorHelper(cursor, false);
                while (cursor.moveToNext()) {
                    BabySizeCursorHelper.Data data = helper.fromCursorRow(cursor);
                    final BabySize babySize = data.babySize;
                    // The query can return several rows for one week, each carrying a category.
                    // The first row seen for a week becomes the stored BabySize, and each later
                    // row for that week adds only its category to it.
                    BabySize target = selected.get(babySize.getWeek());
                    if (target == null) {
                        selected.put(babySize.getWeek(), babySize);
                    } else {
                        target.addCategory(data.category);
                    }
                }
            }
        }
        Map<String, Sponsor> selectedSponsors = new HashMap<>();
        try (Cursor cursor = contentResolver.query(WTEContentContract.BabySizeCategorySponsor.CONTENT_URI,
                BabySizeCategorySponsorCursorHelper.PROJECTION,
                null, null, null)) {
            if (cursor != null) {
                final RestoreRecord<Sponsor> helper = new BabySizeCategorySponsorCursorHelper(cursor);
                while (cursor.moveToNext()) {
                    Sponsor sponsor = helper.fromCursorRow(cursor);
                    // Rows the helper cannot turn into a sponsor are skipped. If two rows share a
                    // type, the later one replaces the earlier.
                    if (sponsor != null) {
                        selectedSponsors.put(sponsor.getType(), sponsor);
                    }
                }
            }
        }
        return new ExistingRecords(selected, selectedSponsors);
    }

    /**
     * For each incoming size, emits an insert when the week is not stored, or an update by week
     * path when the size row differs, then diffs its categories by type. Example: incoming week 12
     * has categories A and B, stored week 12 has B and C, B's values differ, and the flag is set.
     * The batch then gets an insert for A, an update for B selected by week 12 and type B, and a
     * delete for C.
     */
    public final void addBabySizeOperations(
            @NonNull ArrayList<ContentProviderOperation> ops,
            @NonNull BabySizes sizes,
            @NonNull ExistingRecords existingRecords) {
        for (BabySize size : sizes.getBabySizes()) {
            List<Category> categories = drainCategories(size);
            int week = size.getWeek();
            BabySize storedSize = existingRecords.sizesByWeek.get(week);
            // Removing the week here leaves in the array only stored weeks that the new data
            // lacks, and the loop after this one deletes them.
            existingRecords.sizesByWeek.remove(week);
            // Both sides are drained before the comparison, so the equality check below sees the
            // size rows without their categories; categories are diffed separately.
            List<Category> existingCategories = drainCategories(storedSize);
            if (!ObjectsCompat.equals(size, storedSize)) {
                ops.add(
                        (storedSize == null ? ContentProviderOperation.newInsert(
                                WTEContentContract.BabySizes.CONTENT_URI) :
                                        ContentProviderOperation.newUpdate(
                                                Uri.withAppendedPath(
                                                        WTEContentContract.BabySizes.CONTENT_URI,
                                                        String.valueOf(week))))
                                .withValues(BabySizeCursorHelper.toContentValues(size)).build());
            }
            Set<String> categoryTypes = new HashSet<>();
            for (Category category : categories) {
                String catType = category.getType();
                categoryTypes.add(catType);
                // The stored category with the same type is the match. With no match the category
                // is inserted; otherwise it is updated only if its values differ.
                Category frozenCategory = BabySizeUtils.getCategory(existingCategories, catType);
                if (!ObjectsCompat.equals(category, frozenCategory)) {
                    ops.add((frozenCategory == null ? ContentProviderOperation
                            .newInsert(WTEContentContract.BabySizeCategories.CONTENT_URI) :
                                    ContentProviderOperation
                                            .newUpdate(WTEContentContract.BabySizeCategories.CONTENT_URI)
                                            .withSelection("week=? AND ct_type=?",
                                                    new String[]{String.valueOf(week), catType}))
                            .withValues(BabySizeCursorHelper.toContentValues(week, category))
                            .build());
                }
            }
            if (deleteMissingFlag) {
                // Any stored category whose type no incoming category used is deleted by week and
                // type.
                for (int i = existingCategories.size() - 1; i >= 0; --i) {
                    Category storedCategory = existingCategories.get(i);
                    String catType = storedCategory.getType();
                    if (!categoryTypes.contains(catType)) {
                        ops.add(ContentProviderOperation
                                .newDelete(WTEContentContract.BabySizeCategories.CONTENT_URI)
                                .withSelection("week=? AND ct_type=?",
                                        new String[]{String.valueOf(week), catType}).build());
                    }
                }
            }
        }
        // Remove missing sizes, if any
        for(int i = 0, size = existingRecords.sizesByWeek.size(); i < size; ++i) {
            // Runs even when deleteMissingFlag is false. Each remaining key is a stored week that
            // the new data lacks, and it is deleted by its week path.
            int week = existingRecords.sizesByWeek.keyAt(i);
            ops.add(ContentProviderOperation.newDelete(
            Uri.withAppendedPath(WTEContentContract.BabySizes.CONTENT_URI, String.valueOf(week))).
                    build());
        }
    }

    /**
     * Sponsors are matched by type: a new type is inserted, a changed one is updated by cts_type,
     * and with the flag set any stored type not collected in sponsorTypes is deleted. This method
     * only reads existingRecords, so the earlier size pass does not affect it.
     */
    public final void addSponsorOperations(
            @NonNull ArrayList<ContentProviderOperation> ops,
            @NonNull BabySizes sizes,
            @NonNull ExistingRecords existingRecords) {
        Set<String> sponsorTypes = new HashSet<>();
        for (Sponsor sponsor : sizes.getSponsors()) {
            String type = sponsor.getType();
            sponsorTypes.add(type);
            Sponsor storedSponsor = existingRecords.sponsorsByType.get(type);
            if (!ObjectsCompat.equals(sponsor, storedSponsor)) {
                ops.add((storedSponsor == null ? ContentProviderOperation
                        .newInsert(WTEContentContract.BabySizeCategorySponsor.CONTENT_URI) :
                                ContentProviderOperation
                                        .newUpdate(WTEContentContract.BabySizeCategorySponsor.CONTENT_URI)
                                        .withSelection(
                                                "cts_type=?", new String[]{type})).withValues(
                        BabySizeCategorySponsorCursorHelper.toContentValues(sponsor)).build());
            }
        }
        if (deleteMissingFlag) {
            for (Sponsor sponsor : existingRecords.sponsorsByType.values()) {
                String type = sponsor.getType();
                if (!sponsorTypes.contains(type)) {
                    ops.add(ContentProviderOperation
                            .newDelete(WTEContentContract.BabySizeCategorySponsor.CONTENT_URI)
                            .withSelection(
                                    "cts_type=?", new String[]{type}).build());
                }
            }
        }
    }

    /**
     * Leaves the given size with no categories, so the diff changes the incoming BabySizes. A null
     * size, as for a week not stored yet, gives an immutable empty list, which the diff only
     * reads.
     */
    @NonNull
    public static List<Category> drainCategories(@Nullable BabySize babySize) {
        if (babySize != null) {
            // Copy list here because we gonna empty it
            List<Category> categories = new ArrayList<>(babySize.getCategories());
            babySize.clearCategories();
            return categories;
        }
        return Collections.emptyList();
    }

    public final void addAllOperations(
            @NonNull ArrayList<ContentProviderOperation> ops,
            @NonNull BabySizes sizes,
            @NonNull ExistingRecords existingRecords) {
        // Sizes go before sponsors, so every size and category operation precedes every sponsor
        // operation in the batch.
        addBabySizeOperations(ops, sizes, existingRecords);
        addSponsorOperations(ops, sizes, existingRecords);
    }

    /**
     * Holds the rows loaded by loadExisting. addBabySizeOperations removes weeks from sizesByWeek
     * and drains their categories, so one instance serves a single diff.
     */
    public static class ExistingRecords {
        public final SparseArrayCompat<BabySize> sizesByWeek;
        public final Map<String, Sponsor> sponsorsByType;

        public ExistingRecords(SparseArrayCompat<BabySize> sizesByWeek, Map<String, Sponsor>
                sponsorsByType) {
            this.sizesByWeek = sizesByWeek;
            this.sponsorsByType = sponsorsByType;
        }
    }

    public final void saveSizes(BabySizes sizes, Bundle status) {
        try {
            ContentResolver cr = getContext().getContentResolver();
            ExistingRecords selected = loadExisting(cr);
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            addAllOperations(ops, sizes, selected);
            int numOps = 0;
            // An empty diff skips applyBatch, leaves numOps at 0 and sends no change notification,
            // yet still reports success.
            if (!ops.isEmpty()) {
                // All operations go to the provider under this authority in one call, in the order
                // they were added.
                ContentProviderResult[] results = cr.applyBatch("com.zennezo.provider", ops);
                numOps = results.length;
            }
            if (numOps > 0) {
                // Observers are notified once, on the BabySizesAll URI, however many operations
                // ran.
                cr.notifyChange(WTEContentContract.BabySizesAll.CONTENT_URI, null);
            }
            Status.SUCCESS.setStatus(status, 200);
        } catch (SQLException | RemoteException | OperationApplicationException ex) {
            logException("Fail to save baby sizes", ex);
            Status.ERROR.setStatus(status, 500);
        }
    }

    /**
     * saveSizes fills the bundle that is returned here; run itself takes no lock.
     */
    @NonNull
    @Override
    public Bundle run() {
        final Bundle status = new Bundle();
        saveSizes(sizes, status);
        return status;
    }

    public static final Parcelable.Creator<SaveBabySizesConfigCommand> CREATOR =
            new Parcelable.Creator<SaveBabySizesConfigCommand>() {
                public SaveBabySizesConfigCommand createFromParcel(Parcel source) {
                    return new SaveBabySizesConfigCommand(source);
                }

                public SaveBabySizesConfigCommand[] newArray(int size) {
                    return new SaveBabySizesConfigCommand[size];
                }
            };

    /**
     * Leaves deleteMissing untouched, so an unparcelled command uses whatever value the shared
     * flag holds when it is unparcelled.
     */
    public SaveBabySizesConfigCommand(Parcel parcel) {
        deleteMissingFlag = deleteMissing.get();
        sizes = parcel.readParcelable(BabySizes.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes sizes alone, matching the single readParcelable in the parcel constructor.
        dest.writeParcelable(sizes, flags);
    }
}
