/*
 * Pairs a numeric code with a label and an optional extras list, compared by value. equals and
 * hashCode both use all three fields, so changing extras after the key is stored in a hash-based
 * collection leaves it filed under a stale hash.
 */
package app.adapter2;

import java.util.List;
import java.util.Objects;

public final class LabelKey {
    public final int code;
    public final String label;

    public List extras;

    public LabelKey(int code, String label) {
        this.code = code;
        this.label = label;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o != null && LabelKey.class == o.getClass()) {
            final LabelKey that = (LabelKey)o;
            return this.code == that.code
                    && Objects.equals(this.label, that.label)
                    && Objects.equals(this.extras, that.extras);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(code, label, extras);
    }
}
