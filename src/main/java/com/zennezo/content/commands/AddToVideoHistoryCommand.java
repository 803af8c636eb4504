/*
 * Records that a user watched a video by inserting a row into the video history table, then
 * reports the outcome in a result Bundle. buildResult stops with an HTTP 500 status when the user
 * is -1 or the video has no URL. Otherwise it stores the user, a key derived from the entry by
 * VideoCarouselHolder.itemKey, a fixed provider name and the watch time. A positive numeric id at
 * the end of the returned URI marks success, and that URI is then placed under EXTRA_URI.
 */
package com.zennezo.content.commands;

import app.consent.util.Logger2;
import app.sync2.VideoHistoryContract;
import app.feed.ui.VideoCarouselHolder;
import app.community.JobSchedulingCommand;
import app.log.CrashLog;
import app.ads2.ContentEntry;
import app.bridge.status.ResultStatus;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zennezo.utils.ParcelWebUriUtils;

import javax.net.ssl.HttpsURLConnection;

public final class AddToVideoHistoryCommand extends JobSchedulingCommand {
    public static final String EXTRA_URI = AddToVideoHistoryCommand.class.getName() + ".URI";

    public final long userId;
    @NonNull
    public final ContentEntry video;

    public AddToVideoHistoryCommand(long userId, @NonNull ContentEntry video) {
        this.userId = userId;
        this.video = video;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (other != null && getClass() == other.getClass()) {
            AddToVideoHistoryCommand that = (AddToVideoHistoryCommand) other;
            if (userId != that.userId) {
                return false;
            }
            // Equality covers only the user and the video, the same two fields that hashCode
            // mixes.
            return video.equals(that.video);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int result = (int) (userId ^ (userId >>> 32));
        result = 31 * result + video.hashCode();
        return result;
    }

    @Override
    public final Bundle buildResult() {
        final long userId = this.userId;
        final ContentEntry video = this.video;
        final Bundle result = new Bundle();
        // Checked before any provider work; either condition short-circuits to the error status,
        // and no EXTRA_URI is set.
        if (userId == -1 || TextUtils.isEmpty(video.getUrl())) {
            ResultStatus.ERROR.writeToBundle(HttpsURLConnection.HTTP_INTERNAL_ERROR, result);
            return result;
        }
        final ContentResolver contentResolver = context.getContentResolver();
        boolean success = false;
        Uri uri = null;
        try {
            final ContentValues contentValues = new ContentValues(4);
            contentValues.put("user_id", userId);
            // The stored video id is the entry's item key rather than its URL.
            contentValues.put("video_id", VideoCarouselHolder.itemKey(video));
            Logger2.log(video.contentType);
            contentValues.put("video_provider", "jwplayer");
            contentValues.put("date_watched", System.currentTimeMillis());
            uri = contentResolver.insert(VideoHistoryContract.CONTENT_URI, contentValues);
            // parseLong throws on a missing or non-numeric segment; the catch logs it and leaves
            // success false.
            success = uri != null && Long.parseLong(uri.getLastPathSegment()) > 0;
        } catch (Exception exc) {
            CrashLog.logErrorWithCause("AddToVideoHistoryCommand", "Failed to add a record to VideoHistory table", exc);
        }
        if (success) {
            result.putParcelable(EXTRA_URI, uri);
            ResultStatus.SUCCESS.writeToBundle(HttpsURLConnection.HTTP_OK, result);
        } else {
            ResultStatus.ERROR.writeToBundle(HttpsURLConnection.HTTP_INTERNAL_ERROR, result);
        }
        return result;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        out.writeLong(userId);
        // The user id comes first, then the entry, so a reader must read in that order.
        ParcelWebUriUtils.writeNullableParcelable(out, video, flags);
    }


    public static final Parcelable.Creator <AddToVideoHistoryCommand> CREATOR =
            new androidx.fragment.app.d_2(9);
}
