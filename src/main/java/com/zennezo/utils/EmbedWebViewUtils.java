/*
 * Configures WebViews that show embedded social posts. Navigations the WebView offers to its
 * client, including those in popup windows opened through the chrome client, are handed to an
 * outside app by an ACTION_VIEW intent instead of loading in place. Requests whose path starts
 * with a blocked prefix get an empty response. The two markup helpers prepend layout styles to
 * embed markup before it is loaded.
 */
package com.zennezo.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

public final class EmbedWebViewUtils {

    public static class EmbedWebChromeClient extends WebChromeClient {
        private EmbedWebChromeClient() {
        }

        @Override
        public final boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
            // Multiple windows are enabled in configureWebView, so popup requests reach this
            // method; the new view gets the link-forwarding client, so its navigations are sent
            // out too.
            WebView result = new WebView(view.getContext());
            android.webkit.WebView.WebViewTransport transport =
                    (android.webkit.WebView.WebViewTransport) resultMsg.obj;
            result.setWebViewClient(new EmbedWebViewClient());
            // The WebView API expects the new view in the transport and the message sent before
            // true is returned.
            transport.setWebView(result);
            resultMsg.sendToTarget();
            return true;
        }
    }

    public static class EmbedWebViewClient extends WebViewClient {

        /**
         * Null mime type, encoding and data give the page an empty result in place of the real
         * resource.
         */
        public static final WebResourceResponse EMPTY_RESPONSE =
                new WebResourceResponse(null, null, null);

        public static final String[] BLOCKED_PATHS = {
                "/sem_campaigns"
        };

        private EmbedWebViewClient() {
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            Context context = view.getContext();
            Uri uri = Uri.parse(url);
            if (uri != null) {
                Intent redirectedIntent = new Intent(Intent.ACTION_VIEW);
                redirectedIntent.setData(uri);
                // Resolving first avoids ActivityNotFoundException when no app handles the link;
                // the click then does nothing.
                if (redirectedIntent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(redirectedIntent);
                }
            }
            // Returning true in every case keeps the WebView from loading the link itself.
            return true;
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Context context = view.getContext();
            Uri uri = request.getUrl();
            if (uri != null) {
                Intent redirectedIntent = new Intent(Intent.ACTION_VIEW);
                redirectedIntent.setData(uri);
                if (redirectedIntent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(redirectedIntent);
                }
            }
            return true;
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Runs for each resource request off the main thread; returning null lets the WebView
            // load it normally.
            boolean blocked = false;
            Uri uri = request.getUrl();
            String path = uri.getPath();
            if (!TextUtils.isEmpty(path)) {
                // Locale.US keeps lowercasing independent of the device language. For example,
                // "/SEM_Campaigns/x" becomes "/sem_campaigns/x" and is blocked, while
                // "/a/sem_campaigns" is not, since only prefixes match.
                String pathLc = path.toLowerCase(Locale.US);
                for (String blockedPath : BLOCKED_PATHS) {
                    if (pathLc.startsWith(blockedPath)) {
                        blocked = true;
                        break;
                    }
                }
            }
            if (blocked) {
                uri.toString();
                return EMPTY_RESPONSE;
            }
            return null;
        }
    }

    /**
     * Minimal default configuration for {@link android.webkit.WebView}.
     *
     * @param webView a view to configure.
     */
    public static void configureWebView(android.webkit.WebView webView) {
        webView.setWebViewClient(new EmbedWebViewClient());
        webView.setWebChromeClient(new EmbedWebChromeClient());
        // The settings below are applied after this call, so they win over any value it sets for
        // the same four settings.
        ParcelWebUriUtils.configureWebView(webView);

        WebSettings s = webView.getSettings();
        s.setSupportZoom(false);
        // Needed for onCreateWindow to be called.
        s.setSupportMultipleWindows(true);
        s.setUseWideViewPort(false);
        // Lets embedded videos start without a tap.
        s.setMediaPlaybackRequiresUserGesture(false);
    }

    /**
     * Instagram embed markup made to fit its web view: a base style first, line breaks removed,
     * and Instagram's loader script appended when the markup has no closing script tag of its
     * own. Empty markup is returned as it was.
     */
    public static String fixInstagramEmbedHtml(String url) {
        if (!TextUtils.isEmpty(url)) {
            StringBuilder sb =
                    new StringBuilder(
                            "<style>iframe {margin: 0px !important; width: 99.5% !important;} body {margin: 0; font-size: 0;} span {width:100% !important;} </style>");
            // Copies the markup only when there is a line break to remove.
            if (TextUtils.indexOf(url, '\n') >= 0
                    || TextUtils.indexOf(url, '\r') >= 0) {
                // Remove new lines
                StringBuilder src = new StringBuilder(url);
                CommonUtils.removeChar(src, '\n');
                CommonUtils.removeChar(src, '\r');
                url = src.toString();
            }
            sb.append(url);
            url = sb.toString();
            // The check runs on the styled string, but the style prefix holds no script tag, so
            // only the markup decides. For example, a bare blockquote gets the loader appended,
            // while markup that already carries its script does not.
            if (!url.contains("</script>")) {
                url = url
                        + "<script src=\"//platform.instagram.com/en_US/embeds.js\" async=\"\" defer=\"defer\"></script>";
            }
        }
        return url;
    }

    /**
     * Facebook embed markup made to fit its web view: the same base style plus a rule that hides
     * the video fullscreen button. Empty markup is returned as it was.
     */
    public static String fixFacebookEmbedHtml(String url) {
        if (!TextUtils.isEmpty(url)) {
            // Unlike the Instagram helper, line breaks are kept and no script is added.
            url = "<style>iframe {margin: 0px !important; width: 99.5% !important;} body {margin: 0; font-size: 0;} span {width:100% !important;} </style>"
                    + "<style>video::-webkit-media-controls-fullscreen-button {display: none !important;}</style>"
                    + url;
        }
        return url;
    }
}
