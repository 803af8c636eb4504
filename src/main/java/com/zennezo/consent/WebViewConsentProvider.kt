package com.zennezo.consent

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebView

/**
 * Receives the page-loading callbacks of a [WebView], with the same names and arguments as those
 * on `android.webkit.WebViewClient`, so a client can forward them here.
 */
interface WebViewConsentProvider {
    /**
     * Notify the host application that a page has finished loading.
     * @param view The WebView that is initiating the callback.
     * @param url The url of the page.
     */
    fun onPageFinished(view: WebView, url: String)

    /**
     * Notify the host application that a page has started loading.
     * @param view The WebView that is initiating the callback.
     * @param url The url to be loaded.
     * @param favicon The favicon for this page, if any.
     */
    fun onPageStarted(view: WebView, url: String, favicon: Bitmap?)

    /**
     * Give the host application a chance to take over the control when a new url
     * is about to be loaded in the current WebView.
     * @param view The WebView that is initiating the callback.
     * @param request Object containing the details of the request.
     */
    fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest)

    /**
     * Same as the [WebResourceRequest] overload, for callers that have only the url string.
     */
    fun shouldOverrideUrlLoading(view: WebView, url: String)
}
