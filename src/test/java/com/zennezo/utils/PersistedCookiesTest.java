/*
 * Checks that MiscHelpers, used as an OkHttp cookie jar, keeps cookies across instances. One
 * instance saves a cookie from a response, and a new instance built with the same context and
 * number loads it back with its flags intact.
 */
package com.zennezo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/** The persisted cookie jar: cookies saved from a response come back after a restart with their flags. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PersistedCookiesTest {

    @Test
    public void secureHostOnlyCookieKeepsItsFlagsAfterReload() {
        Application context = RuntimeEnvironment.getApplication();
        HttpUrl site = HttpUrl.get("https://example.com/");
        // Secure, with no Domain attribute, so OkHttp marks the cookie secure and host-only.
        Cookie cookie = Cookie.parse(site, "sid=abc; Secure; Path=/; Max-Age=3600");
        new MiscHelpers(context, 9).saveFromResponse(site, Collections.singletonList(cookie));

        // A separate instance can only return the cookie from what the first one stored.
        MiscHelpers reloaded = new MiscHelpers(context, 9);
        List<Cookie> sent = reloaded.loadForRequest(site);
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).secure());
        assertTrue(sent.get(0).hostOnly());
        // Plain http and a subdomain get nothing, which shows the secure and host-only flags
        // survived the reload.
        assertTrue(reloaded.loadForRequest(HttpUrl.get("http://example.com/")).isEmpty());
        assertTrue(reloaded.loadForRequest(HttpUrl.get("https://www.example.com/")).isEmpty());
    }
}
