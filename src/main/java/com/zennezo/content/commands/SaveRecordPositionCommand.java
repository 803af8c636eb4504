/*
 * Saves the last reading position of one discussion for one user and group type. buildResult looks
 * up the existing row by guid, user_id and group_type and reads its stored position. It writes
 * only when the new position differs: it updates that row if one exists, and otherwise inserts a
 * row carrying the key columns. The outcome goes into the returned bundle as a boolean plus
 * SUCCESS, or as ERROR. equals, hashCode and writeToParcel all cover the same four fields.
 */
package com.zennezo.content.commands;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.community.JobSchedulingCommand;
import app.sync2.DiscussionLastPosition;
import app.feed.model.PositionData;
import app.bridge.status.ResultStatus;
import app.util.AbstractEncoder;

import com.zennezo.utils.ParcelWebUriUtils;

import java.util.Objects;

public final class SaveRecordPositionCommand extends JobSchedulingCommand {
    /**
     * Bundle key that is set to true only when a row was actually written; it is absent otherwise.
     */
    public static final String BOOLEAN_RESULT_EXTRA = SaveRecordPositionCommand.class.getName().concat(".BOOLEAN_RESULT");
    public static final Parcelable.Creator<SaveRecordPositionCommand> CREATOR = new androidx.fragment.app.d_2(25);
    public final long userId;
    public final String guid;
    public final String groupType;
    /**
     * Position to store; a null value makes buildResult end in the ERROR result through its
     * exception handler.
     */
    public final PositionData position;

    public SaveRecordPositionCommand(long userId, String guid, String groupType, PositionData position) {
        this.userId = userId;
        this.guid = guid;
        this.groupType = groupType;
        this.position = position;
    }

    @Override
    public final Bundle buildResult() {
        boolean saved = false;
        String group = this.groupType;
        String guid = this.guid;
        PositionData position = this.position;
        long userId = this.userId;
        Bundle bundle = new Bundle();
        ContentResolver contentResolver = this.context.getContentResolver();
        Uri uri = DiscussionLastPosition.CONTENT_URI;
        try {
            String[] strArr = {"_id", "position", "root_position", "reply_position"};
            // Selection arguments follow the placeholders' order: guid, user id, group type. If
            // several rows match, only the first is read.
            Cursor cursorQueryWithCancel = AbstractEncoder.contentResolverQuery(contentResolver, uri, strArr, "guid=? AND user_id=? AND group_type=?", new String[]{guid, String.valueOf(userId), group}, null, null);
            long rowId;
            PositionData positionData;
            if (cursorQueryWithCancel != null) {
                try {
                    if (cursorQueryWithCancel.moveToFirst()) {
                        rowId = cursorQueryWithCancel.getLong(0);
                        // Null columns take defaults of position 0 and root and reply -1, so a
                        // stored row of all nulls compares like PositionData(0, -1, -1).
                        int i10 = !cursorQueryWithCancel.isNull(1) ? cursorQueryWithCancel.getInt(1) : 0;
                        int i11 = cursorQueryWithCancel.isNull(2) ? -1 : cursorQueryWithCancel.getInt(2);
                        int i12 = !cursorQueryWithCancel.isNull(3) ? cursorQueryWithCancel.getInt(3) : -1;
                        positionData = new PositionData(i10, i11, i12);
                    } else {
                        // A rowId of 0 means no matching row, which later selects the insert
                        // branch.
                        rowId = 0;
                        positionData = null;
                    }
                } catch (Throwable th2) {
                    cursorQueryWithCancel.close();
                    throw th2;
                }
            } else {
                rowId = 0;
                positionData = null;
            }
            if (cursorQueryWithCancel != null) {
                cursorQueryWithCancel.close();
            }
            // An unchanged position is reported as not saved
            if (!position.equals(positionData)) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("position", Integer.valueOf(position.position));
                contentValues.put("root_position", Integer.valueOf(position.rootPosition));
                contentValues.put("reply_position", Integer.valueOf(position.replyPosition));
                // created_at is refreshed on every write, so it records the latest save rather
                // than the first.
                contentValues.put("created_at", Long.valueOf(System.currentTimeMillis()));
                if (rowId > 0) {
                    // Updates through the row URI, so no selection is needed; saved is true only
                    // if at least one row changed.
                    saved = contentResolver.update(Uri.withAppendedPath(uri, String.valueOf(rowId)), contentValues, null, null) != 0;
                } else {
                    // Only a new row needs the lookup columns, so that a later call finds it with
                    // the same selection.
                    contentValues.put("user_id", Long.valueOf(userId));
                    contentValues.put("group_type", group);
                    contentValues.put("guid", guid);
                    // A null URI from insert counts as not saved.
                    saved = contentResolver.insert(uri, contentValues) != null;
                }
            }
        } catch (Exception e5) {
            logFailure("Failed to save a record", e5);
        }
        if (saved) {
            bundle.putBoolean(BOOLEAN_RESULT_EXTRA, true);
            ResultStatus.SUCCESS.writeToBundle(200, bundle);
        } else {
            Objects.toString(uri);
            ResultStatus.ERROR.writeToBundle(500, bundle);
        }
        return bundle;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || SaveRecordPositionCommand.class != obj.getClass()) {
            return false;
        }
        SaveRecordPositionCommand saveRecordPositionCommand = (SaveRecordPositionCommand) obj;
        if (this.userId != saveRecordPositionCommand.userId) {
            return false;
        }
        if (!this.guid.equals(saveRecordPositionCommand.guid)) {
            return false;
        }
        if (!this.groupType.equals(saveRecordPositionCommand.groupType)) {
            return false;
        }
        return this.position.equals(saveRecordPositionCommand.position);
    }

    @Override
    public final int hashCode() {
        long j10 = this.userId;
        // Folds the 64-bit user id into an int by XOR of its high and low halves before the other
        // fields are mixed in.
        return this.position.hashCode() + android.support.v4.media.c_2.c(android.support.v4.media.c_2.c(((int) (j10 ^ (j10 >>> 32))) * 31, 31, this.guid), 31, this.groupType);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Fields are written in this order, and a reader must use the same order to rebuild the
        // command.
        dest.writeLong(this.userId);
        dest.writeString(this.guid);
        dest.writeString(this.groupType);
        ParcelWebUriUtils.writeNullableParcelable(dest, this.position, flags);
    }
}
