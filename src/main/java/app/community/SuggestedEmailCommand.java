/*
 * Asks a user service for a suggested email address. buildUrl adds the given email as the email
 * query parameter. parseBody takes the SuggestedEmail string from the JSON object, and onSuccess
 * casts its data to String and stores it under DATA_KEY. A missing or null suggestion turns the
 * result into an error with HTTP 500. The command is built without an account, and the email is
 * its only own state in equals, hashCode and the parcel.
 */
package app.community;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import app.analytics.events.DelegatingHandler;
import app.bridge.status.ResultStatus;
import app.helpers.ConfigHelpers;
import app.hooks.Hook;
import app.sync2.ProviderUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Objects;
import okhttp3.Request;

public final class SuggestedEmailCommand extends UserServiceEntryCommand {

    /**
     * Unlike most keys in this package, this one uses the simple class name, not the fully
     * qualified one.
     */
    public static final String DATA_KEY =
            SuggestedEmailCommand.class.getSimpleName() + ".DATA";

    @Override
    public final int getUrlResId() {
        return 2132019509;
    }

    @Override
    public final Hook createHandler() {
        return ConfigHelpers
                .buildDecoderChain(4,
                        new DelegatingHandler(this, 18));
    }

    @Override
    public final void buildUrl(Uri.Builder builder, Request.Builder requestBuilder) {
        // appendQueryParameter percent-encodes the value, so "a+b@x" is sent as "a%2Bb%40x".
        String url = builder
                .appendQueryParameter("email", email)
                .toString();
        requestBuilder.url(url);
    }

    @Override
    public final void onSuccess(int statusCode, Bundle result, Object data) {
        // The cast relies on parseBody returning a String; any other type would throw
        // ClassCastException here.
        String se = (String) data;
        if (se != null) {
            result.putString(DATA_KEY, se);
            ResultStatus.SUCCESS.writeToBundle(statusCode, result);
        } else {
            // A null suggestion is reported as a 500 error, whatever status the response had.
            ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, result);
        }
    }

    @Override
    public final Object parseBody(JsonReader reader, Bundle result)
            throws IOException {
        // If the object has no SuggestedEmail field, null is returned and onSuccess reports an
        // error.
        String email = null;
        reader.beginObject();
        while (reader.hasNext()) {
            String n = reader.nextName();
            // If the name appears more than once, the last value read wins.
            if (n.equals("SuggestedEmail")) {
                email = ProviderUtils.readString(reader, null);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return email;
    }

    @Override
    public final boolean needsInterceptor() {
        return false;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        SuggestedEmailCommand that = (SuggestedEmailCommand) o;
        return Objects.equals(email, that.email);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(super.hashCode(), email);
    }

    // Packable
    /////////////////////////////////////////////////////////

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(email);
    }

    public static final Parcelable.Creator<SuggestedEmailCommand> CREATOR =
            new TypedParcelCreator(6);

    public SuggestedEmailCommand(String email) {
        // The cast picks the Account constructor of the superclass; a bare null would be ambiguous
        // with the Parcel constructor.
        super((Account) null);
        this.email = email;
    }

    public SuggestedEmailCommand(Parcel in) {
        super(in);
        this.email = in.readString();
    }

    public final String email;
}
