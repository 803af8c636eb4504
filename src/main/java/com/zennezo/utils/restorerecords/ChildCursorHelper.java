/*
 * Maps child profile rows to Child objects and writes two child models back into ContentValues for
 * those columns. fromCursor fills defaults for absent values: -1 for ids, a label for the name,
 * the birthday for the expected birthday and "unknown" for the gender. The writer for the
 * account-sync model starts from idsToContentValues and adds the remaining columns. None of the
 * three writers puts _id.
 */
package com.zennezo.utils.restorerecords;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;

import app.account.AccountProfile;

import app.ads2.Child;

import app.sync2.ProviderUtils;

import cursors.CursorMapper;

public final class ChildCursorHelper implements CursorMapper<Child> {

    /**
     * The 16 columns the constructor resolves, in the same order.
     */
    public static final String[] COLUMNS = {
            "_id",
            "sProfileMemberId",
            "sProfileMemberUid",
            "sPregnancyUid",
            "Name",
            "Birthdate",
            "BirthdateExpected",
            "Gender",
            "IsActive",
            "HasReportedBirth",
            "Relationship",
            "BirthExperience",
            "IsUserReportedBirth",
            "IsFirstTimeParent",
            "ChildrenCount",
            "FetalToneId",
    };

    /**
     * The same columns under the name the sync and loader code reads.
     */
    public static final String[] PROJECTION = COLUMNS;

    /**
     * Resolves every index once; a cursor missing any of the 16 columns throws
     * IllegalArgumentException.
     */
    public ChildCursorHelper(@NonNull final Cursor cursor) {
        idColumn = cursor.getColumnIndexOrThrow("_id");
        profileMemberIdColumn = cursor.getColumnIndexOrThrow("sProfileMemberId");
        profileMemberUidColumn = cursor.getColumnIndexOrThrow("sProfileMemberUid");
        pregnancyUidColumn = cursor.getColumnIndexOrThrow("sPregnancyUid");
        nameColumn = cursor.getColumnIndexOrThrow("Name");
        birthdateColumn = cursor.getColumnIndexOrThrow("Birthdate");
        birthdateExpectedColumn = cursor.getColumnIndexOrThrow("BirthdateExpected");
        genderColumn = cursor.getColumnIndexOrThrow("Gender");
        isActiveColumn = cursor.getColumnIndexOrThrow("IsActive");
        hasReportedBirthColumn = cursor.getColumnIndexOrThrow("HasReportedBirth");
        relationshipColumn = cursor.getColumnIndexOrThrow("Relationship");
        birthExperienceColumn = cursor.getColumnIndexOrThrow("BirthExperience");
        isUserReportedBirthColumn = cursor.getColumnIndexOrThrow("IsUserReportedBirth");
        isFirstTimeParentColumn = cursor.getColumnIndexOrThrow("IsFirstTimeParent");
        childrenCountColumn = cursor.getColumnIndexOrThrow("ChildrenCount");
        fetalToneIdColumn = cursor.getColumnIndexOrThrow("FetalToneId");
    }

    public final int idColumn;
    public final int profileMemberIdColumn;
    public final int profileMemberUidColumn;
    public final int pregnancyUidColumn;
    public final int nameColumn;
    public final int birthdateColumn;
    public final int birthdateExpectedColumn;
    public final int genderColumn;
    public final int isActiveColumn;
    public final int hasReportedBirthColumn;
    public final int relationshipColumn;
    public final int birthExperienceColumn;
    public final int isUserReportedBirthColumn;
    public final int isFirstTimeParentColumn;
    public final int childrenCountColumn;
    public final int fetalToneIdColumn;

