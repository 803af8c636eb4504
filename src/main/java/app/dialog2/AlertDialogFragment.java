/*
 * BaseDialogFragment variant shown in the small image layout with one menu.
 */
package app.dialog2;

import com.zennezo.R;

public class AlertDialogFragment extends BaseDialogFragment {

    @Override
    public final int getLayoutId() {
        return R.layout.dialog_base_with_image_small_1_menu;
    }
}
