/*
 * A final SharedHelper subclass with one shared INSTANCE, built with id 24 like the other kind
 * classes.
 */
package app.metadata;

import app.consent.util.SharedHelper;

@SuppressWarnings("unused")
public final class ContextualKind extends SharedHelper {
    public static final ContextualKind INSTANCE = new ContextualKind(24);

    public ContextualKind(int id) {
        super(id);
    }
}
