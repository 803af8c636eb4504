/*
 * A CustomURLSpan with no added behavior; only its class differs.
 */
package com.zennezo.utils.spans;

import com.zennezo.utils.ClickableSpanCallback;

public class ImageURLSpan extends CustomURLSpan {
    public ImageURLSpan(String url, ClickableSpanCallback callback) {
        super(url, callback);
    }
}
