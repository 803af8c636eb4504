/*
 * Builds a GET request for a named CMS config and hands the parsed JSON body to a subclass.
 * onBuildRequest appends the config path and name, then calls onBuildRequestUri, and only after
 * that adds the optional source and environment query parameters, so any path a subclass adds
 * follows the name. onProcessHttpResponse opens a JsonReader over the body and passes it to
 * onReadConfig, then hands the result and the response code to onConfig. The reader is closed on
 * every path. configName is part of equality, hashing and the parcel layout.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import com.zennezo.net.Status;
import com.zennezo.utils.IOUtils;
import com.qualalia.view.R;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;

public abstract class ConfigBaseCommand<T> extends Jwt2JsonServiceCommand {
    public static final String TAG = ConfigBaseCommand.class.getSimpleName();

    /**
     * Added with appendPath, so it is percent-encoded in the URL.
     */
    @NonNull
    public final String configName;

    public ConfigBaseCommand(@Nullable Account account, @NonNull String configName) {
        super(account);
        this.configName = configName;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        ConfigBaseCommand<?> that = (ConfigBaseCommand<?>) o;
        return ObjectsCompat.equals(configName, that.configName);
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder uriBuilder, @NonNull Request.Builder requestBuilder)
            throws JSONException {
        Uri.Builder configUriBuilder = uriBuilder
                .appendEncodedPath("CMSContent/api/v1/config")
                .appendPath(configName);
        // Subclass hook for extra path segments or parameters. Query parameters it adds come
        // before source and environment.
        onBuildRequestUri(configUriBuilder);
        if (appendSourceParameterAllowed()) {
            configUriBuilder.appendQueryParameter("source", "android");
        }
        Context context = getContext();
        // When the resource is empty, no environment parameter is sent.
        String environment = context.getString(R.string.cms_content_config_environment);
        if (!TextUtils.isEmpty(environment)) {
            configUriBuilder.appendQueryParameter("environment", environment);
        }
        String url = configUriBuilder
                .build()
                .toString();
        new StringBuilder().append("Request [GET]: ").append(url);
        requestBuilder.url(url);
    }

    @Override
    public void onProcessHttpResponse(int responseCode, @NonNull Response response,
                                      @NonNull ResponseBody responseBody, @NonNull Bundle resultBundle)
            throws JSONException, IOException {
        JsonReader reader = null;
        try {
            reader = JSONServiceCommand.getJsonReader(responseBody);
            onConfig(onReadConfig(reader), responseCode, resultBundle);
        } catch (IllegalStateException | AssertionError e) {
            logException("Unable to parse response", e);
            Status.ERROR.setStatus(resultBundle, 500);
            return;
        } finally {
            IOUtils.closeQuietly(reader);
        }
    }

    @Override
    public int getURLBaseId() {
        return R.string.wte_service_https_url_zennezo_services;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Written after the superclass fields, so the Parcel constructor must read it in that same
        // position.
        out.writeString(configName);
    }

    public ConfigBaseCommand(Parcel in) {
        super(in);
        configName = in.readString();
    }

    @Override
    public int hashCode() {
        // Mixes the superclass hash with configName, matching equals, which also requires
        // super.equals.
        return ObjectsCompat.hash(super.hashCode(), configName);
    }

    /**
     * The reader is closed by onProcessHttpResponse once this returns, so an implementation must
     * finish reading before returning and must not keep the reader.
     */
    public abstract T onReadConfig(JsonReader reader) throws IOException;

    public abstract void onConfig(T value, int responseCode, Bundle resultBundle);

    public void onBuildRequestUri(@NonNull Uri.Builder uriBuilder) {}

    @NonNull
    public String getConfigName() {
        return configName;
    }

    /**
     * Override to return false to leave out the source=android query parameter.
     */
    public boolean appendSourceParameterAllowed() {
        return true;
    }
}
