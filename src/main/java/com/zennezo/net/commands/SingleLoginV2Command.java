/*
 * Posts a JSON body holding a redirect URL to the single-login endpoint under a configured HTTPS
 * base URL, using the account's authenticator. The response body is ignored. The point of the call
 * is the cookies exchanged on the way. For that, onPrepareHttpClient installs WebKitCookieJar,
 * which reads request cookies from the WebView cookie manager and writes response cookies back
 * into it. The WebView therefore shares the session the request sets up. redirectUrl is the only
 * state of the command, and it is carried through the parcel after the superclass data.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.net.commands.auth.ServiceCommandAuthenticator;
import com.zennezo.net.commands.auth.ServiceCommandAuthenticatorFactory;
import com.qualalia.view.R;

import java.io.IOException;
import java.net.CookieStore;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleLoginV2Command extends AuthenticatedJsonServiceCommand {
    public static final String SIMPLE_NAME = SingleLoginV2Command.class.getSimpleName();

    /**
     * Sent as the "redirectUrl" field of the request body built by buildJSON.
     */
    public final String redirectUrl;

    @Override
    public void onProcessHttpResponse(int httpStatus, @NonNull Response response, @NonNull ResponseBody body, @NonNull Bundle result) throws JSONException, IOException {
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder builder, @NonNull Request.Builder b) throws JSONException {
        String url = builder
                .appendPath("api")
                .appendPath("single-login")
                .toString();
        b.url(url);
        JSONObject requestData = buildJSON();
        // The JSON body makes this a POST to <base>/api/single-login.
        RequestBody body = RequestBody.create(requestData.toString(), JSONServiceCommand.MEDIA_TYPE_JSON);
        b.post(body);
    }

    @Override
    public int getURLBaseId() {
        // A string resource id naming the base URL onto which the path is appended.
        return R.string.wte_service_https_url_zennezo;
    }

    @Override
    public OkHttpClient onPrepareHttpClient(@NonNull OkHttpClient httpClient) {
        // The superclass's configuration is kept; only the cookie jar is swapped for the
        // WebView-backed one.
        return super.onPrepareHttpClient(httpClient)
                .newBuilder()
                .cookieJar(new WebKitCookieJar())
                .build();
    }

    /**
     * Cookie manager implementation that uses
     * {@link android.webkit.CookieManager WebKit cookie manager}.
     */
    public static class WebKitCookieJar extends java.net.CookieManager implements CookieJar {
        /**
         * Backing store for both cookie directions; the java.net.CookieManager base is not used to
         * hold cookies.
         */
        public android.webkit.CookieManager webCookieManager;

        private WebKitCookieJar() {
            // No cookie store or policy is passed to the base, because get and put are overridden
            // to go straight to the WebView manager.
            super(null,null);
            this.webCookieManager = android.webkit.CookieManager.getInstance();
        }

        @Override
        public CookieStore getCookieStore() {
            throw new UnsupportedOperationException();
        }

        @Override
        public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) {
            Map<String, List<String>> cookieMap = new HashMap<>();

            // Both arguments must be non-null, or an empty map is returned. This is why
            // loadForRequest passes an empty header map instead of null.
            if (uri != null && requestHeaders != null) {
                //Get the cookie
                String cookie = webCookieManager.getCookie(uri.toString());

                if (cookie != null) {
                    // The WebView returns every cookie for the URL as one "name=value;
                    // name2=value2" string, which is placed under a single "Cookie" header.
                    cookieMap.put("Cookie", Collections.singletonList(cookie));
                }
            }
            return cookieMap;
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) throws IOException {
            ArrayList<Cookie> result = new ArrayList<>();
            Map<String, List<String>> cookieHeaderMap = get(url.uri(), new HashMap<String, List<String>>());
            for (List<String> cookieHeaders: cookieHeaderMap.values()) {
                for (String cookieHeader : cookieHeaders) {
                    // Splitting on ";" turns "a=1; b=2" into "a=1" and " b=2". Each piece is
                    // parsed against the request URL, and pieces Cookie.parse rejects are dropped.
                    String[] cookieParts = cookieHeader.split(";");
                    for (String cookieString : cookieParts) {
                        Cookie c = Cookie.parse(url, cookieString);
                        if (c != null) {
                            result.add(c);
                        }
                    }
                }
            }
            return result;
        }

        @Override
        public void put(URI uri, Map<String, List<String>> responseHeaders) {
            //Get server url
            if (uri != null && responseHeaders != null) {
                String url = uri.toString();
                for (String headerKey : responseHeaders.keySet()) {
                    // Header names are matched case-insensitively, and both Set-Cookie and
                    // Set-Cookie2 are accepted. All other headers are ignored.
                    if ((headerKey != null) &&
                            (headerKey.equalsIgnoreCase("Set-Cookie2") || headerKey.equalsIgnoreCase("Set-Cookie"))){

                        //Add cookie
                        for (String headerValue : responseHeaders.get(headerKey)) {
                            // Each header value is written to the WebView manager separately under
                            // the full request URI.
                            webCookieManager.setCookie(url, headerValue);
                        }
                    }
                }
            }
        }

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            // OkHttp's parsed cookies are turned back into Set-Cookie strings with toString, so
            // put can store them the same way as raw response headers.
            Map<String,List<String>>  headers = new HashMap<>();
            List<String> cookieArray = new ArrayList<>();

            for (Cookie c: cookies) {
                cookieArray.add(c.toString());
            }

            headers.put("Set-Cookie", cookieArray);

            put(url.uri(), headers);
        }
    }

    public final JSONObject buildJSON() throws JSONException {
        return new JSONObject()
                .put("redirectUrl", redirectUrl);
    }


    @NonNull
    @Override
    public ServiceCommandAuthenticator getAuthenticator() {
        // The authenticator depends on the command's account and the fixed argument 1.
        return ServiceCommandAuthenticatorFactory
                .getInstance(getAccount(), 1);
    }

    public SingleLoginV2Command(@Nullable Account account, String redirectUrl) {
        super(account);
        this.redirectUrl = redirectUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // redirectUrl is written after the superclass fields; the parcel constructor must read it
        // back in the same order.
        dest.writeString(this.redirectUrl);
    }

    private SingleLoginV2Command(Parcel in) {
        super(in);
        this.redirectUrl = in.readString();
    }

    public static final Parcelable.Creator<SingleLoginV2Command> CREATOR = new Parcelable.Creator<SingleLoginV2Command>() {
        @Override
        public SingleLoginV2Command createFromParcel(Parcel source) {
            return new SingleLoginV2Command(source);
        }

        @Override
        public SingleLoginV2Command[] newArray(int size) {
            return new SingleLoginV2Command[size];
        }
    };
}
