/*
 * Uploads one image, given as a file or content Uri, to the image-upload service and reports where
 * the image is hosted. onBuildRequest adds two headers and picks a request body by Uri scheme. It
 * then posts to the "image" path, and getRequestContentType supplies the MIME type for either body
 * kind. onProcessHttpResponse accepts the reply only when Message is "Success" and Url, after its
 * schema is fixed, is a valid URL. It then puts the original Uri and the image URL into the output
 * Bundle. The userId and Uri survive parceling because they are written and read in the same
 * order.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.core.util.ObjectsCompat;

import com.zennezo.commons.net.CommandExecutionException;
import com.zennezo.net.Status;
import com.zennezo.net.commands.auth.ServiceCommandAuthenticator;
import com.zennezo.net.commands.auth.XApiKeyImageUploadCommandAuthenticator;
import com.zennezo.utils.UrlUtils;
import com.zennezo.utils.log.Log;
import com.qualalia.view.R;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadImageCommand extends AuthenticatedJsonServiceCommand {

    public static final String LOG_TAG = Log.buildLogTag(CommunityMessageReplyServerCommand.class);

    /**
     * The output Bundle keys are LOG_TAG plus a suffix, so callers must read results through these
     * constants rather than literal strings.
     */
    public static final String EXTRA_IMAGE_URL = LOG_TAG + ".URL";
    public static final String EXTRA_ORIGINAL_URI = LOG_TAG + ".URI";

    /**
     * Rebuilds commands through the Parcel constructor, which depends on writeToParcel's field
     * order.
     */
    public static final Parcelable.Creator<UploadImageCommand> CREATOR =
            new Parcelable.Creator<UploadImageCommand>() {

                @Override
                public UploadImageCommand createFromParcel(Parcel source) {
                    return new UploadImageCommand(source);
                }

                @Override
                public UploadImageCommand[] newArray(int size) {
                    return new UploadImageCommand[size];
                }
            };

    public final String userId;
    public final Uri uri;

    /**
     * Passes a null Account to the parent. The uri must be non-null because onBuildRequest and
     * getRequestContentType call getScheme on it directly.
     */
    public UploadImageCommand(String userId, @NonNull Uri uri) {
        super((Account) null);
        this.userId = userId;
        this.uri = uri;
    }

    /**
     * Reads the parent state first, then userId, then uri, which is the same order writeToParcel
     * uses.
     */
    public UploadImageCommand(Parcel source) {
        super(source);
        userId = source.readString();
        uri = source.readParcelable(Uri.class.getClassLoader());
    }

    @Override
    public int getURLBaseId() {
        return R.string.wte_service_image_upload;
    }

    @Override
    @NonNull
    public ServiceCommandAuthenticator getAuthenticator() {
        return new XApiKeyImageUploadCommandAuthenticator();
    }

    @Override
    public void onProcessHttpResponse(int statusCode,
            @NonNull Response response, @NonNull ResponseBody body, @NonNull Bundle output)
            throws JSONException, IOException {
        // optString returns "" for a missing key, so an absent Message or Url falls into the
        // failure branch below instead of throwing.
        JSONObject jsonObject = getJsonObject(body);
        String msg = jsonObject.optString("Message");
        String url = jsonObject.optString("Url");
        // The match is case-insensitive, so "success" also passes. On failure, status 500 is
        // reported whatever the real HTTP code was, and no result extras are written.
        if (!"Success".equalsIgnoreCase(msg) || TextUtils.isEmpty(url)) {
            logException("Image upload failed: msg=" + msg + ", url=" + url,
                    new CommandExecutionException("Image url is missing"));
            Status.ERROR.setStatus(output, 500);
            return;
        }
        String fixedImageUrl = UrlUtils.fixImageUrlSchema(url);
        // The URL is checked again after fixImageUrlSchema, because only the fixed string is
        // returned to callers and it must still parse as a URL.
        if (!URLUtil.isValidUrl(fixedImageUrl)) {
            logException("Image upload failed: msg=" + msg + ", url=" + url,
                    new CommandExecutionException("Image url is missing"));
            Status.ERROR.setStatus(output, 500);
            return;
        }
        // Echoing the original Uri lets a caller that starts several uploads match each result to
        // its image.
        output.putParcelable(EXTRA_ORIGINAL_URI, uri);
        output.putString(EXTRA_IMAGE_URL, fixedImageUrl);
        Status.SUCCESS.setStatus(output, statusCode);
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder uriBuilder,
            @NonNull Request.Builder requestBuilder) throws JSONException {
        // Set header, "x-wte-image-domain" and "x-amz-tagging"
        requestBuilder.addHeader("x-wte-image-domain", "images.zennezo.com");
        // The tagging value is a query-string list of pairs built by getTaggingQuery.
        requestBuilder.addHeader("x-amz-tagging", getTaggingQuery());
        // Set body
        String contentType = getRequestContentType();
        // File-scheme Uris are read straight from disk through getPath. Any other scheme, such as
        // content, is streamed through the ContentResolver.
        if (uri.getScheme().startsWith(ContentResolver.SCHEME_FILE)) {
            requestBuilder.post(
                    RequestBody.create(
                            new File(uri.getPath()),
                            MediaType.parse(contentType)
                    )
            );
        } else {
            requestBuilder.post(
                    new ContentUriRequestBody(uri, contentType, getContext().getContentResolver())
            );
        }
        // The "image" segment is appended to the base URL chosen by getURLBaseId.
        uriBuilder.appendPath("image");
        String url = uriBuilder.build().toString();
        new StringBuilder().append("Request [POST]: ").append(url);
        requestBuilder.url(url);
    }

    @Override
    @NonNull
    public String getRequestContentType() {
        // Should be image/....
        String mimeType;
        // For files the type comes from the extension of the last path segment: "photo.png" gives
        // "png" and then "image/png". With no dot, lastIndexOf returns -1, so the whole name is
        // used as the extension.
        if (uri.getScheme().startsWith(ContentResolver.SCHEME_FILE)) {
            String urlString = uri.getLastPathSegment();
            final String extension = urlString.substring(urlString.lastIndexOf(".") + 1);
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        } else {
            mimeType = getContext().getContentResolver().getType(uri);
        }
        // Falls back to image/jpeg when neither the extension map nor the ContentResolver knows
        // the type.
        return mimeType != null ? mimeType : "image/jpeg";
    }

    /**
     * Uri.Builder with only query parameters renders as "?a=b&c=d", and substring(1) drops the
     * "?". For example, userId "42" at 1700000000123 ms gives
     * "wte-user-id=42&wte-timestamp=1700000000", with values percent-encoded.
     */
    public final String getTaggingQuery() {
        return new Uri.Builder()
                .appendQueryParameter("wte-user-id", userId)
                .appendQueryParameter("wte-timestamp",
                        String.valueOf(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())))
                .build().toString().substring(1);
    }

    /**
     * Equality covers the parent state plus userId and uri, which matches hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        UploadImageCommand that = (UploadImageCommand) o;
        return ObjectsCompat.equals(userId, that.userId) &&
                ObjectsCompat.equals(uri, that.uri);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(super.hashCode(), userId, uri);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(userId);
        dest.writeParcelable(uri, flags);
    }

    /**
     * Streams a content Uri into the request when OkHttp writes the body. contentLength is not
     * overridden, so the length is reported as unknown.
     */
    public static class ContentUriRequestBody extends RequestBody {

        public final MediaType mediaType;
        public final ContentResolver contentResolver;
        public final Uri uri;

        public ContentUriRequestBody(@NonNull Uri uri, @NonNull String mediaType,
                @NonNull ContentResolver contentResolver) {
            this.mediaType = MediaType.parse(mediaType);
            this.contentResolver = contentResolver;
            this.uri = uri;
        }

        @Override
        public MediaType contentType() {
            return mediaType;
        }

        @Override
        public void writeTo(@NonNull BufferedSink sink) throws IOException {
            Source source = null;
            try {
                // A new stream is opened on each writeTo call, so the body can be written more
                // than once. The finally block closes the source even when writeAll fails.
                source = Okio.source(contentResolver.openInputStream(uri));
                sink.writeAll(source);
            } finally {
                Util.closeQuietly(source);
            }
        }
    }
}
