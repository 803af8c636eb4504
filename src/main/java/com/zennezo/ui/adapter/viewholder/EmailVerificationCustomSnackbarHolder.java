/*
 * Static helpers that fill a CustomSnackbar's layout with an email message. bindSnackbar clears
 * the snackbar view's background and finds the title, description, icon and close views inside the
 * snackbar's anchorView. It sets the given strings and the envelope icon, tints the close button
 * when it is an ImageView and makes it dismiss the snackbar. bindNewEmail and bindVerifyEmail each
 * pass a fixed pair of strings.
 */
package com.zennezo.ui.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.zennezo.ui.CustomSnackbar;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

public final class EmailVerificationCustomSnackbarHolder {

    public static void dismissSnackbar(CustomSnackbar snackbar, View v) {
        snackbar.dismiss();
    }

    public static void bindSnackbar(@NonNull CustomSnackbar summarySnackbar,
                                    @StringRes int titleText,
                                    @StringRes int descText) {
        View snackbarView = summarySnackbar.getView();
        snackbarView.setBackground(null);
        // Children are looked up under anchorView, not getView(), so that layout must contain
        // text1, text2, icon and close_button, or the calls below throw NullPointerException.
        View v = summarySnackbar.anchorView;
        TextView title = v.findViewById(android.R.id.text1);
        TextView desc = v.findViewById(android.R.id.text2);
        ImageView icon = v.findViewById(android.R.id.icon);
        View close = v.findViewById(R.id.close_button);

        title.setText(titleText);

        desc.setText(descText);
        icon.setImageResource(R.drawable.ic_snackbar_prompt_envelope);

        // The tint is applied only to an ImageView close view, but any close view still gets the
        // click listener.
        if (close instanceof ImageView) {
            ImageView closeButton = (ImageView) close;
            int color = UIUtils.getColor(v.getContext(), R.color.text_color_secondary3);
            UIUtils.setTint(color, closeButton);
        }

        close.setOnClickListener(v2 -> dismissSnackbar(summarySnackbar, v2));
    }

    public static void bindNewEmail(@NonNull CustomSnackbar summarySnackbar) {
        bindSnackbar(summarySnackbar,
                R.string.email_change_snackbar_title,
                R.string.email_change_snackbar_text);
    }

    public static void bindVerifyEmail(@NonNull CustomSnackbar summarySnackbar) {
        bindSnackbar(summarySnackbar,
                R.string.verify_email_request_sent_title,
                R.string.welcome_verify_email_prompt_text);
    }
}
