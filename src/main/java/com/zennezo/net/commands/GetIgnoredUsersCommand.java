/*
 * Fetches the users the account has ignored in the community and returns them as an Author array
 * in the result bundle. onBuildRequest targets the ignored-users endpoint. onProcessHttpResponse
 * opens a JSON reader on the body, readAuthors collects the entries of the top-level Users array,
 * and onUsers stores them under EXTRA_USERS with a success status. Parse failures raised as
 * IllegalStateException or AssertionError become an error status with code 500, and the reader is
 * closed on every path.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import androidx.annotation.NonNull;

import com.zennezo.content.model.community.Author;
import com.zennezo.net.Status;
import com.zennezo.utils.IOUtils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;

public class GetIgnoredUsersCommand extends CommunityJSONServiceCommand {
    public static final String CLASS_NAME = GetIgnoredUsersCommand.class.getName();

    public static final String EXTRA_USERS = CLASS_NAME + ".USERS";

    public static final Parcelable.Creator<GetIgnoredUsersCommand> CREATOR = new Parcelable.Creator<GetIgnoredUsersCommand>() {
        @Override
        public GetIgnoredUsersCommand createFromParcel(Parcel source) {
            return new GetIgnoredUsersCommand(source);
        }

        @Override
        public GetIgnoredUsersCommand[] newArray(int size) {
            return new GetIgnoredUsersCommand[size];
        }
    };

    /**
     * Takes a non-null account, in line with allowSkippedUser returning false.
     */
    public GetIgnoredUsersCommand(@NonNull Account account) {
        super(account);
    }

    @Override
    public boolean allowSkippedUser() {
        return false;
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder uriBuilder,
            @NonNull Request.Builder requestBuilder)
            throws JSONException {
        // The fixed path is appended as-is, without encoding.
        String uri = uriBuilder
                .appendEncodedPath("Community/api/v2/users/ignored")
                .toString();
        requestBuilder.url(uri);
    }

    @Override
    public void onProcessHttpResponse(
            int realOffset, @NonNull Response response, @NonNull ResponseBody responseBody,
            @NonNull Bundle result) throws JSONException, IOException {
        JsonReader reader = null;
        try {
            reader = JSONServiceCommand.getJsonReader(responseBody);
            onUsers(readAuthors(reader), realOffset, result);
        } catch (IllegalStateException | AssertionError e) {
            logException("Unable to parse community response", e);
            Status.ERROR.setStatus(result, 500);
        } finally {
            // Runs on every path; reader is still null if getJsonReader threw, and closeQuietly
            // receives it as-is.
            IOUtils.closeQuietly(reader);
        }
    }

    public void onUsers(
            @NonNull Author[] users,
            int realOffset,
            Bundle result) {
        // When no users were read this stores an empty array, not null.
        result.putParcelableArray(EXTRA_USERS, users);
        Status.SUCCESS.setStatus(result, realOffset);
    }

    @NonNull
    public final Author[] readAuthors(@NonNull JsonReader reader) throws JSONException, IOException {
        // Expects a top-level object; every member other than Users is skipped, so extra fields do
        // not break parsing, and a missing Users member yields an empty array.
        ArrayList<Author> users = new ArrayList<>();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("Users")) {
                reader.beginArray();
                while (reader.hasNext()) {
                    Author user = AuthorReader.read(reader);
                    // Entries for which AuthorReader returns null are dropped, e.g. a three-entry
                    // array with one null result yields two authors.
                    if (user != null) {
                        users.add(user);
                    }
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }
        }
        // Must match the beginObject above; the reader throws if the object was not fully
        // consumed.
        reader.endObject();
        return users.toArray(new Author[users.size()]);
    }

    /**
     * Adds no fields of its own, so only base state is read.
     */
    public GetIgnoredUsersCommand(Parcel in) {
        super(in);
    }
}
