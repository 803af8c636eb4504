package com.zennezo.ui.fragment.discussion;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.zennezo.content.model.community.Message;
import com.zennezo.ui.fragment.dialogs.AlertDialogFragment;
import com.zennezo.ui.fragment.dialogs.DialogClickListener2;
import com.zennezo.ui.fragment.dialogs.Dialogs;
import com.zennezo.utils.CallbackUtils;
import com.zennezo.utils.FragmentUtils;
import com.qualalia.view.R;

/**
 * An alert dialog that gives user additional option to ignore user's messages in addition
 * to report.
 */
public final class ReportUserDialog extends AlertDialogFragment {

    /**
     * The tag prefixes all keys, so they cannot collide with the base dialog's keys.
     */
    public static final String TAG = FragmentUtils.getTag(ReportUserDialog.class);

    public static final String MESSAGE_KEY = TAG.concat(".MESSAGE");
    public static final String ACTION_EXTRA_TEXT_KEY = TAG.concat(".ACTION_BTTN_EXTRA_TEXT");
    public static final String ACTION_EXTRA_EXTRAS_KEY = TAG.concat(".ACTION_BTTN_EXTRA_EXTRAS");

    public static class Builder extends AlertDialogFragment.Builder {

        public Builder() {
            super();
        }

        public Builder(@NonNull Dialogs type) {
            super(type);
        }

        @NonNull
        public ReportUserDialog.Builder setActionExtra(@NonNull Context context,
                                                       @StringRes int text) {
            // Stored in the dialog arguments and read back in onViewCreated to label the extra
            // button.
            getArgs().putString(ReportUserDialog.getActionExtraTextKey(), context.getString(text));
            return this;
        }

        @NonNull
        public ReportUserDialog.Builder setActionExtraExtras(@Nullable Bundle extras) {
            getArgs().putBundle(getActionExtraExtrasKey(), extras);
            return this;
        }
    }

    @NonNull
    public static AlertDialogFragment getInstance(@NonNull Context context,
                                                  @NonNull Message message) {
        // Report and report+block share this bundle, so either click handler can call getMessage
        // on its extras.
        Bundle actionExtras = new Bundle(1);
        actionExtras.putParcelable(MESSAGE_KEY, message);

        Bundle args = new ReportUserDialog.Builder(Dialogs.REPORT_USER)
                .setActionExtra(context, android.R.string.cancel)
                .setTitle(context.getString(R.string.community_report_user_dialog_title_fmt,
                        message.getAuthor().getName()
                ))
                .setDescription(context, R.string.community_report_user_dialog_description)
                .setActionLeft(context, R.string.community_report_user_dialog_report)
                .setActionLeftExtras(actionExtras)
                .setActionRight(context, R.string.community_report_user_dialog_report_block)
                .setActionRightExtras(actionExtras)
                .build();

        ReportUserDialog dialog = new ReportUserDialog();
        dialog.setArguments(args);

        return dialog;
    }

    public Button extraButton;
    public DialogClickListener2 extraClickListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Resolved on every attach; onExtraClick calls it without a null check.
        extraClickListener = CallbackUtils.getCallback(this, DialogClickListener2.class);
    }

    @Override
    public int getLayoutRes() {
        // This layout must contain a view with id extra, which onCreateView looks up and wires.
        return R.layout.dialogfragment_alert_dialog_three_actions;
    }

    @Override
    public void onClick(View v) {
        // Only the extra button is handled here; left and right go to the base class.
        if (v.getId() == R.id.extra) {
            onExtraClick(v);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout from getLayoutRes, so the extra button exists by now.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        extraButton = v.findViewById(R.id.extra);
        extraButton.setOnClickListener(this);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        // Null if the Builder never called setActionExtra.
        String extraTxt = args.getString(ACTION_EXTRA_TEXT_KEY);

        setText(getActionExtra(), extraTxt);
    }

    @NonNull
    public Button getActionExtra() {
        return extraButton;
    }

    @Nullable
    public Bundle getActionExtraArgs() {
        Bundle args = requireArguments();
        return args.getBundle(ACTION_EXTRA_EXTRAS_KEY);
    }

    public static Message getMessage(@NonNull Bundle args) {
        return args.getParcelable(MESSAGE_KEY);
    }

    /**
     * Returns the key within the arguments of this {@link DialogFragment} that is
     * used for setting the extra action button's text.
     *
     * <p>Use this static method with {@link Builder} you have specified using {@link
     * Builder#setActionExtra(Context, int)}.</p>
     *
     * <p>Use non-static version ({@link #getActionExtra()}) to obtain the extra button
     * itself.</p>
     */
    public static String getActionExtraTextKey() {
        return ACTION_EXTRA_TEXT_KEY;
    }

    /**
     * Returns the key under which arguments of the extra action button will
     * be available in the {@link Bundle} obtained using {@link #getArguments()}.
     *
     * <p>Use this static method with {@link Builder} you have specified using {@link
     * Builder#setActionExtraExtras(Bundle)}.</p>
     *
     * <p>Use non-static version ({@link #getActionExtraArgs()}) to obtain the extra button
     * arguments itself.</p>
     */
    public static String getActionExtraExtrasKey() {
        return ACTION_EXTRA_EXTRAS_KEY;
    }

    /**
     * Passes the dialog type and the extra extras (possibly null) to the listener. The dialog is
     * then always dismissed.
     */
    public final void onExtraClick(@NonNull View b) {
        Bundle extraExtras = getActionExtraArgs();
        extraClickListener.onExtraButtonClick(getType(), extraExtras);
        dismiss();
    }
}
