package app.tracking4;

import com.zennezo.tracking.ProductTrackingInfo;

/**
 * Mutable pair; both fields start as null. For DeepLinkHandler the key is the display type and
 * the value the tapped product's tracking info.
 */
public final class KeyValue {

    public String key;

    public ProductTrackingInfo value;
}
