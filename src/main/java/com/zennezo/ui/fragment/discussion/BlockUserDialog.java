/*
 * Builds a confirmation dialog for blocking the author of a community message, and reads that
 * message back when the dialog reports a click. The message travels inside the right action's
 * extras, so a click handler can recover it with getMessage without reaching into the dialog's own
 * arguments.
 */
package com.zennezo.ui.fragment.discussion;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;

import androidx.annotation.NonNull;

import com.zennezo.content.model.community.Message;
import com.zennezo.ui.fragment.dialogs.AlertDialogFragment;
import com.zennezo.ui.fragment.dialogs.Dialogs;
import com.zennezo.utils.FragmentUtils;
import com.zennezo.utils.spans.FontSpan;
import com.qualalia.view.R;

public final class BlockUserDialog {

    /**
     * Key for the Message parcelable; it is written only into the right action's extras bundle,
     * not into the dialog arguments.
     */
    public static final String MESSAGE_KEY = FragmentUtils.getTag(BlockUserDialog.class).concat(".MESSAGE");

    @NonNull
    public static AlertDialogFragment getInstance(@NonNull Context context,
                                                  @NonNull Message message) {
        // Capacity one because the bundle holds only the message.
        Bundle actionExtras = new Bundle(1);
        actionExtras.putParcelable(MESSAGE_KEY, message);

        String highlightPart = context.getString(R.string.community_blocked_user_destination);
        // The highlight text is inserted into the format string, so indexOf below can find where
        // it begins.
        String description = context.getString(R.string.community_blocked_user_description_fmt, highlightPart);
        SpannableString spannable = new SpannableString(description);
        // Bold font from the highlighted part to the end of the description
        spannable.setSpan(
                new FontSpan(context, R.font.montserrat_bold),
                description.indexOf(highlightPart),
                spannable.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        );
        // Left is a plain cancel; only the right (block) action gets the extras holding the
        // message.
        Bundle args = new AlertDialogFragment.Builder(Dialogs.BLOCK_USER)
                .setTitle(context.getString(R.string.community_blocked_dialog_block_title_fmt,
                        message.getAuthor().getName()
                ))
                .setDescription(spannable)
                .setActionLeft(context, R.string.cancel)
                .setActionRight(context, R.string.menu_block_user)
                .setActionRightExtras(actionExtras)
                .build();
        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Pass the extras bundle delivered with the block action, since that is the only place
     * MESSAGE_KEY is stored.
     */
    public static Message getMessage(@NonNull Bundle args) {
        return args.getParcelable(MESSAGE_KEY);
    }
}
