/*
 * Downloads a URL with a plain GET and writes the body to a file path, reporting the outcome in a
 * result Bundle. run gets an HTTP client with a 60-second value for both timeouts. When
 * allowThirdParty is set, it replaces that client's hostname verifier with OkHttp's default one.
 * It then runs the call synchronously and streams a successful body to disk. Any exception is
 * logged, and the Bundle is returned without a success status. The url, filePath and
 * allowThirdParty fields make up equality, hashing and the parcel.
 */
package com.zennezo.net.commands;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.core.os.ParcelCompat;
import androidx.core.util.ObjectsCompat;

import com.zennezo.net.Status;
import com.zennezo.utils.FileUtils;
import com.zennezo.utils.log.Log;

import java.io.File;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.tls.OkHostnameVerifier;

public class DownloadFileCommand extends ServiceCommand {

    private static final String TAG = "DownloadFileCommand";

    public final String url;
    public final String filePath;
    /**
     * Mutable and set through the chained setter before run. It is included in equals, hashCode
     * and the parcel.
     */
    public boolean allowThirdParty;

    public DownloadFileCommand setAllowThirdParty(boolean allowThirdParty) {
        this.allowThirdParty = allowThirdParty;
        return this;
    }

    public DownloadFileCommand(@NonNull String url, @NonNull File file) {
        this.url = url;
        // Stored as an absolute path string so the command can be parceled and compared without
        // holding a File.
        this.filePath = file.getAbsolutePath();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DownloadFileCommand that = (DownloadFileCommand) o;
        return allowThirdParty == that.allowThirdParty
                && ObjectsCompat.equals(url, that.url)
                && ObjectsCompat.equals(filePath, that.filePath);
    }

    @NonNull
    @Override
    public Bundle run() {
        Bundle results = new Bundle();

        ResponseBody responseBody = null;
        try {
            Context context = getContext();

            // The same value is passed for both timeout arguments of getHttpClient.
            long timeOutMs = 60000L;
            OkHttpClient httpClient = HttpServiceCommand.getHttpClient(context, timeOutMs, timeOutMs);
            if (allowThirdParty) {
                // newBuilder keeps the base client's settings and replaces only the hostname
                // verifier.
                httpClient = httpClient
                        .newBuilder()
                        .hostnameVerifier(OkHostnameVerifier.INSTANCE)
                        .build();
            }

            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();

            // execute blocks until the response headers arrive, so run must be called off the main
            // thread.
            Response response = httpClient
                    .newCall(request)
                    .execute();

            responseBody = response.body();
            // A non-2xx response or a missing body leaves results without any status, just as an
            // exception does.
            if (response.isSuccessful() && responseBody != null) {
                InputStream downloadIs = responseBody.byteStream();
                FileUtils.save(downloadIs, filePath);
                // Status is set only after the save completes, so a failed save never reports
                // SUCCESS.
                Status.SUCCESS.setStatus(results, response.code());
            }
        } catch (Exception e) {
            Log.e(TAG, "Unable to download file", e);
        } finally {
            // Runs on every path, so the body is closed even when saving fails midway.
            HttpServiceCommand.cleanup(responseBody);
        }

        return results;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Order must match the Parcel constructor: url, then filePath, then the flag.
        out.writeString(url);
        out.writeString(filePath);
        ParcelCompat.writeBoolean(out, allowThirdParty);
    }

    public DownloadFileCommand(Parcel in) {
        url = in.readString();
        filePath = in.readString();
        allowThirdParty = ParcelCompat.readBoolean(in);
    }

    public static final Parcelable.Creator<DownloadFileCommand> CREATOR = new Parcelable.Creator<DownloadFileCommand>() {
        @Override
        public DownloadFileCommand createFromParcel(Parcel in) {
            return new DownloadFileCommand(in);
        }

        @Override
        public DownloadFileCommand[] newArray(int size) {
            return new DownloadFileCommand[size];
        }
    };

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(url, filePath, allowThirdParty);
    }
}
