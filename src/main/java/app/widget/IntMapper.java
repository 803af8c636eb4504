/*
 * Maps an object to an int in one of two ways chosen by kind. Kind 0 unboxes the Integer in a
 * ContributorKey's first field. Any other kind parses the object as a decimal string and throws
 * NumberFormatException if it is not one.
 */
package app.widget;

import java.util.function.ToIntFunction;

import util.ContributorKey;

public final class IntMapper implements ToIntFunction {
    public final int kind;

    public IntMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final int applyAsInt(Object obj) {
        switch (kind) {
            case 0:
                return (Integer) ((ContributorKey) obj).first;
            default:
                return Integer.parseInt((String) obj);
        }
    }
}
