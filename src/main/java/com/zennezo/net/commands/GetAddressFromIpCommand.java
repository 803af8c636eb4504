/*
 * Sends a GET to the geo service base URL and parses a plain-text "state,country" reply.
 * processHttpResponse reads the whole body as a string. parseAddress then splits it at the first
 * comma into an upper-cased AddressResponse, which is stored in the result Bundle under
 * extraAddress. getAddress reads it back from that Bundle. The command has no fields, so all
 * instances are equal and parceling writes nothing.
 */
package com.zennezo.net.commands;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.zennezo.net.Status;
import com.qualalia.view.R;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class GetAddressFromIpCommand extends HttpServiceCommand {

    public static final String className = GetAddressFromIpCommand.class.getName();
    /**
     * Prefixed with the class name so the Bundle key cannot clash with keys from other commands.
     */
    public static final String extraAddress = className + ".ADDRESS";

    @Override
    public void buildHttpRequest(@NonNull Uri.Builder uriBuilder, @NonNull Request.Builder requestBuilder) {
        // Nothing is appended, so the request goes to the base URL exactly as configured.
        String url = uriBuilder.toString();
        new StringBuilder().append("Request [GET]: ").append(url);
        requestBuilder.url(url);
    }

    @Override
    public void processHttpResponse(
            int responseCode,
            @NonNull Response response,
            @NonNull ResponseBody responseBody,
            @NonNull Bundle resultBundle) throws IOException {
        // string() buffers the entire body in memory.
        String addressString = responseBody.string();
        AddressResponse addressResponse = parseAddress(addressString);
        // When parsing yields null, no status is set, so the caller never sees SUCCESS.
        if (addressResponse != null) {
            resultBundle.putParcelable(extraAddress, addressResponse);
            Status.SUCCESS.setStatus(resultBundle, responseCode);
        }
    }

    // Parses a "state,country" response.
    @VisibleForTesting
    @Nullable
    public static AddressResponse parseAddress(@Nullable String str) {
        if (!TextUtils.isEmpty(str)) {
            // Splits at the first comma, so any later commas stay in the country part. Input
            // without a comma returns null.
            int commaIdx = str.indexOf(',');
            if (commaIdx > -1 && commaIdx < str.length()) {
                String state = str.substring(0, commaIdx);
                String country = str.substring(commaIdx + 1);
                // Emptiness is checked before trimming. For example, " ca , us " gives "CA" and
                // "US", "ca," gives "CA" and "", and "," gives null. A side of only spaces counts
                // as present and becomes an empty string.
                if (!(TextUtils.isEmpty(state) && TextUtils.isEmpty(country))) {
                    return new AddressResponse(
                            state.trim().toUpperCase(Locale.US),
                            country.trim().toUpperCase(Locale.US)
                    );
                }
            }
        }
        return null;
    }

    @Nullable
    public static AddressResponse getAddress(@NonNull Bundle resultBundle) {
        // Returns null when the key is missing, as happens after a failed parse.
        return resultBundle.getParcelable(extraAddress);
    }

    @Override
    public int getURLBaseId() {
        return R.string.wte_service_url_geo;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        //noinspection RedundantIfStatement
        if (o == null || getClass() != o.getClass()) return false;
        // The command has no state, so any two instances of this exact class are equal.
        return true;
    }

    @Override
    public int hashCode() {
        // A constant hash is consistent with equals treating all instances as equal.
        return 31;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Do nothing.
    }

    public static final Parcelable.Creator<GetAddressFromIpCommand> CREATOR = new Parcelable.Creator<GetAddressFromIpCommand>() {
        @Override
        public GetAddressFromIpCommand createFromParcel(Parcel source) {
            // Nothing is read because writeToParcel writes nothing.
            return new GetAddressFromIpCommand();
        }

        @Override
        public GetAddressFromIpCommand[] newArray(int size) {
            return new GetAddressFromIpCommand[size];
        }
    };

    public static class AddressResponse implements Parcelable {
        @Nullable
        public final String state;
        @Nullable
        public final String country;

        public AddressResponse(@Nullable String state, @Nullable String country) {
            this.state = state;
            this.country = country;
        }

        @Nullable
        public String getCountry() {
            return country;
        }

        @Nullable
        public String getState() {
            return state;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // State is written before country, and the Parcel constructor reads them in the same
            // order.
            dest.writeString(this.state);
            dest.writeString(this.country);
        }

        public AddressResponse(Parcel in) {
            this.state = in.readString();
            this.country = in.readString();
        }

        public static final Parcelable.Creator<AddressResponse> CREATOR =
                new Parcelable.Creator<AddressResponse>() {
                    @Override
                    public AddressResponse createFromParcel(Parcel source) {
                        return new AddressResponse(source);
                    }

                    @Override
                    public AddressResponse[] newArray(int size) {
                        return new AddressResponse[size];
                    }
                };
    }
}
