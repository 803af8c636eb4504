/*
 * Sends one reaction change for a message. buildUrl builds the content reactions path with the
 * message id as one path segment. For reaction type 0 it issues a DELETE with an empty body; for
 * other types it issues a POST with an empty JSON body and a reactionId query parameter that
 * BadgeResolver derives from the type. On a response, processJsonResponse echoes the message id
 * and reaction type into the result bundle and marks success with HTTP 200 whatever the actual
 * status was. Both fields take part in equals, hashCode and the parcel form.
 */
package app.community;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.bridge.status.ResultStatus;
import app.log.CrashLog;
import app.proxy.reflect.BadgeResolver;

import java.net.HttpURLConnection;
import java.util.Objects;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

/**
 * Sets or removes a message reaction for a given user.
 */
public final class MessageReactionCommand extends AccountCommand {

    public static final String MESSAGE_ID_KEY;
    public static final String REACTION_TYPE_KEY;

    static {
        // Both result keys share the class name from CrashLog.getClassName as a prefix, and it is
        // computed once when the class loads.
        String className = CrashLog.getClassName(MessageReactionCommand.class);
        MESSAGE_ID_KEY = className + ".MESSAGE_ID";
        REACTION_TYPE_KEY = className + ".REACTION_TYPE";
    }

    @Override
    public final void processJsonResponse(
            int statusCode, Response request, ResponseBody response, Bundle result) {
        // Echoing the request values lets whoever reads the bundle tell which message and reaction
        // the result belongs to.
        result.putString(MESSAGE_ID_KEY, messageId);
        result.putInt(REACTION_TYPE_KEY, reactionType);
        ResultStatus.SUCCESS.writeToBundle(HttpURLConnection.HTTP_OK, result);
    }

    @Override
    public final void buildUrl(Uri.Builder builder, Request.Builder requestBuilder) {
        // appendPath escapes messageId as a single segment, so an id like "a/b" becomes "a%2Fb";
        // the fixed segments use appendEncodedPath and are added as written.
        builder
                .appendEncodedPath("Community/api/v3/content")
                .appendPath(messageId)
                .appendEncodedPath("reactions");
        // Reaction type 0 removes the reaction
        if (reactionType == 0) {
            // For removal no reactionId parameter is added, so the URL ends at the reactions
            // segment.
            String url = builder.toString();
            requestBuilder.url(url);
            requestBuilder.method("DELETE", Util.EMPTY_REQUEST);
        } else {
            String url = builder
                    .appendQueryParameter(
                            "reactionId", BadgeResolver.reactionIdOf(reactionType))
                    .toString();
            requestBuilder.url(url);

            // The POST carries a zero-length body with the JSON media type; the reaction itself is
            // sent only through the query parameter.
            requestBuilder.post(
                    RequestBody.create(new byte[0], JsonCommand.JSON_TYPE));
        }
    }

    @Override
    public final boolean isArchivable() {
        return false;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        MessageReactionCommand that = (MessageReactionCommand) o;
        return reactionType == that.reactionType && Objects.equals(messageId, that.messageId);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(super.hashCode(), messageId, reactionType);
    }

    // Packable
    /////////////////////////////////////////////////////////

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written as messageId then reactionType, the same order in which the Parcel constructor
        // reads them back.
        dest.writeString(messageId);
        dest.writeInt(reactionType);
    }

    public static final Parcelable.Creator<MessageReactionCommand> CREATOR =
            new CommandParcelCreator(20);

    /**
     * The reaction type comes first in the parameter list, ahead of the account, unlike the field
     * order.
     */
    public MessageReactionCommand(int reactionType, Account account, String messageId) {
        super(account);
        this.messageId = messageId;
        this.reactionType = reactionType;
    }

    public MessageReactionCommand(Parcel in) {
        super(in);
        this.messageId = in.readString();
        this.reactionType = in.readInt();
    }

    public final String messageId;
    public final int reactionType;
}
