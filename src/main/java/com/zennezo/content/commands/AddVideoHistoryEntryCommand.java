/*
 * Records that a user watched a video by inserting a row into the provider's video-history table.
 * The row holds the user id, a video id derived from the feed entry, a provider value derived from
 * the entry's content type, and the current time. run() rejects a missing user or an entry with an
 * empty guid before any provider call, and puts a SUCCESS status with the new row URI or an ERROR
 * status into the returned Bundle. Parceling writes the user id and then the entry, and CREATOR
 * reads them back in that order.
 */
package com.zennezo.content.commands;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zennezo.ZenneZoConfig;
import com.zennezo.content.WTEContract;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.net.Status;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.ui.adapter.viewholder.VideoCarouselViewHolder;
import com.zennezo.utils.log.Log;

import java.net.HttpURLConnection;

/**
 * Adds a record to {@link WTEContract.VideoHistory} table.
 */
public class AddVideoHistoryEntryCommand extends ServiceCommand {
    /**
     * Contains an {@link Uri} to a newly added record. Note that it will be present only when
     * {@link #run()} completed successfully.
     */
    public static final String EXTRA_URI = AddVideoHistoryEntryCommand.class.getName() + ".URI";

    public static final Parcelable.Creator<AddVideoHistoryEntryCommand> CREATOR = new Parcelable.Creator<AddVideoHistoryEntryCommand>() {
        @Override
        public AddVideoHistoryEntryCommand createFromParcel(Parcel source) {
            // The entry is read with the VideoEntry class loader, although the field is typed as
            // the more general PregnancyFeed.Entry.
            return new AddVideoHistoryEntryCommand(
                    source.readLong(),
                    source.readParcelable(PregnancyFeed.VideoEntry.class.getClassLoader()));
        }

        @Override
        public AddVideoHistoryEntryCommand[] newArray(int size) {
            return new AddVideoHistoryEntryCommand[size];
        }
    };

    public final long userId;
    @NonNull
    public final PregnancyFeed.Entry entry;

    public AddVideoHistoryEntryCommand(long userId, @NonNull PregnancyFeed.Entry entry) {
        this.userId = userId;
        this.entry = entry;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AddVideoHistoryEntryCommand that = (AddVideoHistoryEntryCommand) o;
        if (userId != that.userId) return false;
        return entry.equals(that.entry);
    }

    @Override
    public int hashCode() {
        int result = (int) (userId ^ (userId >>> 32));
        result = 31 * result + entry.hashCode();
        return result;
    }

    @NonNull
    @Override
    public Bundle run() {
        Bundle result = new Bundle();
        // A user id of -1 or an empty guid stops the command with ERROR and no provider access.
        if (this.userId == -1L || TextUtils.isEmpty(this.entry.getGuid())) {
            Status.ERROR.setStatus(result, HttpURLConnection.HTTP_INTERNAL_ERROR);
            return result;
        }
        Context context = getContext();
        ContentResolver cr = context.getContentResolver();
        Uri uri = null;
        boolean success = false;
        try {
            ContentValues values = new ContentValues(4);
            values.put("user_id", this.userId);
            // The stored video id is computed by VideoCarouselViewHolder.getVideoId rather than
            // taken from the guid checked above.
            values.put("video_id", VideoCarouselViewHolder.getVideoId(this.entry));
            values.put("video_provider", ZenneZoConfig.Video.toProvider(this.entry.getContentType()));
            values.put("date_watched", System.currentTimeMillis());
            // Unlike the parenting-history command, a null insert result has no update fallback
            // here and ends as ERROR.
            uri = cr.insert(WTEContract.VideoHistory.CONTENT_URI, values);
            if (uri != null) {
                // The new row id is the numeric last path segment, e.g. ".../7" gives 7, which
                // counts as success.
                long id = Long.parseLong(uri.getLastPathSegment());
                success = id > 0L;
            }
        } catch (Exception e) {
            // Any failure, including a non-numeric path segment, is logged and reported to the
            // caller as ERROR, not thrown.
            Log.crashlytics("AddToVideoHistoryCommand", "Failed to add a record to VideoHistory table", e);
        }
        if (success) {
            result.putParcelable(EXTRA_URI, uri);
            Status.SUCCESS.setStatus(result, HttpURLConnection.HTTP_OK);
        } else {
            Status.ERROR.setStatus(result, HttpURLConnection.HTTP_INTERNAL_ERROR);
        }
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeParcelable(entry, flags);
    }
}
