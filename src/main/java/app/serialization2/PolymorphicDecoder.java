/*
 * Final Json subclass with no members of its own; its constructor passes settings and the holder
 * straight to Json.
 */
package app.serialization2;

import app.support.LazyConsentCueHolder;

public final class PolymorphicDecoder extends Json {
    public PolymorphicDecoder(JsonSettings settings, LazyConsentCueHolder lazyConsentCueHolder) {
        super(settings, lazyConsentCueHolder);
    }
}
