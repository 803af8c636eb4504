/*
 * Styles a CustomSnackbar as the baby-mode education prompt. It clears the snackbar background,
 * wires the close button to the given listener, and sets the bottom text. That text comes from a
 * template that takes two parts: a gear icon drawn by an ImageSpan, and a settings label drawn in
 * a bold font span.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zennezo.ui.CustomSnackbar;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.spans.FontSpan;
import com.qualalia.view.R;

final public class BabyModeEduMomentPromptHolder {

    public static void bind(@NonNull CustomSnackbar snackbar,
                         @NonNull View.OnClickListener clickListener) {
        // Clears the background of the snackbar's root view.
        snackbar.getView().setBackground(null);
        View content = snackbar.getContentView();
        Context context = content.getContext();

        View closeButton = content.findViewById(R.id.close_button);
        closeButton.setOnClickListener(clickListener);

        SpannableString bottomText = new SpannableString(context.getString(
                R.string.baby_mode_edu_moment_prompt_settings_label));
        FontSpan bottomFontSpan = new FontSpan(context, R.font.montserrat_bold);
        // The font span covers the whole label, so the entire settings label uses the bold font.
        bottomText.setSpan(bottomFontSpan, 0, bottomText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // The "." is only a carrier character. The ImageSpan set on it below draws the gear
        // drawable in its place.
        SpannableString icon = new SpannableString(".");
        Drawable drawable = UIUtils.getDrawable(context, R.drawable.ic_settings_gear);
        // An ImageSpan measures its drawable from its bounds, so the bounds are set to the
        // drawable's intrinsic size before the span is created.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
        icon.setSpan(span, 0, icon.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        TextView textView = content.findViewById(android.R.id.text2);
        // The icon replaces ^1 in the template and the label replaces ^2. Both keep their spans in
        // the expanded text.
        textView.setText(TextUtils.expandTemplate(context.getString(R.string.baby_mode_edu_moment_prompt_text_bottom),
                icon, bottomText));
    }
}
