/*
 * Normalises URLs against configured base addresses: relative, protocol-relative or plain http
 * links are completed with the scheme and authority of a content or image base, and query
 * parameters are looked up by name regardless of letter case. fixImageUrlSchema, fixContentUrl and
 * fixImageUrl take their bases from the single UrlConfig that ConfigHolder creates when it loads,
 * so they all share one configuration. The remaining helpers test a URL's scheme or host against
 * lists of accepted values.
 */
package com.zennezo.utils;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class UrlUtils {
    /**
     * Appends only when the source uri lacks the parameter under any letter case and the value is
     * non-empty, so an existing value is never duplicated or replaced; only builder is changed.
     */
    public static void appendQueryParamNotEmpty(@NonNull Uri uri, @NonNull Uri.Builder builder,
                                                @NonNull String queryParamName, @Nullable String queryParamValue) {
        if ((UrlUtils.getQueryParameterIgnoreCase(uri, queryParamName) == null)
                && !TextUtils.isEmpty(queryParamValue)) {
            builder.appendQueryParameter(queryParamName, queryParamValue);
        }
    }

    @Nullable
    public static String getQueryParameterIgnoreCase(@NonNull Uri uri, @NonNull String queryParamName) {
        // Names are compared ignoring case and the value is read under the name as written in the
        // URL, so asking for id also finds ID=3. For an opaque URI such as mailto:x,
        // getQueryParameterNames throws UnsupportedOperationException.
        for (String k : uri.getQueryParameterNames()) {
            if (queryParamName.equalsIgnoreCase(k)) {
                return uri.getQueryParameter(k);
            }
        }
        return null;
    }

    @Nullable
    public static String extractQueryParameter(@Nullable String url, @NonNull String extracted) {
        // Null or empty input gives null without parsing.
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            return UrlUtils.getQueryParameterIgnoreCase(uri, extracted);
        }
        return null;
    }

    /**
     * Helper method that makes the given image URL protocol relative
     * and gives it the scheme of the configured image URL
     *
     * @param url an image source url
     * @return modified URL or the given parameter when it is empty
     */
    public static String fixImageUrlSchema(@Nullable String url) {
        // Null or empty input comes back unchanged. Otherwise the URL is made protocol-relative:
        // /img/a.png becomes //img/a.png, so img is read as the host, and cdn.host/a.png becomes
        // //cdn.host/a.png. The result then takes the configured image URL's scheme.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        if (!url.startsWith("//")) {
            if (url.charAt(0) == '/') {
                url = '/' + url;
            } else {
                url = "//" + url;
            }
        }
        Uri imageUrl = Uri.parse(UrlUtils.getUrlConfig().getImageUrl());
        return Uri.parse(url).buildUpon().scheme(imageUrl.getScheme()).toString();
    }

    public static String fixContentUrl(@Nullable String url) {
        return fixUrl(UrlUtils.getUrlConfig().getContentUrl(), url, false);
    }

    public static String fixImageUrl(@Nullable String url) {
        return fixUrl(UrlUtils.getUrlConfig().getImageUrl(), url, true);
    }

    /**
     * Only a URL without a scheme is rebuilt: it takes https when forceHttps is set, otherwise the
     * base's scheme, plus the base authority unless it is protocol-relative. With an https base
     * whose authority is h, the path /p?a=1 becomes an https URL on h with the same path and
     * query. A null or empty url is returned as is.
     */
    public static String fixUrl(@NonNull String basePath, @Nullable String url, boolean forceHttps) {
        if (!TextUtils.isEmpty(url)) {
            int length = url.length();
            if (length > 0) {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                if (TextUtils.isEmpty(scheme)) {
                    // Everything except a protocol relative URL takes the base authority
                    boolean needsAuthority = true;
                    // A leading "//" or "://" keeps the URL's own host; any other start, including
                    // a bare word, is given the base authority.
                    switch (url.charAt(0)) {
                        case ':':
                            needsAuthority = length <= 2
                                    || url.charAt(1) != '/'
                                    || url.charAt(2) != '/';
                            break;
                        case '/':
                            needsAuthority = length <= 1
                                    || url.charAt(1) != '/';
                            break;
                        case '~':
                            // The tilde is stripped and needsAuthority stays true, so ~/p/q
                            // becomes the path /p/q on the base authority.
                            uri = Uri.parse(url.substring(1));
                            break;
                    }
                    Uri basePathUri = Uri.parse(basePath);
                    Uri.Builder builder = uri.buildUpon()
                            .scheme(forceHttps ? "https" : basePathUri.getScheme());
                    if (needsAuthority) {
                        builder.encodedAuthority(basePathUri.getEncodedAuthority());
                    }
                    return builder.toString();
                } else if (forceHttps && scheme.equalsIgnoreCase("http")) {
                    return uri.buildUpon()
                            .scheme("https")
                            .toString();
                }
            }
        }
        return url;
    }

    /**
     * The value of a query parameter of url, whatever its letter case; null when url is empty.
     */
    @Nullable
    public static String getQueryParameter(@Nullable String url, @NonNull String name) {
        return extractQueryParameter(url, name);
    }

    public static String toSiteUrl(@Nullable String url) {
        return fixContentUrl(url);
    }

    /**
     * An image URL on the images host, always https.
     */
    public static String toAgoraImageUrl(@Nullable String url) {
        return fixImageUrl(url);
    }

    public static UrlUtils.UrlConfig getUrlConfig() {
        return UrlUtils.ConfigHolder.getConfig();
    }

    public static boolean isDataUrl(@NonNull String url) {
        return url.startsWith("data:");
    }

    /**
     * Whole-host match ignoring case; a subdomain such as a.h does not match an entry h.
     */
    public static boolean isHostAllowed(@NonNull String[] hosts, @NonNull String host) {
        for (String h : hosts) {
            if (h.equalsIgnoreCase(host)) {
                return true;
            }
        }
        return false;
    }

    public static boolean matchesScheme(@NonNull Uri uri, @NonNull String... schemes) {
        // A relative Uri has no scheme and matches nothing.
        String scheme = uri.getScheme();
        if (scheme != null) {
            for (String s : schemes) {
                if (s.equalsIgnoreCase(scheme)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static class ConfigHolder {

        /**
         * Created once when ConfigHolder loads and shared by every caller of getConfig.
         */
        public static final UrlConfig CONFIG = new DefaultUrlConfig();

        public static UrlConfig getConfig() {
            return CONFIG;
        }
    }

    public interface UrlConfig {
        @NonNull
        String getContentUrl();

        @NonNull
        String getImageUrl();
    }
}
