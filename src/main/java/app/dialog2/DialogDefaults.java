/*
 * Holds the shared flag constant, 0, reused by PlaceholderDialogFragment.
 */
package app.dialog2;

public abstract class DialogDefaults {
    public static final int DEFAULT_FLAG = 0;
}
