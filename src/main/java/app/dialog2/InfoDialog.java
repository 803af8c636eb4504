package app.dialog2;

import android.content.Context;
import android.os.Bundle;

import com.zennezo.R;

/**
 * Info dialog of type 39. Its title is formatted with the given string, and its one right-hand
 * button uses a fixed label.
 */
public class InfoDialog extends BaseDialogFragment {
    @Override
    public final int getLayoutId() {
        return R.layout.dialog_info;
    }

    public static InfoDialog newInstance(Context context, String str) {
        InfoDialog infoDialog = new InfoDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(BaseDialogFragment.KEY_TYPE, 39);
        bundle.putCharSequence(BaseDialogFragment.KEY_TITLE, context.getString(R.string.onboarding_welcome_dialog_title, str));
        bundle.putCharSequence(BaseDialogFragment.KEY_DESCRIPTION, context.getString(R.string.action_dialog_content));
        bundle.putString(BaseDialogFragment.KEY_RIGHT_BUTTON, context.getString(R.string.action_dialog_button));
        infoDialog.setArguments(bundle);
        return infoDialog;
    }
}
