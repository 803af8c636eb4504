package com.zennezo.ui;

import app.linkpreview.LinkPreviewCallback;
import app.linkpreview.model.LinkPreview;

/**
 * Passes link preview results straight to the controller.
 */
public final class ForwardingCallback implements LinkPreviewCallback {

    public final LinkPreviewController delegate;

    public ForwardingCallback(LinkPreviewController delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onPreviewLoaded(String channel, LinkPreview result, boolean status) {
        delegate.updatePreview(channel, result, status);
    }

    /**
     * The loading notice is ignored, so the controller only hears about results.
     */
    @Override
    public final void onPreviewLoading(String url) {
        // do nothing
    }
}
