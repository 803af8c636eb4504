package functions;

import java.util.function.IntPredicate;

import ads2.TextFormatter;

/**
 * Filters the ids read from a stored record. Kind 6 keeps known symptom ids (the cursor helper's
 * ID_FILTER); any other kind, such as the media ids' filter (7), keeps every id.
 */
public final class IdFilter implements IntPredicate {
    public final int kind;

    public IdFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean test(int id) {
        if (kind == 6) {
            return TextFormatter.isValidSymptomId(id);
        }
        return true;
    }
}
