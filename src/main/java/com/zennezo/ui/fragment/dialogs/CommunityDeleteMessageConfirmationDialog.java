/*
 * Builds the confirmation for deleting a community message as a plain AlertDialogFragment. The
 * message is attached to the right action's extras, and fromBundle reads it back.
 */
package com.zennezo.ui.fragment.dialogs;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.community.Message;
import com.qualalia.view.R;

public class CommunityDeleteMessageConfirmationDialog {

    private static final String MESSAGE_KEY = "MESSAGE";

    /**
     * The message is stored as a Parcelable under MESSAGE_KEY. fromBundle is the matching reader
     * for this bundle.
     */
    @NonNull
    public static Bundle createArguments(@Nullable Message message) {
        Bundle args = new Bundle(1);
        args.putParcelable(MESSAGE_KEY, message);
        return args;
    }

    public static AlertDialogFragment getInstance(@NonNull Context context, @NonNull Message message) {
        AlertDialogFragment dialogFragment = new AlertDialogFragment();
        AlertDialogFragment.Builder b = new AlertDialogFragment.Builder(Dialogs.COMMUNITY_DELETE_MESSAGE);
        b.setTitle(context, R.string.community_dialog_title_delete);
        b.setDescription(context, R.string.community_dialog_message_delete);
        b.setActionLeft(context, R.string.cancel);
        b.setActionRight(context, R.string.dialog_delete);
        b.setActionRightExtras(createArguments(message));
        dialogFragment.setArguments(b.build());
        return dialogFragment;
    }

    /**
     * Returns null for a null bundle or for one without the key. Otherwise it casts the stored
     * Parcelable to Message.
     */
    @Nullable
    public static Message fromBundle(@Nullable Bundle dialogArgs) {
        return dialogArgs == null ? null : (Message) dialogArgs.getParcelable(MESSAGE_KEY);
    }
}
