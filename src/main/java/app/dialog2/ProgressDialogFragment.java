/*
 * BaseDialogFragment variant that shows the progress layout.
 */
package app.dialog2;

import com.zennezo.R;

public class ProgressDialogFragment extends BaseDialogFragment {

    @Override
    public final int getLayoutId() {
        return R.layout.dialog_progress;
    }
}
