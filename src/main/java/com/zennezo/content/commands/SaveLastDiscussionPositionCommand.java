/*
 * Stores the reader's last position in a community discussion as one row per user, guid and group
 * type in the LastDiscussionPosition content table. A caller builds the command with one of the
 * from() factories, which fill either the linear slot or the root/reply pair of a Position and set
 * the unused slots to -1. The command is then carried through a Parcel via CREATOR and
 * writeToParcel and executed via run(). run() looks up the existing row and skips the write when
 * the stored Position equals the new one; otherwise it updates that row by id or inserts a new
 * one, and it reports the outcome as a Status in the returned Bundle.
 */
package com.zennezo.content.commands;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.core.content.ContentResolverCompat;

import com.zennezo.content.ContentUtils;
import com.zennezo.content.WTECommunityContract;
import com.zennezo.content.model.community.Position;
import com.zennezo.content.model.community.Topic;
import com.zennezo.net.Status;
import com.zennezo.net.commands.ServiceCommand;

public class SaveLastDiscussionPositionCommand extends ServiceCommand {

    /**
     * Bundle key set to true only when run() actually wrote a row; on every other path it is
     * absent rather than false. Its value is the fully qualified class name followed by
     * .BOOLEAN_RESULT.
     */
    public static final String EXTRA_BOOLEAN_RESULT = SaveLastDiscussionPositionCommand.class.getName().
            concat(".BOOLEAN_RESULT");

    /**
     * Reads fields in exactly the order writeToParcel writes them: userId, guid, groupType, then
     * position. Changing one side without the other mixes up the values.
     */
    public static final Parcelable.Creator<SaveLastDiscussionPositionCommand> CREATOR = new Parcelable.Creator<SaveLastDiscussionPositionCommand>() {
        @Override
        public SaveLastDiscussionPositionCommand createFromParcel(Parcel in) {
            return new SaveLastDiscussionPositionCommand(
                    in.readLong(),
                    in.readString(),
                    in.readString(),
                    in.readParcelable(Position.class.getClassLoader()));
        }

        @Override
        public SaveLastDiscussionPositionCommand[] newArray(int size) {
            return new SaveLastDiscussionPositionCommand[size];
        }
    };

    public final long userId;
    public final String guid;
    public final String groupType;
    public final Position position;

    /**
     * Flat-list variant: the index goes into the linear slot and root and reply are set to -1, so
     * from(7, topic, 12) stores Position(12, -1, -1).
     */
    public static SaveLastDiscussionPositionCommand from(long userId,
                                                         @NonNull Topic topic,
                                                         int position) {
        return new SaveLastDiscussionPositionCommand(userId, topic.getGuid(),
                topic.getContentType().name(),
                new Position(position, -1, -1));
    }

    public SaveLastDiscussionPositionCommand(long userId,
                                             @NonNull String guid,
                                             @NonNull String groupType,
                                             @NonNull Position position) {
        this.userId = userId;
        this.guid = guid;
        this.groupType = groupType;
        this.position = position;
    }

    /**
     * Threaded variant: the linear slot is -1 and the root and reply indexes are kept, so
     * rootPosition 3 and replyPosition 5 give Position(-1, 3, 5).
     */
    public static SaveLastDiscussionPositionCommand from(long userId,
                                                         @NonNull Topic topic,
                                                         int rootPosition,
                                                         int replyPosition) {
        return new SaveLastDiscussionPositionCommand(userId, topic.getGuid(),
                topic.getContentType().name(),
                new Position(-1, rootPosition, replyPosition));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SaveLastDiscussionPositionCommand that = (SaveLastDiscussionPositionCommand) o;

        // guid, groupType and position are compared without null checks, relying on the
        // constructor's @NonNull contract.
        if (userId != that.userId) return false;
        if (!guid.equals(that.guid)) return false;
        if (!groupType.equals(that.groupType)) return false;
        return position.equals(that.position);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XORing its high and low halves, then mixes in the
        // other fields with the multiplier 31. Equal commands therefore hash alike, as equals
        // requires.
        int result = (int) (userId ^ (userId >>> 32));
        result = 31 * result + guid.hashCode();
        result = 31 * result + groupType.hashCode();
        result = 31 * result + position.hashCode();
        return result;
    }

    @NonNull
    @Override
    public Bundle run() {
        Bundle bundle = new Bundle();
        boolean updated = false;

        final ContentResolver contentResolver = getContext().getContentResolver();
        final Uri baseUri = WTECommunityContract.LastDiscussionPosition.CONTENT_URI;
        try {
            // Check has record.
            long rowId = 0;
            Position lastPosition = null;
            Cursor cursor = ContentResolverCompat.query(contentResolver, baseUri,
                    new String[]{
                            "_id",
                            "position",
                            "root_position",
                            "reply_position"},
                    "guid=? AND user_id=? AND group_type=?",
                    new String[]{guid, String.valueOf(userId), groupType},
                    null, null);
            if (cursor != null) {
                try {
                    // Only the first matching row is used, and column indexes 0 to 3 follow the
                    // projection order above.
                    if (cursor.moveToFirst()) {
                        rowId = cursor.getLong(0);
                        // The fallback argument is 0 for the linear slot and -1 for root and
                        // reply, the same -1 the factories use for unused slots.
                        final int position = ContentUtils.getIntOpt(cursor, 1, 0);
                        final int rootPosition = ContentUtils.getIntOpt(cursor, 2, -1);
                        final int replyPosition = ContentUtils.getIntOpt(cursor, 3, -1);
                        lastPosition = new Position(position, rootPosition, replyPosition);
                    }
                } finally {
                    cursor.close();
                }
            }
            // With no stored row, lastPosition is null, so a write always happens. An identical
            // stored position skips the write, which leaves updated false and gives the ERROR
            // status.
            if (!this.position.equals(lastPosition)) {
                final ContentValues cv = new ContentValues();
                cv.put("position", position.getLinearPosition());
                cv.put("root_position", position.getRootPosition());
                cv.put("reply_position", position.getReplyPosition());
                // The timestamp is refreshed on every write, whether it is an update or an insert.
                cv.put("created_at", System.currentTimeMillis());
                // An existing row is addressed by appending its id to the base URI, so only the
                // value columns change. The identifying columns are added only on insert.
                if (rowId > 0) {
                    updated = contentResolver.update(Uri.withAppendedPath(baseUri, String.valueOf(rowId)), cv,
                            null, null) != 0;
                } else {
                    cv.put("user_id", userId);
                    cv.put("group_type", groupType);
                    cv.put("guid", guid);
                    Uri uri = contentResolver.insert(baseUri, cv);
                    updated = uri != null;
                }
            }
        } catch (Exception e) {
            logException("Failed to save a record", e);
        }

        if (updated) {
            bundle.putBoolean(EXTRA_BOOLEAN_RESULT, true);
            Status.SUCCESS.setStatus(bundle, 200);
        } else {
            new StringBuilder().append("Failed to save a record for ").append(baseUri).append(", itemId=")
                    .append(guid).append(", type=").append(groupType).append(", userId=").append(userId);
            Status.ERROR.setStatus(bundle, 500);
        }
        return bundle;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match createFromParcel: long, string, string, then parcelable.
        dest.writeLong(userId);
        dest.writeString(guid);
        dest.writeString(groupType);
        dest.writeParcelable(position, flags);
    }
}
