package app.metadata;

import app.consent.util.SharedHelper;

/**
 * Passes the id to SharedHelper unchanged.
 */
@SuppressWarnings("unused")
public abstract class PrimitiveKindBase extends SharedHelper {
    public PrimitiveKindBase(int id) {
        super(id);
    }
}
