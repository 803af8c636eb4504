/*
 * BaseDialogFragment with no overrides that exposes the shared default flag.
 */
package app.dialog2;

public class PlaceholderDialogFragment extends BaseDialogFragment {
    public static final int DEFAULT_VALUE = DialogDefaults.DEFAULT_FLAG;
}
