/*
 * `BaseDialogFragment` variant that only supplies the secondary dialog layout.
 */
package app.dialog2;

import com.zennezo.R;

public class SecondaryDialog extends BaseDialogFragment {
    @Override
    public final int getLayoutId() {
        return R.layout.dialog_secondary;
    }
}
