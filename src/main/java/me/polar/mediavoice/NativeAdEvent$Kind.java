package me.polar.mediavoice;

/**
 * The kind of a native ad event.
 */
public enum NativeAdEvent$Kind {

    IMPRESSION,

    CLICK,

    /**
     * Only IMPRESSION and CLICK send tracking URIs from the ad tag; PAGE_VIEW sends only the
     * pixel.
     */
    PAGE_VIEW;
}
