/*
 * Records one user's vote on an article as a row in the article feedback table and reports the
 * outcome in a result Bundle. buildResult first rejects a missing user (-1) or an empty article
 * id. It then inserts the user, article, vote and current time through the content resolver. The
 * insert counts as a success only when the returned row URI ends in a positive id. The fields go
 * into a Parcel in the order user id, article id, vote, and any reader must follow that order.
 */
package com.zennezo.content.commands;

import app.sync2.ArticleFeedback;
import app.community.JobSchedulingCommand;
import app.log.CrashLog;
import app.bridge.status.ResultStatus;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Objects;

import javax.net.ssl.HttpsURLConnection;

public final class AddArticleFeedbackCommand extends JobSchedulingCommand {
    /**
     * Key under which a successful buildResult stores the URI of the inserted row.
     */
    public static final String EXTRA_URI = AddArticleFeedbackCommand.class.getName() + ".URI";

    public final long userId;
    @NonNull
    public final String articleId;
    public final int voteResult;

    public AddArticleFeedbackCommand(long userId, @NonNull String articleId, int voteResult) {
        this.userId = userId;
        this.articleId = articleId;
        this.voteResult = voteResult;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        // All three fields take part, matching the three values that hashCode mixes, so commands
        // for the same user, article and vote are equal.
        return other != null && getClass() == other.getClass()
                && userId == ((AddArticleFeedbackCommand)other).userId
                && voteResult == ((AddArticleFeedbackCommand)other).voteResult
                && Objects.equals(articleId, ((AddArticleFeedbackCommand)other).articleId);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(userId, articleId, voteResult);
    }

    @Override
    public final Bundle buildResult() {
        final Bundle result = new Bundle();
        final long userId = this.userId;
        // -1 is the no-user value; such a command, or one with an empty article id, gets the HTTP
        // 500 error status without touching the provider.
        if (userId == -1 || TextUtils.isEmpty(articleId)) {
            ResultStatus.ERROR.writeToBundle(HttpsURLConnection.HTTP_INTERNAL_ERROR, result);
            return result;
        }
        final ContentResolver contentResolver = context.getContentResolver();
        boolean success = false;
        Uri uri = null;
        try {
            final ContentValues contentValues = new ContentValues(4);
            contentValues.put("user_id", userId);
            contentValues.put("article_id", articleId);
            contentValues.put("vote_result", voteResult);
            contentValues.put("date_feedback_voted", System.currentTimeMillis());
            uri = contentResolver.insert(ArticleFeedback.CONTENT_URI, contentValues);
            // The last segment must parse to a number above zero: a URI ending in /42 succeeds, a
            // null URI fails, and a missing or non-numeric segment makes parseLong throw, which
            // the catch logs and turns into the error status.
            success = uri != null && Long.parseLong(uri.getLastPathSegment()) > 0;
        } catch (Exception exc) {
            CrashLog.logErrorWithCause("AddArticleFeedbackCommand", "Failed to add a record to ArticleFeedback table", exc);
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
        out.writeString(articleId);
        out.writeInt(voteResult);
    }


    public static final Parcelable.Creator <AddArticleFeedbackCommand> CREATOR = new androidx.fragment.app.b_2(8);
}
