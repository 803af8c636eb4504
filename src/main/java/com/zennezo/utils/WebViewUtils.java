/*
 * Helpers for WebView setup and teardown. They also check whether a URI's authority appears in one
 * of two semicolon-separated host lists kept in string resources.
 */
package com.zennezo.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.qualalia.view.R;

import java.util.Locale;

public final class WebViewUtils {

    /**
     * Turns on JavaScript and DOM storage, and pinch zoom without the on-screen zoom buttons. It
     * also lays pages out on a wide viewport, zoomed out to fit the content.
     */
    public static void configureDefaults(@NonNull WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
    }

    /**
     * The view is detached from its parent before destroy, so no layout still holds a destroyed
     * WebView.
     */
    public static void destroy(@NonNull WebView wv) {
        ViewParent moms = wv.getParent();
        if (moms instanceof ViewGroup) {
            ((ViewGroup) moms).removeView(wv);
        }
        wv.destroy();
    }

    /**
     * The authority is lowercased and must equal one list entry exactly. Entries are compared as
     * written. The authority keeps any port, so "host:8080" matches only an entry with that port.
     * An empty authority returns false.
     */
    public static boolean enableSSO(@NonNull Context context, @NonNull Uri uri) {
        String host = uri.getAuthority();
        if (!TextUtils.isEmpty(host)) {
            host = host.toLowerCase(Locale.US);
            final String[] allowedHosts = context.getString(R.string.sso_authorities).split(";");
            for (String allowed : allowedHosts) {
                if (TextUtils.equals(host, allowed)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true if the authority of the given Uri is one of the share authorities
     *
     * @param uri Uri to check
     * @return true if the authority of the given Uri is one of the share authorities
     */
    public static boolean enableShare(@NonNull Context context, @NonNull Uri uri) {
        // Same matching as enableSSO, but against the share_authorities list.
        String host = uri.getAuthority();
        if (!TextUtils.isEmpty(host)) {
            host = host.toLowerCase(Locale.US);
            final String[] allowedHosts = context.getString(R.string.share_authorities).split(";");
            for (String allowed : allowedHosts) {
                if (TextUtils.equals(host, allowed)) {
                    return true;
                }
            }
        }
        return false;
    }
}
