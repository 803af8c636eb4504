/*
 * A final SharedHelper subclass with one shared INSTANCE, constructed once with id 24.
 */
package app.metadata;

import app.consent.util.SharedHelper;

@SuppressWarnings("unused")
public final class ObjectKind extends SharedHelper {
    public static final ObjectKind INSTANCE = new ObjectKind(24);

    public ObjectKind(int id) {
        super(id);
    }
}
