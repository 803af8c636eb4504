/*
 * Holds a page URL and an enabled flag for a NativeArticleLoader. It turns the URL into a CMS
 * content request and adjusts the HTTP client the loader uses. Equality, hashing and the parcel
 * contents all cover exactly url and enabled, written and read in that order.
 */
package app.community;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import app.log.CrashLog;

import java.util.Objects;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public abstract class ArticleRequestParams implements Parcelable {
    public final String url;
    public boolean enabled;

    public ArticleRequestParams(String url) {
        this.url = url;
    }

    public ArticleRequestParams(Parcel in) {
        url = in.readString();
        enabled = in.readInt() != 0;
    }

    public void appendVideoUrl(NativeArticleLoader loader,
                               Uri.Builder content,
                               Request.Builder request) {
        Uri.Builder contentBuilder = content.appendEncodedPath("CMSContent/api/v1/content");
        // Mask url: the page path prefixed with "~/"
        final String SCHEME = "~/";
        String maskUrl = url;
        if (!maskUrl.startsWith(SCHEME)) {
            String path = Uri.parse(maskUrl).getPath();
            maskUrl = (path.length() > 0 && path.charAt(0) == '/' ? "~" : SCHEME).concat(path);
        }

        // getSegments is always true and the video provider is fixed, so only maskUrl varies
        // between requests.
        String content2 = contentBuilder
                .appendQueryParameter("maskUrl", maskUrl)
                .appendQueryParameter("getSegments", Boolean.TRUE.toString())
                .appendQueryParameter("videoProvider", "jwplayer").toString();
        CrashLog.getClassName(loader.getClass());
        request.url(content2);
    }

    public OkHttpClient stripCacheFlags(NativeArticleLoader loader,
                                        OkHttpClient cacheControl) {
        // Turns OkHttp's own redirect following off, so 301/302 reach the loader's handleError; a
        // client that follows neither is returned unchanged.
        if (cacheControl.followRedirects() || cacheControl.followSslRedirects()) {
            OkHttpClient.Builder builder = cacheControl.newBuilder();
            builder.followRedirects(false);
            builder.followSslRedirects(false);
            cacheControl = builder.build();
        }
        return cacheControl;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ArticleRequestParams that = (ArticleRequestParams) o;
        return enabled == that.enabled &&
                Objects.equals(url, that.url);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(url, enabled);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        // writeBoolean writes an int, which the constructor reads back with readInt() != 0.
        dest.writeBoolean(enabled);
    }
}
