/*
 * Uploads one image from a file uri or a content uri as a POST body and reports the hosted image
 * URL back in a bundle. buildUrl adds tagging headers carrying the user id and the current time in
 * seconds, picks the body type from the uri scheme, and appends the image path; getContentType
 * supplies the media type for both body kinds. processJsonResponse accepts only a Success message
 * with a non-empty Url and turns that Url into an absolute one using the scheme of the base URL
 * resource. It then writes SUCCESS with the uri and URL; every other outcome is logged and written
 * as ERROR with 500.
 */
package app.community;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import app.analytics.events.DelegatingHandler;
import app.bridge.status.ResultStatus;
import app.error.MappingUtils;
import app.helpers.ConfigHelpers;
import app.hooks.Hook;
import app.log.CrashLog;

import com.zennezo.commons.net.CommandExecutionException;
import com.zennezo.utils.ParcelWebUriUtils;

import java.io.File;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class ImageUploadCommand extends AccountFeed {

    /**
     * Both keys are built from MessageReplyCommand's class name plus a suffix.
     */
    public static final String URL_KEY = CrashLog.getClassName(MessageReplyCommand.class) + ".URL";
    public static final String URI_KEY = CrashLog.getClassName(MessageReplyCommand.class) + ".URI";

    public static final Parcelable.Creator<ImageUploadCommand> CREATOR = new CommandParcelCreator2(15);

    /**
     * userId and imageUri decide equals and hashCode and are parceled after the superclass state.
     */
    public final String userId;
    public final Uri imageUri;

    public ImageUploadCommand(String userId, Uri imageUri) {
        // An upload is not bound to any account.
        super((Account) null);
        this.userId = userId;
        this.imageUri = imageUri;
    }

    public ImageUploadCommand(Parcel in) {
        super(in);
        userId = in.readString();
        // The parcel may carry a null uri, but buildUrl and getContentType call getScheme on it,
        // so a sent command needs a non-null uri with a scheme.
        imageUri = ParcelWebUriUtils.readNullableParcelable(in, Uri.class.getClassLoader(), Uri.class);
    }

    @Override
    public final int getUrlResId() {
        // String resource that is parsed as the base URI; processJsonResponse reuses its scheme
        // for the returned image URL.
        return 2132019517;
    }

    @Override
    public final void processJsonResponse(int resultCode, Response request, ResponseBody response, Bundle out) throws JSONException {
        JSONObject json = parseJsonBody(response);
        final String message = json.optString("Message");
        String url = json.optString("Url");
        // Message is compared ignoring case, so SUCCESS also passes; optString gives an empty
        // string for a missing field, which fails the Url check.
        if ("Success".equalsIgnoreCase(message) && !TextUtils.isEmpty(url)) {
            String imageUrl;
            if (TextUtils.isEmpty(url)) {
                imageUrl = url;
            }
            else {
                // Make the url protocol-relative, then apply the image host's scheme
                String relativeUrl = url.startsWith("//") ? url
                        : url.charAt(0) == '/' ? "/".concat(url) : "//".concat(url);
                Uri baseUri = Uri.parse(context.getString(getUrlResId()));
                imageUrl = Uri.parse(relativeUrl).buildUpon().scheme(baseUri.getScheme()).toString();
            }
            // The rebuilt URL must pass URLUtil.isValidUrl; otherwise control falls through to the
            // failure path below.
            if (URLUtil.isValidUrl(imageUrl)) {
                out.putParcelable(URI_KEY, imageUri);
                out.putString(URL_KEY, imageUrl);
                ResultStatus.SUCCESS.writeToBundle(resultCode, out);
                return;
            }
        }
        // Log with error details
        logFailure(MappingUtils.concatStrings("Image upload failed: msg=", message, ", url=", url),
                new CommandExecutionException("Image url is missing"));
        // Status 500 is written regardless of the incoming resultCode.
        ResultStatus.ERROR.writeToBundle(500, out);
    }

    @Override
    public final Hook createHandler() {
        return ConfigHelpers.buildDecoderChain(512, new DelegatingHandler(this, 27));
    }

    @Override
    public final void buildUrl(Uri.Builder builder, Request.Builder rb) {
        rb.header("x-wte-image-domain", "uploads.example");
        // The tagging value is the query string of a throwaway Uri with its leading question mark
        // cut off by substring(1), giving wte-user-id=42&wte-timestamp= followed by epoch seconds.
        rb.header("x-amz-tagging",
                new Uri.Builder()
                        .appendQueryParameter("wte-user-id", userId)
                        .appendQueryParameter("wte-timestamp",
                                String.valueOf(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())))
                        .toString()
                        .substring(1));

        String contentType = getContentType();
        RequestBody body;
        Uri imageUri = this.imageUri;
        // File uris are sent straight from disk; other schemes, such as content, go through
        // UriRequestBody with lengthKnown false, so no size is computed up front.
        if (imageUri.getScheme().startsWith("file")) {
            final File imageFile = new File(imageUri.getPath());
            body = RequestBody.create(imageFile, MediaType.get(contentType));
        }
        else {
            body = new UriRequestBody(imageUri, contentType, context.getContentResolver(), false);
        }
        rb.post(body);
        builder.appendPath("image");
        // The image segment is appended after any path already in the builder.
        rb.url(builder.build().toString());
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        ImageUploadCommand that = (ImageUploadCommand) o;
        return Objects.equals(userId, that.userId) &&
                Objects.equals(imageUri, that.imageUri);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(super.hashCode(), userId, imageUri);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(userId);
        ParcelWebUriUtils.writeNullableParcelable(dest, imageUri, flags);
    }

    /**
     * @return Content type of the file, based on its extension for file uris or on the content resolver
     * otherwise; "image/jpeg" if not detected.
     */
    @Override
    public final String getContentType() {
        final String contentType;
        Uri imageUri = this.imageUri;
        if (imageUri.getScheme().startsWith("file")) {
            // File based
            String path = imageUri.getLastPathSegment();
            // The extension is the text after the last dot, so photo.jpg gives jpg; with no dot,
            // lastIndexOf gives -1 and the whole segment is used.
            String fileExtension = path.substring(path.lastIndexOf(".") + 1);
            contentType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
        }
        else {
            // For non-file schemes, the content resolver reports the type.
            contentType = context.getContentResolver().getType(imageUri);
        }
        return contentType != null ? contentType :
                "image/jpeg";
    }
}
