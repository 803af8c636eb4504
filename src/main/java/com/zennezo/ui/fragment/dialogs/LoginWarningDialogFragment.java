/*
 * Shows a login warning whose description names the account in a semibold font span. The factory
 * stores the account string under an "authAccount" key next to the Builder's arguments.
 * onViewCreated reads it back after the base class has built the view, composes the description
 * from a template and replaces the description text.
 */
package com.zennezo.ui.fragment.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.utils.spans.FontSpan;
import com.qualalia.view.R;

public final class LoginWarningDialogFragment extends AlertDialogFragment {

    @Override
    public int getLayoutRes() {
        return R.layout.dialogfragment_create_account_alert_dialog;
    }

    public static AlertDialogFragment getInstance(
            @NonNull Context context,
            @NonNull String account) {
        LoginWarningDialogFragment fragment = new LoginWarningDialogFragment();
        Builder builder = new Builder(Dialogs.LOGIN_WARNING)
                .setTitle(context, R.string.login_warning_title)
                .setImage(R.drawable.dialog_image_login_warning)
                .setActionLeft(context, R.string.login_warning_action_left)
                .setActionRight(context, R.string.login_warning_action_right);
        final Bundle args = builder.build();
        // The key must match the one read in onViewCreated. No description is set on the Builder
        // because it is composed at view time.
        args.putString("authAccount", account);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // super runs first so that getDescriptionView can return the view the base class set up.
        super.onViewCreated(view, savedInstanceState);
        Context context = view.getContext();
        // Prepare description
        SpannableString account = SpannableString.valueOf(getArguments().getString("authAccount"));
        // The span covers the whole account string, from 0 to its length; for example, an
        // 11-character account gets a span over 0 to 11.
        account.setSpan(new FontSpan(context, R.font.montserrat_semibold), 0, account.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // expandTemplate replaces the ^1 placeholder in the template with the styled account and
        // keeps its span in the result.
        CharSequence description = TextUtils.expandTemplate(context.getText(
                R.string.login_warning_text_template), account);
        // Apply description
        TextView descriptionView = getDescriptionView();
        // Clearing the auto-link mask keeps the account text, which may look like an email
        // address, from being turned into a link.
        descriptionView.setAutoLinkMask(0);
        setText(descriptionView, description);
    }
}
