/*
 * Converts the three profile record types between the app's com.zennezo content models and the
 * app.ads2 stored classes that the cursor helpers read and write, and builds a User from an
 * app.ads2 Pregnancy. Each toStored and fromStored pair copies the same fields in opposite
 * directions. Every converter maps null to null, so arrays of records can be converted element by
 * element without checks. The toContentValues methods feed a converted record into the matching
 * cursor helper to get column values. The nested Rows classes go the other way, turning cursor
 * rows into content models through a helper built once per cursor.
 */
package com.zennezo.net.commands;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.Child;
import com.zennezo.content.model.MemoryRecord;
import com.zennezo.content.model.TryingToConceive;
import com.zennezo.content.model.User;
import com.zennezo.utils.restorerecords.ChildCursorHelper;
import com.zennezo.utils.restorerecords.MemoryRecordCursorHelper;
import com.zennezo.utils.restorerecords.RestoreRecord;
import com.zennezo.utils.restorerecords.TryingToConceiveCursorHelper;

import app.ads2.ConceptionAttempt;
import app.ads2.Pregnancy;

/**
 * The profile records (child, memory record, trying-to-conceive record) as the user commands and
 * loaders of com.zennezo keep them, and in the stored form that the cursor helpers read and write
 * and the matchers compare (app.ads2 Child, MemoryRecord, ConceptionAttempt): field for field,
 * both ways. A null record stays null.
 */
public final class StoredRecords {

    /**
     * Private, so the class, which holds only static converters and nested row readers, is never
     * instantiated.
     */
    private StoredRecords() {
    }

    /**
     * Copies fifteen fields onto a new stored child, and four are renamed on the way:
     * serverPregnancyUid becomes pregnancyId, active becomes isLive, reportedBirth becomes
     * hasReportedBirth and childrenCount becomes parity. A field added here must also be added to
     * fromStored, or it is lost on a round trip.
     */
    @Nullable
    public static app.ads2.Child toStored(@Nullable Child child) {
        if (child == null) {
            return null;
        }
        app.ads2.Child stored = new app.ads2.Child();
        stored.localId = child.localId;
        stored.serverId = child.serverId;
        stored.serverUid = child.serverUid;
        stored.pregnancyId = child.serverPregnancyUid;
        stored.birthday = child.birthday;
        stored.expectedBirthday = child.expectedBirthday;
        stored.isLive = child.active;
        stored.hasReportedBirth = child.reportedBirth;
        stored.name = child.name;
        stored.gender = child.gender;
        stored.relationship = child.relationship;
        stored.birthExperience = child.birthExperience;
        stored.isUserReportedBirth = child.userReportedBirth;
        stored.isFirstPregnancy = child.firstPregnancy;
        stored.parity = child.childrenCount;
        return stored;
    }

    /**
     * Inverse of toStored(Child): the same fifteen fields with the same renames reversed, so
     * fromStored(toStored(c)) carries back every field either method copies.
     */
    @Nullable
    public static Child fromStored(@Nullable app.ads2.Child stored) {
        if (stored == null) {
            return null;
        }
        Child child = new Child();
        child.localId = stored.localId;
        child.serverId = stored.serverId;
        child.serverUid = stored.serverUid;
        child.serverPregnancyUid = stored.pregnancyId;
        child.birthday = stored.birthday;
        child.expectedBirthday = stored.expectedBirthday;
        child.active = stored.isLive;
        child.reportedBirth = stored.hasReportedBirth;
        child.name = stored.name;
        child.gender = stored.gender;
        child.relationship = stored.relationship;
        child.birthExperience = stored.birthExperience;
        child.userReportedBirth = stored.isUserReportedBirth;
        child.firstPregnancy = stored.isFirstPregnancy;
        child.childrenCount = stored.parity;
        return child;
    }

