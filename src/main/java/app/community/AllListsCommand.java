/*
 * Requests the account's lists from the list/all path and converts the JSON array of list objects
 * into an EntryList of Profile entries. parseBody produces the object that onSuccess receives as
 * data. onSuccess stores it under DATA_KEY with a success status for the request id. Both
 * constructors defer to the superclass.
 */
package app.community;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.JsonReader;

import app.ads2.EntryList;
import app.ads2.Profile;
import app.analytics.events.DelegatingHandler;
import app.bridge.status.ResultStatus;
import app.helpers.ConfigHelpers;
import app.hooks.Hook;
import app.sync2.ProviderUtils;

import java.io.IOException;
import java.util.ArrayList;
import okhttp3.Request;

public final class AllListsCommand extends UserServiceEntryCommand {
    public static final String DATA_KEY = AllListsCommand.class.getName().concat(".DATA");

    public static final Parcelable.Creator<AllListsCommand> CREATOR = new ParcelCreator(0);

    @Override
    public final Hook createHandler() {
        DelegatingHandler defaultHandler = new DelegatingHandler(this, 17);
        return ConfigHelpers.buildDecoderChain(2, defaultHandler);
    }

    @Override
    public final void buildUrl(Uri.Builder content,
                               Request.Builder request) {
        // The encoded path is appended to the base content URI, and the full string becomes the
        // request URL.
        content.appendEncodedPath("list/all");
        request.url(content.toString());
    }

    @Override
    public final void onSuccess(int requestId, Bundle results, Object data) {
        // The cast relies on parseBody returning an EntryList.
        EntryList lists = (EntryList) data;
        results.putParcelable(DATA_KEY, lists);
        ResultStatus.SUCCESS.writeToBundle(requestId, results);
    }

    @Override
    public final Object parseBody(JsonReader reader, Bundle cookie) throws IOException {
        ArrayList<Profile> lists = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            reader.beginObject();
            // The inner loop reads every name of the current object, so this loop body runs once
            // per non-empty object, and an empty object adds nothing.
            while (reader.hasNext()) {
                String id = null;
                String description = null;
                String name = null;
                while (reader.hasNext()) {
                    String name2 = reader.nextName();
                    switch (name2) {
                        case "ListId":
                            id = ProviderUtils.readString(reader, id);
                            break;
                        case "Description":
                            description = ProviderUtils.readString(reader, description);
                            break;
                        case "Name":
                            name = ProviderUtils.readString(reader, name);
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                }
                // A list needs a non-empty ListId and at least a description or a name; other
                // entries are dropped silently. For {"ListId":"7","Name":"Fav"} the Profile has id
                // "7", firstName null and email "Fav".
                if (!TextUtils.isEmpty(id) &&
                        (!TextUtils.isEmpty(description) || !TextUtils.isEmpty(name))) {
                    Profile profile = new Profile(id);
                    // Profile fields are reused: the description goes into firstName and the list
                    // name into email.
                    profile.firstName = description;
                    profile.email = name;
                    lists.add(profile);
                }
            }
            reader.endObject();
        }
        reader.endArray();

        // An array with no usable entries gives an EntryList over an empty array, not null.
        return new EntryList(lists.toArray(new Profile[lists.size()]));

    }

    public AllListsCommand(Account account) {
        super(account);
    }

    public AllListsCommand(Parcel source) {
        super(source);
    }

}
