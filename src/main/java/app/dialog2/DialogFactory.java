/*
 * Builds the confirmation dialog for a like action on a topic, group or blog. The action picks the
 * content-type string inserted into the description template. The adapter position is stored in
 * the right button's extras, so whoever handles the proceed button can find the item.
 */
package app.dialog2;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zennezo.R;

public abstract class DialogFactory {
    public final static String ADAPTER_POSITION_KEY = DialogFactory.class.getName() + ".ADAPTER_POSITION";

    /**
     * Create dialog fragment to confirm an action with a desired {@code position} that will be passed
     * to the target handler of this dialog
     */
    public static BaseDialogFragment createDialog(@NonNull Context context, int action, int position) {
        BaseDialogFragment dialog = new BaseDialogFragment();
        Bundle args = new Bundle(1);
        args.putInt(ADAPTER_POSITION_KEY, position);
        String contentType;
        // Only actions 1, 2 and 3 are accepted; any other value reaches throw null, which throws
        // NullPointerException.
        switch (action) {
            case 1: {
                contentType = context.getString(R.string.message_like_type_topic);
                break;
            }
            case 2: {
                contentType = context.getString(R.string.message_like_type_group);
                break;
            }
            case 3: {
                contentType = context.getString(R.string.message_like_type_blog);
                break;
            }
            default: {
                throw null;
            }
        }
        // Compose description
        CharSequence description = context.getString(R.string.message_like_confirmation_template, contentType);

        Bundle dialogArgs = new Bundle();
        dialogArgs.putInt(BaseDialogFragment.DIALOG_TYPE_KEY, 36);
        dialogArgs.putCharSequence(BaseDialogFragment.TITLE_KEY,
                context.getString(R.string.message_like_confirmation_title));
        dialogArgs.putCharSequence(BaseDialogFragment.DESCRIPTION_KEY, description);
        dialogArgs.putString(BaseDialogFragment.LEFT_BUTTON_ACTION_KEY,
                context.getString(R.string.message_like_confirmation_cancel));
        dialogArgs.putString(BaseDialogFragment.RIGHT_BUTTON_ACTION_KEY,
                context.getString(R.string.message_like_confirmation_proceed));
        // Right is the proceed button, so BaseDialogFragment.getNegativeExtras returns this
        // bundle; for example, position 5 comes back under ADAPTER_POSITION_KEY.
        dialogArgs.putBundle(BaseDialogFragment.RIGHT_BUTTON_EXTRAS_KEY, args);
        dialog.setArguments(dialogArgs);
        return dialog;
    }
}