    /**
     * Copies the fourteen memory-record fields one to one, dropping only the m and mIs prefixes
     * (mIsHealingActive becomes healingActive); fromStored below reads back the same fourteen.
     */
    @Nullable
    public static app.ads2.MemoryRecord toStored(@Nullable MemoryRecord record) {
        if (record == null) {
            return null;
        }
        app.ads2.MemoryRecord stored = new app.ads2.MemoryRecord();
        stored.localId = record.mLocalId;
        stored.serverUid = record.mServerUid;
        stored.serverPregnancyUid = record.mServerPregnancyUid;
        stored.serverChildUid = record.mServerChildUid;
        stored.localChildId = record.mLocalChildId;
        stored.timeOfLoss = record.mTimeOfLoss;
        stored.name = record.mName;
        stored.dateToRemember = record.mDateToRemember;
        stored.dateCreated = record.mDateCreated;
        stored.dateModified = record.mDateModified;
        stored.healingActive = record.mIsHealingActive;
        stored.memoryEnabled = record.mIsMemoryEnabled;
        stored.userHealingReported = record.mIsUserHealingReported;
        stored.userMemoryReported = record.mIsUserMemoryReported;
        return stored;
    }

    /**
     * Builds a new MemoryRecord field for field from the stored one, the inverse of
     * toStored(MemoryRecord).
     */
    @Nullable
    public static MemoryRecord fromStored(@Nullable app.ads2.MemoryRecord stored) {
        if (stored == null) {
            return null;
        }
        MemoryRecord record = new MemoryRecord();
        record.mLocalId = stored.localId;
        record.mServerUid = stored.serverUid;
        record.mServerPregnancyUid = stored.serverPregnancyUid;
        record.mServerChildUid = stored.serverChildUid;
        record.mLocalChildId = stored.localChildId;
        record.mTimeOfLoss = stored.timeOfLoss;
        record.mName = stored.name;
        record.mDateToRemember = stored.dateToRemember;
        record.mDateCreated = stored.dateCreated;
        record.mDateModified = stored.dateModified;
        record.mIsHealingActive = stored.healingActive;
        record.mIsMemoryEnabled = stored.memoryEnabled;
        record.mIsUserHealingReported = stored.userHealingReported;
        record.mIsUserMemoryReported = stored.userMemoryReported;
        return record;
    }

    /**
     * Only four fields are carried for a trying-to-conceive record: local id, start date,
     * conception type and the active flag.
     */
    @Nullable
    public static ConceptionAttempt toStored(@Nullable TryingToConceive record) {
        if (record == null) {
            return null;
        }
        ConceptionAttempt stored = new ConceptionAttempt();
        stored.localId = record.mLocalId;
        stored.startDate = record.mStartDate;
        stored.conceptionType = record.mConceptionType;
        stored.active = record.mIsActive;
        return stored;
    }

    /**
     * Builds a new TryingToConceive from the same four stored fields; nothing else is set on it.
     */
    @Nullable
    public static TryingToConceive fromStored(@Nullable ConceptionAttempt stored) {
        if (stored == null) {
            return null;
        }
        TryingToConceive record = new TryingToConceive();
        record.mLocalId = stored.localId;
        record.mStartDate = stored.startDate;
        record.mConceptionType = stored.conceptionType;
        record.mIsActive = stored.active;
        return record;
    }

    /**
     * The user as the account model (InsertUserCommand) keeps it, from the community profile: each
     * field goes to the User field that UserCursorHelper writes to the same column. User has no
     * state of residence, country of origin or body tone (imageUrl, thumbnailUrl, fetalSkinToneId),
     * so those are not carried.
     */
    @Nullable
    public static User toUser(@Nullable Pregnancy stored) {
        if (stored == null) {
            return null;
        }
        User user = new User();
        // The stored field names do not match the User fields they fill: localId goes to the
        // server id, name to the server uid, pregnancyId to the e-mail, uid to the screen name,
        // status to the gender, region and locale to the first and last names, expectedBirthday to
        // the creation date and birthType to the address status.
        user.mServerId = stored.localId;
        user.mServerUid = stored.name;
        user.mEmail = stored.pregnancyId;
        user.mScreenName = stored.uid;
        user.mGender = stored.status;
        user.mFirstName = stored.region;
        user.mLastName = stored.locale;
        user.mBirthday = stored.birthday;
        user.mDateCreated = stored.expectedBirthday;
        user.mAddressStatus = stored.birthType;
        // The setters are chained on the User's existing address object rather than on a new one;
        // when settings is null that address is left as the User had it.
        if (stored.settings != null) {
            user.mAddress.setGuid(stored.settings.id)
                    .setAddress1(stored.settings.line1)
                    .setAddress2(stored.settings.line2)
                    .setCity(stored.settings.city)
                    .setState(stored.settings.state)
                    .setZip(stored.settings.zip)
                    .setPostalCode(stored.settings.postalCode);
        }
        // A null children array leaves mChildren untouched; otherwise the new array has the same
        // length, and a null element stays null because fromStored maps null to null.
        if (stored.children != null) {
            user.mChildren = new Child[stored.children.length];
            for (int i = 0; i < stored.children.length; i++) {
                user.mChildren[i] = fromStored(stored.children[i]);
            }
        }
        // primary becomes the active memory record, and owner (below) becomes the
        // trying-to-conceive record; either is null when its stored side is null.
        user.mActiveMemoryRecord = fromStored(stored.primary);
        // Same rule as for children: a null array leaves mMemoryRecords as it was, and null
        // elements pass through as null.
        if (stored.pregnancies != null) {
            user.mMemoryRecords = new MemoryRecord[stored.pregnancies.length];
            for (int i = 0; i < stored.pregnancies.length; i++) {
                user.mMemoryRecords[i] = fromStored(stored.pregnancies[i]);
            }
        }
        user.mTryingToConceive = fromStored(stored.owner);
        return user;
    }

