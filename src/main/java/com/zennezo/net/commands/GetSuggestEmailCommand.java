/*
 * Asks an email-domain validation service for a suggested correction of an email address, always
 * with no account. onBuildRequest adds the address as the "email" query parameter, and onReadEntry
 * pulls the "SuggestedEmail" member out of the response object. onEntry then stores that value
 * under EXTRA_DATA with a success status, or marks the result as error 500 when no suggestion was
 * read. Callers read the outcome back with getData, and the email takes part in equality, hashing
 * and the parcel.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import com.zennezo.content.ContentUtils;
import com.zennezo.net.Status;
import com.zennezo.net.commands.auth.ServiceCommandAuthenticator;
import com.zennezo.net.commands.auth.ServiceCommandAuthenticatorFactory;
import com.qualalia.view.R;

import java.io.IOException;

import okhttp3.Request;

import org.json.JSONException;

public class GetSuggestEmailCommand extends UserServiceV2EntryBaseCommand<String> {

    public static final String TAG = GetSuggestEmailCommand.class.getSimpleName();
    /**
     * API result extra containing String.
     */
    public static final String EXTRA_DATA = TAG + ".DATA";

    public final String email;

    public GetSuggestEmailCommand(String email) {
        // The cast picks the Account overload of the superclass constructor, and passing null
        // means the command is never tied to an account.
        super((Account) null);
        this.email = email;
    }

    @Override
    public int getURLBaseId() {
        // The returned string resource id selects the email-domain validation base URL instead of
        // the superclass default.
        return R.string.wte_service_email_domain_validation;
    }

    @Override
    public boolean requires403Interceptor() {
        return false;
    }

    @Override
    @NonNull
    public ServiceCommandAuthenticator getAuthenticator() {
        // The factory is given this command's account, which is null here, and the fixed argument
        // 8.
        return ServiceCommandAuthenticatorFactory.getInstance(getAccount(), 8);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        GetSuggestEmailCommand that = (GetSuggestEmailCommand) o;
        // ObjectsCompat.equals treats two null emails as equal, which matters for instances
        // restored from a parcel.
        return ObjectsCompat.equals(email, that.email);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(super.hashCode(), email);
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder uriBuilder, @NonNull Request.Builder requestBuilder) throws JSONException {
        // The email is the only query parameter added to the base URL, and Uri.Builder encodes
        // characters such as '+' or '@'.
        String path = uriBuilder.appendQueryParameter("email", email).toString();
        requestBuilder.url(path);
        new StringBuilder().append("Request [GET]: ").append(path);
    }

    @Override
    public String onReadEntry(JsonReader reader, Bundle out) throws JSONException, IOException {
        // Stays null when the object has no "SuggestedEmail" member, and onEntry turns that into
        // an error.
        String s = null;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "SuggestedEmail":
                    // Null is the fallback passed to ContentUtils.optString, so a missing value
                    // also ends up as a null entry.
                    s = ContentUtils.optString(reader, null);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return s;
    }

    @Override
    public int getUserPathType() {
        return -1;
    }

    @Override
    public void onEntry(@Nullable String entry, int httpStatusCode, Bundle out) {
        // Both a missing field and a null value reach the else branch.
        if (entry != null) {
            out.putString(EXTRA_DATA, entry);
            Status.SUCCESS.setStatus(out, httpStatusCode);
        } else {
            // 500 is set whatever the real HTTP code was, so a 200 response without a suggestion
            // still reads as a server error to callers.
            Status.ERROR.setStatus(out, 500);
        }
    }

    public static @Nullable String getData(@Nullable Bundle bundle) {
        // Accepts a null bundle and returns null instead of throwing.
        return bundle == null ? null : bundle.getString(EXTRA_DATA);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the superclass state, and read back in the same position by the Parcel
        // constructor.
        dest.writeString(this.email);
    }

    public static final Parcelable.Creator<GetSuggestEmailCommand> CREATOR = new Parcelable.Creator<GetSuggestEmailCommand>() {
        @Override
        public GetSuggestEmailCommand createFromParcel(Parcel source) {
            return new GetSuggestEmailCommand(source);
        }

        @Override
        public GetSuggestEmailCommand[] newArray(int size) {
            return new GetSuggestEmailCommand[size];
        }
    };

    public GetSuggestEmailCommand(@NonNull Parcel p) {
        super(p);
        // Read after super(p), matching the write order in writeToParcel.
        this.email = p.readString();
    }
}
