/*
 * Looks up a community group by its URL: writeRequest builds the getByUrl request, adding
 * authorization only when an account is set, parseEntry reads the response into a Group, and
 * putResult stores it in the result bundle, where getGroup reads it back. A null group yields
 * ERROR and a non-null one SUCCESS, both carrying the given HTTP status.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import com.zennezo.content.model.community.Group;
import com.zennezo.net.Status;

import java.io.IOException;
import java.text.SimpleDateFormat;

import okhttp3.Request;

public class GetCommunityGroupByUrlCommand extends GetCommunityEntryCommand {
    private static final String logTag = GetCommunityGroupByUrlCommand.class.getSimpleName();

    /**
     * Private key shared by putResult and getGroup, so callers read the result through getGroup.
     */
    private static final String entryKey = logTag + ".ENTRY";

    private final String url;

    @Override
    protected final Parcelable parseEntry(JsonReader reader, SimpleDateFormat sdf)
            throws IOException {
        return GroupReader.readGroup(reader, sdf, getHtmlCleaner(), 0);
    }

    @Override
    protected final void putResult(Parcelable entry, int status, Bundle out) {
        Group group = (Group) entry;
        Status code;
        if (group != null) {
            out.putParcelable(entryKey, group);
            code = Status.SUCCESS;
        } else {
            code = Status.ERROR;
        }
        code.setStatus(out, status);
    }

    public GetCommunityGroupByUrlCommand(Account account, String url) {
        super(account);
        this.url = url;
    }

    private GetCommunityGroupByUrlCommand(Parcel in) {
        this(
                (Account) in.readParcelable(Account.class.getClassLoader()),
                in.readString()
        );
    }

    @Override
    protected final void writeRequest(Uri.Builder uriBuilder, Request.Builder requestBuilder) {
        // appendQueryParameter encodes the url value, so characters such as & or ? in it stay
        // inside the parameter.
        Uri uri = uriBuilder.appendEncodedPath("Community/api/v1/groups/getByUrl")
                .appendQueryParameter("url", url)
                .build();
        requestBuilder.url(uri.toString());
        if (account != null) {
            addAuthorization(getContext(), requestBuilder);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only account and url are written, in the order the Parcel constructor reads them.
        dest.writeParcelable(account, flags);
        dest.writeString(url);
    }

    public static final Parcelable.Creator<GetCommunityGroupByUrlCommand> CREATOR =
            new Parcelable.Creator<GetCommunityGroupByUrlCommand>() {
                public GetCommunityGroupByUrlCommand createFromParcel(Parcel in) {
                    return new GetCommunityGroupByUrlCommand(in);
                }

                public GetCommunityGroupByUrlCommand[] newArray(int size) {
                    return new GetCommunityGroupByUrlCommand[size];
                }
            };

    /**
     * Returns null when the bundle holds no group, such as after an ERROR result.
     */
    public static Group getGroup(Bundle bundle) {
        return bundle.getParcelable(entryKey);
    }
}
