/*
 * An abstract SharedHelper subclass that only forwards its id to the superclass constructor.
 */
package app.metadata;

import app.consent.util.SharedHelper;

@SuppressWarnings("unused")
public abstract class EnumKindBase extends SharedHelper {
    public EnumKindBase(int id) {
        super(id);
    }
}
