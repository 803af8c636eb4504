/*
 * Builds the informational dialog for a community role; only role 4 (leaving the community) is
 * supported, and any other role throws IllegalStateException.
 */
package app.dialog2;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zennezo.R;

import app.error.MappingUtils;

public final class CommunityRoleDialogFragment extends BaseDialogFragment {

    public static CommunityRoleDialogFragment newInstance(int communityRole, @NonNull Context context) {
        CommunityRoleDialogFragment dialog = new CommunityRoleDialogFragment();
        Bundle args = new Bundle();
        switch (communityRole) {
            case 4: {
                args.putInt(DIALOG_TYPE_KEY, 38);
                args.putInt(IMAGE_RES_ID_KEY, R.drawable.ic_cue_we);
                args.putCharSequence(TITLE_KEY, context.getString(R.string.leave_community_title));
                args.putCharSequence(DESCRIPTION_KEY, context.getString(R.string.leave_community_description));
                // Only the right button label is set, so BaseDialogFragment hides the positive
                // button and the dialog shows a single close button.
                args.putString(RIGHT_BUTTON_ACTION_KEY, context.getString(R.string.leave_community_close));
                break;
            }
            default: {
                throw new IllegalStateException(MappingUtils.concatIntAndString(communityRole, "Unexpected community user role: "));
            }
        }
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public final int getLayoutId() {
        // Overrides the hasImage-based default, so the small image layout is always used.
        return R.layout.dialog_base_with_image_small;
    }

}
