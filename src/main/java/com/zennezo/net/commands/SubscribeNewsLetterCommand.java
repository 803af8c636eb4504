/*
 * Subscribes an email to a newsletter with a plain HTTP request that carries the email and due
 * date in the URL path and has no body. A success reply marks the result as success with the
 * request code, and a failure reply marks it as error. Neither handler reads the body.
 */
package com.zennezo.net.commands;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.support.annotation.NonNull;

import com.zennezo.net.Status;
import com.qualalia.view.R;

import java.util.Locale;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class SubscribeNewsLetterCommand extends HttpServiceCommand {

    private static final String TAG = SubscribeNewsLetterCommand.class.getSimpleName();
    
    private String email;
    private String dueDate;

    public SubscribeNewsLetterCommand(String email, String dueDate) {
        super();
        this.email = email;
        this.dueDate = dueDate;
    }

    @Override
    protected final void setupRequest(@NonNull Uri.Builder builder,
                                      @NonNull Request.Builder request) {
        // The two %s placeholders take email and then dueDate. For example, "e" and "d" give
        // "newsletter/subscribe/32/e/duedate/d/sourceid/1735".
        String urlPart = "newsletter/subscribe/32/%s/duedate/%s/sourceid/1735";
        final String formattedUrlPart = String.format(Locale.US, urlPart, email, dueDate);
        // appendEncodedPath adds the text without escaping, so the values reach the URL as given.
        String url = builder.appendEncodedPath(formattedUrlPart).toString();
        // No method is set, so OkHttp's Request.Builder sends a GET by default.
        request.url(url);
    }

    @Override
    protected final void handleSuccess(int requestCode,
                                       @NonNull Response response,
                                       @NonNull ResponseBody responseBody,
                                       @NonNull Bundle result) {
        Status.SUCCESS.setStatus(result, requestCode);
    }

    @Override
    protected final void handleFailure(int requestCode,
                                       @NonNull Response response,
                                       @NonNull ResponseBody responseBody,
                                       @NonNull Bundle result) {

        new StringBuilder("NewsLetter Error. Status: ").append(requestCode)
                .append(" ; Response: ").append(response.toString())
                .append(" ; Entity: ").append(responseBody.toString());
        // The code recorded is requestCode, not the HTTP response code.
        Status.ERROR.setStatus(result, requestCode);
    }

    @Override
    protected final int getUrlResId() {
        return R.string.wte_service_https_url_agoramedia;
    }

    /**
     * Writes email and then dueDate, the order CREATOR reads them in.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(email);
        dest.writeString(dueDate);
    }

    public static final Creator<SubscribeNewsLetterCommand> CREATOR =
            new Creator<SubscribeNewsLetterCommand>() {

        @Override
        public SubscribeNewsLetterCommand createFromParcel(Parcel source) {
            return new SubscribeNewsLetterCommand(source.readString(), source.readString());
        }

        @Override
        public SubscribeNewsLetterCommand[] newArray(int size) {
            return new SubscribeNewsLetterCommand[size];
        }
    };

}
