package com.zennezo.ui.fragment

import android.webkit.WebViewClient

/**
 * The client [WebViewFragment] sets on its WebView: pages and the links inside them load in the
 * same WebView, with WebViewClient's default handling. It touches neither the host's progress
 * state nor the fragment's tracked url, which the fragment manages itself.
 */
class SimpleWebViewClient(val fragment: WebViewFragment) : WebViewClient()
