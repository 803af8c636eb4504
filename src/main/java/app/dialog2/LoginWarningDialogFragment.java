/*
 * Shows the sign-in warning with the user's email. The email is read from the arguments under a
 * plain literal key, styled as a badge and placed into the description template, replacing the
 * description BaseDialogFragment set.
 */
package app.dialog2;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zennezo.R;

import spans.BadgeSpan;

public final class LoginWarningDialogFragment extends BaseDialogFragment {

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Context context = view.getContext();
        // Style email
        SpannableString email = SpannableString.valueOf(getArguments().getString("LoginWarningDialogFragment.EMAIL"));
        BadgeSpan span = new BadgeSpan(context, 2131296265);
        email.setSpan(span, 0, email.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // expandTemplate replaces ^1 in the string with the spanned email and keeps the badge
        // span.
        CharSequence description = TextUtils.expandTemplate(context.getText(R.string.article_subscribe_pro_sign_in_warning_description), email);
        TextView subtitle = this.subtitleView;
        // Auto-linking is turned off before the text is set, so the email is not converted into a
        // link over the badge.
        subtitle.setAutoLinkMask(0);
        setTextOrHide(subtitle, description);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.dialog_base_with_image_small;
    }
}
