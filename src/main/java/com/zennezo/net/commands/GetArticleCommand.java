/*
 * Fetches one native article from the content service and stores the parsed NativeArticle in the
 * result Bundle under EXTRA_ENTRY. A UrlHandler builds the request and turns off OkHttp's own
 * redirect following, so 301 and 302 replies reach processHttpError, which records the Location
 * header. run then follows up to MAX_REDIRECTS of these by creating new commands through
 * onNewInstance and copying the original URL and the containsApiPath flag into each. Parsing goes
 * through onProcessItem, which subclasses replace, and onEntry, which maps a null item to an
 * error. The link, followRedirects, redirectCount and urlHandler fields are written to and read
 * from a Parcel in one fixed order.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.ParcelCompat;

import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.net.Status;
import com.zennezo.utils.IOUtils;
import com.zennezo.utils.entryfilter.Filter;
import com.zennezo.utils.log.Log;
import com.qualalia.view.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Objects;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;

public class GetArticleCommand extends Jwt2JsonServiceCommand {

    public static final String LOG_TAG = Log.buildLogTag(GetArticleCommand.class);

    /**
     * Both extras keys are prefixed with the log tag, which is built from this class.
     */
    public static final String EXTRA_ENTRY = LOG_TAG + ".ENTRY";
    public static final String EXTRA_REDIRECT_URL = LOG_TAG + ".REDIRECT_URL";

    /**
     * The most follow-up requests run makes after the first response.
     */
    private static final int MAX_REDIRECTS = 3;

    /**
     * Holds the requested URL and builds the request; subclasses pass their own handler type.
     */
    public UrlHandler urlHandler;
    /**
     * When non-empty, onEntry puts this on the item in place of the link parsed from JSON; run
     * sets it on redirect commands to the URL first asked for.
     */
    @Nullable
    public String link;
    /**
     * Created lazily by getDateFormatter and not parcelled, so a command rebuilt from a Parcel
     * makes a new one; errorListener is not parcelled either.
     */
    public SimpleDateFormat dateFormatter;
    @Nullable
    public Filter.OnErrorListener<NativeArticle> errorListener;
    public boolean followRedirects = true;
    public int redirectCount = 0;

    public GetArticleCommand(@Nullable Account account,
                             @NonNull String url) {
        this(account, new ArticleUrlHandler(url));
    }

    public GetArticleCommand(@Nullable Account account,
                             @NonNull UrlHandler urlHandler) {
        super(account);
        this.urlHandler = urlHandler;
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder uriBuilder,
                               @NonNull Request.Builder requestBuilder)
            throws JSONException {
        getLogTag();
        urlHandler.buildRequest(this, uriBuilder, requestBuilder);
    }

    @Override
    public void onProcessHttpResponse(int responseCode,
                                      @NonNull Response httpResponse,
                                      @NonNull ResponseBody body,
                                      @NonNull Bundle resultData)
            throws JSONException, IOException {
        // JsonReader signals malformed or unexpected JSON with IllegalStateException, which is
        // mapped to ERROR 500 rather than thrown. UnsupportedArticleException is also mapped to
        // 500 and put into the Bundle. JSONException and IOException still propagate, and the
        // reader is closed in every case.
        SimpleDateFormat dateFormatter = getDateFormatter();
        JsonReader reader = null;
        try {
            reader = getJsonReader(body);
            NativeArticle item = onProcessItem(reader, dateFormatter);
            onEntry(item, responseCode, resultData);
        } catch (IllegalStateException | AssertionError ex) {
            logException("Unable to parse native article response", ex);
            Status.ERROR.setStatus(resultData, HttpURLConnection.HTTP_INTERNAL_ERROR);
        } catch (UnsupportedArticleException ex) {
            logException(null, ex);
            resultData.putSerializable(Status.EXTRA_EXCEPTION_SERIALIZABLE, ex);
            Status.ERROR.setStatus(resultData, HttpURLConnection.HTTP_INTERNAL_ERROR);
        } finally {
            IOUtils.closeQuietly(reader);
        }
    }

    @Nullable
    public NativeArticle onProcessItem(@NonNull JsonReader reader, @NonNull SimpleDateFormat dateFormatter)
            throws IOException, JSONException {
        return ContentParser.readArticle(getContext(), reader, dateFormatter, urlHandler.getUrl(), errorListener);
    }

    @NonNull
    public GetArticleCommand onNewInstance(@NonNull String url) {
        return new GetArticleCommand(getAccount(),
                url);
    }

    public SimpleDateFormat getDateFormatter() {
        if (dateFormatter == null) {
            // The pattern has no zone field, so SimpleDateFormat parses in its default time zone.
            // The instance is reused for every parse on this command.
            dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        }
        return dateFormatter;
    }

    /**
     * A null item yields ERROR with status code 415 and no entry. Otherwise the status is SUCCESS
     * with the HTTP code, and the item is stored after any link override.
     */
    public void onEntry(@Nullable NativeArticle item, int statusCode, @NonNull Bundle res) {
        if (item != null) {
            Status.SUCCESS.setStatus(res, statusCode);
            /*
             * Use real URL instead of that in JSON.
             */
            if (!TextUtils.isEmpty(link)) {
                item.setLink(link);
            }
            res.putParcelable(EXTRA_ENTRY, item);
        } else {
            Status.ERROR.setStatus(res, 415);
        }
    }

    public final void setFollowRedirects(boolean follow) {
        this.followRedirects = follow;
    }

    public final void setLink(@Nullable String url) {
        this.link = url;
    }

    public void setContainsApiPath(boolean value) {
        urlHandler.setContainsApiPath2(value);
    }

    public GetArticleCommand setDebugLoggingListener(@Nullable Filter.OnErrorListener<NativeArticle> listener) {
        return this;
    }

    /**
     * Returns null when no article was stored, as after any error status.
     */
    public static NativeArticle getEntry(@NonNull Bundle res) {
        return res.getParcelable(EXTRA_ENTRY);
    }

    @Override
    public int getURLBaseId() {
        return R.string.wte_service_https_url_zennezo_services;
    }

    public static String normalizePath(@NonNull String url) {
        /*
          Strips the scheme and host from the URL, keeping only its path.
         */
        if (!url.startsWith("~/")) {
            String path = Uri.parse(url).getPath();
            url = (path.length() > 0 && path.charAt(0) == '/' ? "~" : "~/") + path;
        }
        return url;
    }

    @Override
    public void processHttpError(int responseCode, @NonNull Response httpResponse, @NonNull ResponseBody body,
                                 @NonNull Bundle resultData) throws IOException {
        // Only 301 and 302 with a non-empty Location are recorded. Both are reported as ERROR with
        // code 301, so run can spot them, and every other error goes to the superclass handling.
        if (responseCode == HttpURLConnection.HTTP_MOVED_PERM ||
                responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
            String location = httpResponse.header("Location");
            if (!TextUtils.isEmpty(location)) {
                resultData.putString(EXTRA_REDIRECT_URL, location);
                Status.ERROR.setStatus(resultData, HttpURLConnection.HTTP_MOVED_PERM);
                return;
            }
        }
        super.processHttpError(responseCode, httpResponse, body, resultData);
    }

    @NonNull
    @Override
    public Bundle run() {
        // The first request runs here, then each response carrying a redirect URL starts a new
        // command, while the post-increment test passes for counts 0, 1 and 2. That allows three
        // follow-ups. Follow-ups get followRedirects false, so their own run does not loop, and
        // this loop reads any further Location from their results. When the limit stops the loop,
        // the returned Bundle still holds the redirect URL and ERROR 301.
        Bundle result = super.run();
        if (followRedirects) {
            redirectCount = 0;
            String redirectUrl;
            while (!TextUtils.isEmpty(redirectUrl = result.getString(EXTRA_REDIRECT_URL)) &&
                    redirectCount++ < MAX_REDIRECTS) {
                GetArticleCommand cmd = onNewInstance(redirectUrl);
                cmd.setFollowRedirects(false);
                cmd.setLink(urlHandler.getUrl());
                cmd.setContainsApiPath(urlHandler.getContainsApiPath());
                result = cmd.call(getContext());
            }
        }
        return result;
    }

    @Override
    public OkHttpClient onPrepareHttpClient(@NonNull OkHttpClient baseHttpClient) {
        // The handler receives the superclass's client, so redirect following is turned off after
        // any settings the superclass added.
        return urlHandler.prepareHttpClient(this, super.onPrepareHttpClient(baseHttpClient));
    }

    /*
     * Parcelable interface
     */

    @Override
    public boolean equals(Object o) {
        // Equality covers the superclass state, the handler, link and the redirect fields, but not
        // dateFormatter or errorListener; hashCode uses the same fields.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        GetArticleCommand that = (GetArticleCommand) o;
        if (followRedirects != that.followRedirects) return false;
        if (redirectCount != that.redirectCount) return false;
        if (!Objects.equals(urlHandler, that.urlHandler)) return false;
        return Objects.equals(link, that.link);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (urlHandler != null ? urlHandler.hashCode() : 0);
        result = 31 * result + (link != null ? link.hashCode() : 0);
        result = 31 * result + (followRedirects ? 1 : 0);
        result = 31 * result + redirectCount;
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the Parcel constructor: link, followRedirects,
        // redirectCount, then urlHandler.
        super.writeToParcel(dest, flags);
        dest.writeString(link);
        ParcelCompat.writeBoolean(dest, followRedirects);
        dest.writeInt(redirectCount);
        dest.writeParcelable(urlHandler, flags);
    }

    public GetArticleCommand(Parcel in) {
        super(in);
        link = in.readString();
        followRedirects = ParcelCompat.readBoolean(in);
        redirectCount = in.readInt();
        // writeParcelable records the handler's concrete class, and the read resolves it through
        // the class loader of ArticleUrlHandler.
        urlHandler = in.readParcelable(ArticleUrlHandler.class.getClassLoader());
    }

    public final UrlHandler getUrlHandler() {
        return urlHandler;
    }

    public static final Parcelable.Creator<GetArticleCommand> CREATOR = new Parcelable.Creator<GetArticleCommand>() {
        @Override
        public GetArticleCommand createFromParcel(Parcel in) {
            return new GetArticleCommand(in);
        }

        @Override
        public GetArticleCommand[] newArray(int size) {
            return new GetArticleCommand[size];
        }
    };

    /**
     * Base for objects that hold an article URL and decide how the request and HTTP client are set
     * up. Subclasses supply the concrete type and Parcelable creator, and equality covers url and
     * containsApiPath.
     */
    public abstract static class UrlHandler implements Parcelable {

        /*
         * Set to 'true' in case there's API path segment in url.
         */
        public boolean containsApiPath;
        public String url;

        public UrlHandler(@NonNull String url) {
            this.url = url;
        }

        @NonNull
        public String getUrl() {
            return url;
        }

        public boolean getContainsApiPath() {
            return containsApiPath;
        }

        public void buildRequest(@NonNull GetArticleCommand cmd,
                                 @NonNull Uri.Builder uriBuilder,
                                 @NonNull Request.Builder requestBuilder) {
            String urlString = uriBuilder.appendEncodedPath("CMSContent/api/v1/content")
                    .appendQueryParameter("maskUrl", normalizePath(url))
                    .appendQueryParameter("getSegments", Boolean.TRUE.toString())
                    .appendQueryParameter("videoProvider", "jwplayer")
                    .toString();
            Log.d(cmd.getLogTag(), "Request [GET]: " + urlString);

            requestBuilder.url(urlString);
        }

        public OkHttpClient prepareHttpClient(@NonNull GetArticleCommand cmd,
                                              @NonNull OkHttpClient httpClient) {
            OkHttpClient result = httpClient;
            // A new client is built only when either redirect flag is on; otherwise the given
            // client is returned unchanged.
            if (httpClient.followRedirects() || httpClient.followSslRedirects()) {
                result = httpClient.newBuilder()
                        .followRedirects(false)
                        .followSslRedirects(false)
                        .build();
            }
            return result;
        }

        public void setContainsApiPath2(boolean value) {
            containsApiPath = value;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            UrlHandler that = (UrlHandler) o;
            if (containsApiPath != that.containsApiPath) return false;
            return Objects.equals(url, that.url);
        }

        @Override
        public int hashCode() {
            return Objects.hash(url,
                    containsApiPath);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the reads in UrlHandler(Parcel): url, then
            // containsApiPath.
            dest.writeString(url);
            ParcelCompat.writeBoolean(dest, containsApiPath);
        }

        public UrlHandler(Parcel in) {
            url = in.readString();
            containsApiPath = ParcelCompat.readBoolean(in);
        }
    }
}
