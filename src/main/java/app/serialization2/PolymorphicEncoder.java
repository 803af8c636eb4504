/*
 * Final Json subclass with no members of its own; its constructor only forwards both arguments to
 * Json.
 */
package app.serialization2;

import app.support.LazyConsentCueHolder;

public final class PolymorphicEncoder extends Json {
    public PolymorphicEncoder(JsonSettings settings, LazyConsentCueHolder lazyConsentCueHolder) {
        super(settings, lazyConsentCueHolder);
    }
}
