package app.tracking4;

import app.consent2.SdkListHelper;

/**
 * Mutable pair; both fields start as null.
 */
public final class KeyValue {

    public String key;

    public SdkListHelper value;
}