    @Override
    @NonNull
    public final Child fromCursor(@NonNull Cursor cursor) {
        // The birthday is read first because a missing expected birthday falls back to it.
        long birthday = cursor.isNull(this.birthdateColumn) ?
                Long.MIN_VALUE :
                cursor.getLong(this.birthdateColumn);
        // Read before the name because it picks the default name; this column is read with getInt
        // and no null check.
        boolean hasReportedBirth = cursor.getInt(this.hasReportedBirthColumn) > 0;
        Child item;
        item = new Child();
        // Missing local and server ids become -1.
        item.localId = cursor.isNull(this.idColumn) ? -1L : cursor.getLong(this.idColumn);
        item.serverId = cursor.isNull(this.profileMemberIdColumn) ? -1L : cursor.getLong(this.profileMemberIdColumn);
        item.serverUid = cursor.isNull(this.profileMemberUidColumn) ? null : cursor.getString(this.profileMemberUidColumn);
        item.pregnancyId = cursor.isNull(this.pregnancyUidColumn) ? null : cursor.getString(this.pregnancyUidColumn);
        // The default label is computed even when a name is present.
        String defaultName = AccountProfile.babyLabel(hasReportedBirth);
        item.name = cursor.isNull(this.nameColumn) ?
                defaultName :
                cursor.getString(this.nameColumn);
        item.birthday = birthday;
        // If both dates are absent the expected birthday is Long.MIN_VALUE too.
        item.expectedBirthday = cursor.isNull(this.birthdateExpectedColumn) ?
                birthday :
                cursor.getLong(this.birthdateExpectedColumn);
        item.gender = cursor.isNull(this.genderColumn) ? "unknown" : cursor.getString(this.genderColumn);
        // IsActive and the other flags are read without null checks; any value above 0 is true.
        item.isLive = cursor.getInt(this.isActiveColumn) > 0 ? true : false;
        item.hasReportedBirth = hasReportedBirth;
        item.relationship = cursor.getInt(this.relationshipColumn);
        item.birthExperience = cursor.getInt(this.birthExperienceColumn);
        item.isUserReportedBirth = cursor.getInt(this.isUserReportedBirthColumn) > 0 ? true : false;
        item.isFirstPregnancy = cursor.getInt(this.isFirstTimeParentColumn) > 0 ? true : false;
        item.fetalSkinToneId = cursor.isNull(this.fetalToneIdColumn) ? null : cursor.getString(this.fetalToneIdColumn);
        // ChildrenCount is read into parity.
        item.parity = cursor.getInt(this.childrenCountColumn);
        return item;
    }

    /**
     * The row of a child of the account sync's model (WTESyncAdapter), in the columns of
     * toContentValues(Child); that model has no fetal tone.
     */
    @NonNull
    public static ContentValues toContentValues(@NonNull com.zennezo.content.model.Child child) {
        // Begins with the three server id columns and adds the rest, except _id and FetalToneId.
        final ContentValues cv = idsToContentValues(child);
        cv.put("Name", child.getName());
        cv.put("Birthdate", child.getBirthday());
        cv.put("BirthdateExpected", child.getExpectedBirthday());
        // Gender goes through ProviderUtils.putIfNotEmpty rather than a plain put, as in the other
        // writer.
        ProviderUtils.putIfNotEmpty("Gender", child.getGender(), cv);
        cv.put("IsActive", child.isActive());
        cv.put("HasReportedBirth", child.isReportedBirth());
        cv.put("Relationship", child.getRelationship());
        cv.put("BirthExperience", child.getBirthExperience());
        cv.put("IsUserReportedBirth", child.isUserReportedBirth());
        cv.put("IsFirstTimeParent", child.isFirstPregnancy());
        cv.put("ChildrenCount", child.getChildrenCount());
        return cv;
    }

    /**
     * The server ids of a child (member id, member uid, pregnancy uid), for a local row that has
     * none yet (GetChildrenUidsCommand).
     */
    @NonNull
    public static ContentValues idsToContentValues(@NonNull com.zennezo.content.model.Child child) {
        // Sized for the three id columns; _id is not written.
        final ContentValues cv = new ContentValues(3);
        cv.put("sProfileMemberId", child.getServerId());
        cv.put("sProfileMemberUid", child.getServerUid());
        cv.put("sPregnancyUid", child.getServerPregnancyUid());
        return cv;
    }

    /**
     * Writes every column of COLUMNS except _id, field by field as fromCursor reads them, so
     * pregnancyId goes to sPregnancyUid, isLive to IsActive and parity to ChildrenCount.
     */
    @NonNull
    public static ContentValues toContentValues(@NonNull Child child) {
        final ContentValues cv = new ContentValues();
        cv.put("sProfileMemberId", child.serverId);
        cv.put("sProfileMemberUid", child.serverUid);
        cv.put("sPregnancyUid", child.pregnancyId);
        cv.put("Name", child.name);
        // A birthday read as Long.MIN_VALUE is written back as that number, not as null.
        cv.put("Birthdate", child.birthday);
        cv.put("BirthdateExpected", child.expectedBirthday);
        ProviderUtils.putIfNotEmpty("Gender", child.gender, cv);
        cv.put("IsActive", child.isLive);
        cv.put("HasReportedBirth", child.hasReportedBirth);
        cv.put("Relationship", child.relationship);
        cv.put("BirthExperience", child.birthExperience);
        cv.put("IsUserReportedBirth", child.isUserReportedBirth);
        cv.put("IsFirstTimeParent", child.isFirstPregnancy);
        cv.put("ChildrenCount", child.parity);
        // FetalToneId is the one column this writer has and the account-sync writer lacks.
        cv.put("FetalToneId", child.fetalSkinToneId);
        return cv;
    }
}
