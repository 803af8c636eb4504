/*
 * Does nothing in either role. parseField returns false for every field in every mode, so callers
 * treat each field as unhandled, and apply leaves the draft untouched. NO_OP is a shared mode-0
 * instance.
 */
package app.community;

import android.util.JsonReader;

public final class NoOpJsonHandler implements RequestDecorator, FieldParser {
    public static final NoOpJsonHandler NO_OP = new NoOpJsonHandler(0);

    public final int mode;

    public NoOpJsonHandler(int mode) {
        this.mode = mode;
    }

    @Override
    public boolean parseField(JsonReader reader, String fieldName) {
        switch (mode) {
            case 0:
                return false;
            default:
                return false;
        }
    }

    @Override
    public void apply(ProfileDraft draft) {
    }
}
