/*
 * Info dialog built on `BaseDialogFragment`, given type 39, a title formatted with the passed
 * string, a fixed description and a right-button label.
 */
package app.dialog2;

import android.content.Context;
import android.os.Bundle;

import com.zennezo.R;

public class InfoDialog extends BaseDialogFragment {
    @Override
    public final int getLayoutId() {
        return R.layout.dialog_info;
    }

    public static InfoDialog newInstance(Context context, String str) {
        InfoDialog infoDialog = new InfoDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(BaseDialogFragment.DIALOG_TYPE_KEY, 39);
        // `str` fills the placeholder in the title string resource.
        bundle.putCharSequence(BaseDialogFragment.TITLE_KEY, context.getString(R.string.onboarding_welcome_dialog_title, str));
        bundle.putCharSequence(BaseDialogFragment.DESCRIPTION_KEY, context.getString(R.string.action_dialog_content));
        bundle.putString(BaseDialogFragment.RIGHT_BUTTON_ACTION_KEY, context.getString(R.string.action_dialog_button));
        infoDialog.setArguments(bundle);
        return infoDialog;
    }
}
