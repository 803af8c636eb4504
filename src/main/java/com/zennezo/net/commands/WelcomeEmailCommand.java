/*
 * Asks a service to send the welcome email to one address. onBuildHttpRequest adds the
 * SendWelcomeEmail path and two fixed query parameters, appends the encoded email, and sets a
 * desktop browser User-Agent. onProcessHttpResponse records SUCCESS with the HTTP code whatever
 * the body contains.
 */
package com.zennezo.net.commands;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.zennezo.net.Status;
import com.qualalia.view.R;

import java.util.Locale;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class WelcomeEmailCommand extends JSONServiceCommand {

    private static final String logTag = WelcomeEmailCommand.class.getSimpleName();

    private String email;

    public WelcomeEmailCommand(String email) {
        this.email = email;
    }

    @Override
    public void onBuildHttpRequest(
            final Uri.Builder      uriBuilder,
            final Request.Builder requestBuilder) {
        // The fixed parameters must be added first, because the email is joined with & and assumes
        // a query string already exists.
        uriBuilder.appendPath("SendWelcomeEmail")
            .appendQueryParameter("funnelname", "Android")
            .appendQueryParameter("source", "MobileApp");
        // The email is URL-encoded before it is appended to the URL
        requestBuilder.url(String.format(Locale.US, "%1$s&email=%2$s",
                uriBuilder.toString(), Uri.encode(email)));
        // A fixed desktop browser User-Agent replaces any default value for this request.
        requestBuilder.header("User-Agent",
                "Mozilla/5.0 (Windows NT 6.3; Win64; x64) AppleWebKit/537.36 " +
                        "(KHTML, like Gecko) Chrome/42.0.2311.90 Safari/537.36");
    }

    @Override
    public void onProcessHttpResponse(
            final int          serviceCode,
            final Response     response,
            final ResponseBody responseBody,
            final Bundle       result) {
        new StringBuilder("Status: ").append(serviceCode)
                .append(", content: ").append(getResponseString(responseBody, "application/json; charset=utf-8"));
        // The body is read but not checked, so any completed response counts as success.
        Status.SUCCESS.setStatus(result, serviceCode);
    }

    @Override
    public int getURLBaseId() {
        // This uses a different base URL resource from the sync and username commands.
        return R.string.wte_service_https_url_zennezo;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Only the email is parceled, and createFromParcel reads it back as the single string.
        dest.writeString(email);
    }

    public static final Parcelable.Creator<WelcomeEmailCommand> CREATOR =
            new Parcelable.Creator<WelcomeEmailCommand>() {
                @Override
                public WelcomeEmailCommand createFromParcel(Parcel source) {
                    return new WelcomeEmailCommand(source.readString());
                }

                @Override
                public WelcomeEmailCommand[] newArray(int size) {
                    return new WelcomeEmailCommand[size];
                }
            };
}
