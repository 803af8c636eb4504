/*
 * Fetches the newsletters available to a signed-in account and returns them as a list in a result
 * Bundle. onBuildRequest points the request at the newsletter endpoint. onProcessHttpResponse
 * reads the body as a JSON array, parses each element with NewsletterParser and passes the list to
 * onFeed, which stores it under EXTRA_ITEMS for getFeed. Parse failures are reported as an error
 * status in place of a result.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import androidx.annotation.NonNull;

import com.zennezo.content.model.community.Newsletter;
import com.zennezo.net.Status;
import com.zennezo.utils.IOUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;

public class GetCommunityNewslettersCommand extends CommunityJSONServiceCommand {

    public static final String NAME_PREFIX = GetCommunityNewslettersCommand.class.getName();

    public static final String EXTRA_ITEMS = NAME_PREFIX + ".ITEMS";

    /**
     * Requires a non-null account, in line with allowSkippedUser returning false.
     */
    public GetCommunityNewslettersCommand(@NonNull Account user) {
        super(user);
    }

    @Override
    public boolean allowSkippedUser() {
        return false;
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder uriBuilder, @NonNull Request.Builder requestBuilder) throws JSONException {
        Uri.Builder builder = uriBuilder
                .appendEncodedPath("Community/api/v1/newsletter");
        String url = builder.toString();
        new StringBuilder().append("Request [GET]: ").append(url);
        requestBuilder.url(url);
    }

    @Override
    public void onProcessHttpResponse(int responseCode,
                                      @NonNull Response response,
                                      @NonNull ResponseBody body,
                                      @NonNull Bundle resultData)
            throws JSONException, IOException {
        // Declared outside the try block so the finally block can close it even when opening or
        // parsing fails.
        JsonReader reader = null;
        try {
            reader = JSONServiceCommand.getJsonReader(body);
            ArrayList<Newsletter> items = new ArrayList<>();
            reader.beginArray();
            while (reader.hasNext()) {
                Newsletter entry = NewsletterParser.parse(reader);
                // Elements for which the parser returns null are left out of the list.
                if (entry != null) {
                    items.add(entry);
                }
            }
            reader.endArray();
            onFeed(items, responseCode, resultData);
        } catch (IllegalStateException | AssertionError e) {
            logException("Unable to parse community response", e);
            Status.ERROR.setStatus(resultData, 500);
        } finally {
            IOUtils.closeQuietly(reader);
        }

    }

    public void onFeed(ArrayList<Newsletter> items, int responseCode, Bundle resultData) {
        resultData.putParcelableArrayList(EXTRA_ITEMS, items);
        Status.SUCCESS.setStatus(resultData, responseCode);
    }

    /**
     * Returns the list stored by onFeed, or null when the Bundle has none.
     */
    public static List<Newsletter> getFeed(@NonNull Bundle resultData) {
        return resultData.getParcelableArrayList(EXTRA_ITEMS);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The class has no fields of its own, so only the superclass state is written.
        super.writeToParcel(dest, flags);
    }

    public GetCommunityNewslettersCommand(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<GetCommunityNewslettersCommand> CREATOR =
            new Parcelable.Creator<GetCommunityNewslettersCommand>() {
                @Override
                public GetCommunityNewslettersCommand createFromParcel(Parcel source) {
                    return new GetCommunityNewslettersCommand(source);
                }

                @Override
                public GetCommunityNewslettersCommand[] newArray(int size) {
                    return new GetCommunityNewslettersCommand[size];
                }
            };
}
