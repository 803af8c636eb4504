/*
 * Lets OkHttp and java.net code read and write cookies in the Android WebView cookie store, so
 * both share one set of cookies. OkHttp's loadForRequest goes through get, and saveFromResponse
 * goes through put. Those two methods are the only ones that touch the WebView store.
 */
package app.community;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public final class WebCookieJar extends CookieManager implements CookieJar {
    public final android.webkit.CookieManager webCookies;

    public WebCookieJar() {
        // Null store and policy select the base class defaults, but get and put are overridden, so
        // that store is not used for lookups here.
        super(null, null);
        this.webCookies = android.webkit.CookieManager.getInstance();
    }

    @Override
    public final List<Cookie> loadForRequest(HttpUrl url) {
        ArrayList<Cookie> cookies = new ArrayList<>();
        for (List headerValues : (Collection<List>) ((HashMap) get(url.uri(), new HashMap())).values()) {
            Iterator it = headerValues.iterator();
            while (it.hasNext()) {
                // The WebView returns one header value such as a=1; b=2, which is split on
                // semicolons and parsed piece by piece. Pieces that Cookie.parse rejects come back
                // as null and are dropped.
                for (String part : ((String) it.next()).split(";")) {
                    Cookie cookie = Cookie.parse(url, part);
                    if (cookie != null) cookies.add(cookie);
                }
            }
        }
        return cookies;
    }

    @Override
    public final Map get(URI uri, Map map) {
        HashMap hashMap = new HashMap();
        // A null argument, or no cookies for the URI, gives an empty map.
        if (uri != null && map != null) {
            String cookie = this.webCookies.getCookie(uri.toString());
            if (cookie != null) {
                hashMap.put("Cookie", Collections.singletonList(cookie));
            }
        }
        return hashMap;
    }

    @Override
    public final CookieStore getCookieStore() {
        // There is no separate store to expose, because cookies live only in the WebView manager.
        throw new UnsupportedOperationException();
    }

    @Override
    public final void put(URI uri, Map map) {
        if (uri != null && map != null) {
            String uriString = uri.toString();
            for (String header : (Set<String>) map.keySet()) {
                // Both header names match regardless of case, and each value is passed to the
                // WebView unchanged.
                if (header != null && (header.equalsIgnoreCase("Set-Cookie2") || header.equalsIgnoreCase("Set-Cookie"))) {
                    for (String value : (List<String>) map.get(header)) {
                        this.webCookies.setCookie(uriString, value);
                    }
                }
            }
        }
    }

    @Override
    public final void saveFromResponse(HttpUrl url, List<Cookie> list) {
        HashMap hashMap = new HashMap();
        ArrayList values = new ArrayList();
        Iterator<Cookie> it = list.iterator();
        while (it.hasNext()) {
            // Each cookie is turned back into its Set-Cookie header form so that put can store it.
            values.add(it.next().toString());
        }
        hashMap.put("Set-Cookie", values);
        put(url.uri(), hashMap);
    }
}
