package com.zennezo.net.commands;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;

import com.zennezo.net.Status;
import com.qualalia.view.R;

import java.net.HttpURLConnection;
import java.util.Locale;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ChangeUserEmailSubscriptionCommand extends JSONServiceCommand {
    private final String email;
    /**
     * Only the value 1 subscribes; any other value unsubscribes.
     */
    private final int subscribe;
    private final String[] newsletters;

    public ChangeUserEmailSubscriptionCommand(String email, int subscribe,
            String... newsletters) {
        this.email = email;
        this.subscribe = subscribe;
        this.newsletters = newsletters;
    }

    protected ChangeUserEmailSubscriptionCommand(Parcel parcel) {
        email = parcel.readString();
        subscribe = parcel.readInt();
        // The count is read first to size the array, because readStringArray fills an array
        // allocated beforehand. This must match the writeInt before writeStringArray.
        newsletters = new String[parcel.readInt()];
        parcel.readStringArray(newsletters);
    }

    @Override
    protected final void buildRequest(Uri.Builder uriBuilder, Request.Builder requestBuilder) {
        Uri uri = uriBuilder.build();
        // Example: subscribe 1 with newsletters "a" and "b" gives
        // <base>/newsletter/subscribe/a,b/<email>/sourceid/1024.
        String url = String.format(Locale.US,
                "%1$s/newsletter/%2$s/%3$s/%4$s/sourceid/1024",
                uri.toString(),
                subscribe == 1 ? "subscribe" : "unsubscribe",
                TextUtils.join(",", newsletters), email);
        requestBuilder.url(url);
    }

    @Override
    protected final int getUrlResId() {
        return R.string.wte_service_https_url_agoramedia;
    }

    @Override
    protected final void handleResponse(int responseCode, Response response,
            ResponseBody body, Bundle bundle) {
        // Always records SUCCESS with HTTP 200, whatever code the server returned.
        Status.SUCCESS.setStatus(bundle, HttpURLConnection.HTTP_OK);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.email);
        dest.writeInt(this.subscribe);
        // The length goes before the array because the reading constructor needs it first.
        dest.writeInt(this.newsletters.length);
        dest.writeStringArray(this.newsletters);
    }

    public static final Creator<ChangeUserEmailSubscriptionCommand> CREATOR =
            new Creator<ChangeUserEmailSubscriptionCommand>() {
                @Override
                public ChangeUserEmailSubscriptionCommand createFromParcel(Parcel source) {
                    return new ChangeUserEmailSubscriptionCommand(source);
                }

                @Override
                public ChangeUserEmailSubscriptionCommand[] newArray(int size) {
                    return new ChangeUserEmailSubscriptionCommand[size];
                }
            };
}
