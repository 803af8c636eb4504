/*
 * Fetches every email list from the user service at "list/all" and turns the JSON reply into one
 * Subscriptions value stored in the result Bundle. onBuildRequest sets the URL. onReadEntry walks
 * the top-level array, and readSubscription turns each element into at most one EmailSubscription.
 * onEntry then stores the result under EXTRA_DATA with a SUCCESS status, and getData reads it back
 * from that Bundle. The command has no account of its own and is rebuilt from a Parcel through
 * CREATOR.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.ContentUtils;
import com.zennezo.content.model.EmailSubscription;
import com.zennezo.content.model.Subscriptions;
import com.zennezo.net.Status;
import com.zennezo.net.commands.auth.ServiceCommandAuthenticator;
import com.zennezo.net.commands.auth.ServiceCommandAuthenticatorFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;

/*
 * GET list/all
 *
 * Get all Email Lists Command.
 */
public class GetAllEmailSubscriptionsV2Command extends UserServiceV2EntryBaseCommand<Subscriptions> {

    /**
     * The class name is the prefix for the extras key, so the key cannot clash with keys of other
     * commands sharing a result Bundle.
     */
    public static final String CLASS_NAME = GetAllEmailSubscriptionsV2Command.class.getName();

    public static final String EXTRA_DATA = CLASS_NAME + ".DATA";

    /**
     * The cast to Account picks the Account overload of the superclass constructor, which a bare
     * null literal could not choose.
     */
    public GetAllEmailSubscriptionsV2Command() {
        super((Account) null);
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder uriBuilder, @NonNull Request.Builder requestBuilder)
            throws JSONException {
        // appendEncodedPath adds the text as it is, so the slash stays a path separator instead of
        // being escaped as %2F.
        String path = "list/all";
        uriBuilder.appendEncodedPath(path);
        String urlString = uriBuilder.toString();
        requestBuilder.url(urlString);
    }

    @Override
    public int getUserPathType() {
        return -1;
    }

    @Override
    public void onEntry(@Nullable Subscriptions item, int statusCode, Bundle result) {
        result.putParcelable(EXTRA_DATA, item);
        Status.SUCCESS.setStatus(result, statusCode);
    }

    /**
     * Consumes exactly one JSON object, from beginObject to endObject, so the reader must be
     * positioned at an object's start. Unknown keys go through skipValue, which keeps the reader
     * in step for the next array element. The Description value is kept in summary and the Name
     * value in details.
     */
    public static void readSubscription(@NonNull JsonReader reader, List<EmailSubscription> list)
            throws JSONException, IOException {
        reader.beginObject();
        String id = null;
        String summary = null;
        String details = null;
        while (reader.hasNext()) {
            String token = reader.nextName();
            switch (token) {
                case "ListId":
                    id = ContentUtils.optString(reader, id);
                    break;
                case "Description":
                    summary = ContentUtils.optString(reader, summary);
                    break;
                case "Name":
                    details = ContentUtils.optString(reader, details);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        // Skip noId or noDescription
        if (!TextUtils.isEmpty(id) && (!TextUtils.isEmpty(summary) || !TextUtils.isEmpty(details))) {
            EmailSubscription subscription = new EmailSubscription(id)
                    .setName(summary)
                    .setDescription(details);
            list.add(subscription);
        }
        // endObject runs for dropped elements too; without it the next element in the array could
        // not be read.
        reader.endObject();
    }

    @Nullable
    @Override
    public Subscriptions onReadEntry(JsonReader reader, Bundle result) throws JSONException, IOException {
        // Expects the body to be a JSON array. An empty array still yields a non-null
        // Subscriptions holding a zero-length array.
        List<EmailSubscription> list = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            readSubscription(reader, list);
        }
        reader.endArray();
        return new Subscriptions(list.toArray(new EmailSubscription[list.size()]));
    }

    @Nullable
    public static Subscriptions getData(Bundle res) {
        // Returns null when the Bundle holds no entry under EXTRA_DATA.
        return res.getParcelable(EXTRA_DATA);
    }

    @Override
    public boolean requires403Interceptor() {
        return false;
    }

    /* Parcelable interface */

    public GetAllEmailSubscriptionsV2Command(Parcel in) {
        super(in);
    }

    @NonNull
    @Override
    public ServiceCommandAuthenticator getAuthenticator() {
        // The authenticator is picked from the factory by this command's account and the constant
        // 2.
        return ServiceCommandAuthenticatorFactory.getInstance(getAccount(), 2);
    }

    /**
     * Required by Parcelable; it rebuilds commands through the Parcel constructor.
     */
    public static final Parcelable.Creator<GetAllEmailSubscriptionsV2Command> CREATOR =
            new Parcelable.Creator<GetAllEmailSubscriptionsV2Command>() {

                @Override
                public GetAllEmailSubscriptionsV2Command createFromParcel(Parcel in) {
                    return new GetAllEmailSubscriptionsV2Command(in);
                }

                @Override
                public GetAllEmailSubscriptionsV2Command[] newArray(int size) {
                    return new GetAllEmailSubscriptionsV2Command[size];
                }
            };
}
