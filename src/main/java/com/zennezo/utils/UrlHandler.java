/*
 * Adds checks that sort a URL as external or internal to AccountCallback.
 */
package com.zennezo.utils;

import com.zennezo.ui.fragment.AccountCallback;

public interface UrlHandler extends AccountCallback {
    boolean isExternalUrl(String url);

    boolean isInternalUrl(String url);
}