    /**
     * The child's row values. This form of the child has no skin tone, so FetalToneId is left out
     * and a stored tone stays as it is.
     */
    @NonNull
    public static ContentValues toContentValues(@NonNull Child child) {
        // The helper builds every column of the stored form, and the tone key is dropped from its
        // result afterwards; ContentValues.remove on a key that was never put does nothing.
        ContentValues cv = ChildCursorHelper.toContentValues(toStored(child));
        cv.remove("FetalToneId");
        return cv;
    }

    /**
     * The record is non-null, so toStored returns a stored record here and the helper never
     * receives null.
     */
    @NonNull
    public static ContentValues toContentValues(@NonNull MemoryRecord record) {
        return MemoryRecordCursorHelper.toContentValues(toStored(record));
    }

    /**
     * As for memory records, the non-null record guarantees the helper a non-null stored record.
     */
    @NonNull
    public static ContentValues toContentValues(@NonNull TryingToConceive record) {
        return TryingToConceiveCursorHelper.toContentValues(toStored(record));
    }

    /**
     * Child rows (the columns of ChildCursorHelper.PROJECTION).
     */
    public static final class ChildRows implements RestoreRecord<Child> {
        /**
         * Created once from the constructor's cursor and reused for every row read; public, so
         * callers can reach the helper directly.
         */
        public final ChildCursorHelper helper;

        public ChildRows(@NonNull Cursor cursor) {
            helper = new ChildCursorHelper(cursor);
        }

        /**
         * Reads the current row of c through the helper into an app.ads2.Child, then converts it
         * with fromStored.
         */
        @Override
        public Child fromCursorRow(Cursor c) {
            return fromStored(helper.fromCursor(c));
        }
    }

    /**
     * Memory record rows (the columns of MemoryRecordCursorHelper.PROJECTION).
     */
    public static final class MemoryRecordRows implements RestoreRecord<MemoryRecord> {
        /**
         * Created once from the constructor's cursor and reused for every memory row.
         */
        public final MemoryRecordCursorHelper helper;

        public MemoryRecordRows(@NonNull Cursor cursor) {
            helper = new MemoryRecordCursorHelper(cursor);
        }

        @Override
        public MemoryRecord fromCursorRow(Cursor c) {
            // Reads the row through the helper into the stored memory record, then converts it
            // with fromStored.
            return fromStored(helper.fromCursor(c));
        }
    }

    /**
     * Trying-to-conceive rows (the columns of TryingToConceiveCursorHelper.PROJECTION).
     */
    public static final class TryingToConceiveRows implements RestoreRecord<TryingToConceive> {
        /**
         * Created once from the constructor's cursor and reused for every trying-to-conceive row.
         */
        public final TryingToConceiveCursorHelper helper;

        public TryingToConceiveRows(@NonNull Cursor cursor) {
            helper = new TryingToConceiveCursorHelper(cursor);
        }

        @Override
        public TryingToConceive fromCursorRow(Cursor c) {
            // Reads the row through the helper's map method, not fromCursor as the other two Rows
            // classes do, then converts it with fromStored.
            return fromStored(helper.map(c));
        }
    }
}
