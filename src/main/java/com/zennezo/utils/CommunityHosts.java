/*
 * Holds the host names accepted as community links; the first entry is the community subdomain.
 */
package com.zennezo.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Locale;

public final class CommunityHosts {
    public static final String[] ALLOWED_HOSTS = {
            "community.sample-site.example",
            "www.sample-site.example"
    };

    private static final String COMMUNITY_SUBDOMAIN = ALLOWED_HOSTS[0];

    public static boolean isAllowed(@NonNull String host) {
        return !TextUtils.isEmpty(host) && UrlUtils.isHostAllowed(ALLOWED_HOSTS, host);
    }

    public static boolean isCommunitySubdomain(@NonNull String host) {
        // An exact match after lowercasing in the US locale, so letter case in the host is ignored
        // but other subdomains do not match.
        return host.toLowerCase(Locale.US).equals(COMMUNITY_SUBDOMAIN);
    }

    @NonNull
    public static String[] getHosts() {
        // Returns a copy, so callers cannot change the shared ALLOWED_HOSTS array.
        String[] hosts = new String[ALLOWED_HOSTS.length];
        System.arraycopy(ALLOWED_HOSTS, 0, hosts, 0, ALLOWED_HOSTS.length);
        return hosts;
    }
}
