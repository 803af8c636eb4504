/*
 * Adds a user to, or removes a user from, the account's ignore list. It POSTs an empty body with a
 * JSON media type to "Community/api/v2/users/<guid>/ignore" or
 * "Community/api/v2/users/<guid>/unignore". The response body is never read, and reaching
 * onProcessHttpResponse counts as success. The action and the author travel through the Parcel in
 * that order.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.community.Author;
import com.zennezo.net.Status;
import com.zennezo.utils.log.Log;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;

public class CommunityIgnoreUserServerActionCommand extends CommunityJSONServiceCommand {

    public static final String LOG_TAG =
            Log.buildLogTag(CommunityIgnoreUserServerActionCommand.class);

    public static final int ACTION_ADD = 0;
    /**
     * Any action value other than ACTION_ADD, not only this one, produces the "unignore" path.
     */
    public static final int ACTION_REMOVE = 1;

    public final int action;
    /**
     * Nullable in the constructor, but onBuildRequest calls getUser().getGuid(), so a user must be
     * set before the request is built.
     */
    public final Author user;

    public CommunityIgnoreUserServerActionCommand(@NonNull Account account,
                                                  int action,
                                                  @Nullable Author user) {
        super(account);
        this.action = action;
        this.user = user;
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder uriBuilder,
                               @NonNull Request.Builder requestBuilder)
            throws JSONException {
        // This local shadows the int field of the same name and holds the path segment chosen from
        // it.
        String action = this.action == ACTION_ADD
                ? "ignore" : "unignore";
        String url = uriBuilder.appendEncodedPath("Community/api/v2/users")
                .appendPath(getUser().getGuid())
                .appendEncodedPath(action)
                .toString();
        requestBuilder.url(url);
        // An empty byte array is sent as the body, since the request carries no data.
        requestBuilder.post(RequestBody.create(
                new byte[0],
                JSONServiceCommand.MEDIA_TYPE_JSON));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written in the same order, action then user, that the Parcel constructor reads them.
        dest.writeInt(action);
        dest.writeParcelable(user, flags);
    }

    public CommunityIgnoreUserServerActionCommand(Parcel in) {
        super(in);
        action = in.readInt();
        // Author's class loader lets readParcelable find Author's creator, and a null user written
        // by writeToParcel reads back as null.
        user = in.readParcelable(Author.class.getClassLoader());
    }

    @Override
    public boolean allowSkippedUser() {
        return false;
    }

    public final int getAction() {
        return action;
    }

    public final Author getUser() {
        return user;
    }

    @Override
    public void onProcessHttpResponse(int responseCode,
                                      @NonNull Response response,
                                      @NonNull ResponseBody body,
                                      @NonNull Bundle result)
            throws JSONException, IOException {
        // We don't read body so it skipped.
        onSuccess(result, responseCode);
    }

    public void onSuccess(Bundle result, int responseCode) {
        Status.SUCCESS.setStatus(result, responseCode);
    }

    public static final Parcelable.Creator<CommunityIgnoreUserServerActionCommand> CREATOR =
            new Parcelable.Creator<CommunityIgnoreUserServerActionCommand>() {
                @Override
                public CommunityIgnoreUserServerActionCommand createFromParcel(Parcel source) {
                    return new CommunityIgnoreUserServerActionCommand(source);
                }

                @Override
                public CommunityIgnoreUserServerActionCommand[] newArray(int size) {
                    return new CommunityIgnoreUserServerActionCommand[size];
                }
            };
}
