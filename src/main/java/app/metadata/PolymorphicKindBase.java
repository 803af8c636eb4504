/*
 * An abstract SharedHelper subclass that only passes its id up to the superclass constructor.
 */
package app.metadata;

import app.consent.util.SharedHelper;

@SuppressWarnings("unused")
public abstract class PolymorphicKindBase extends SharedHelper {
    public PolymorphicKindBase(int id) {
        super(id);
    }
}
