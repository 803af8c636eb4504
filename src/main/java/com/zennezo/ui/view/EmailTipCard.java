/*
 * A card that suggests an email address. setEmail shows the card with the address underlined and
 * followed by a second string in a muted color. When the address is null or empty it hides the
 * card with GONE instead. The content comes from view_email_tip, inflated in the constructor and
 * added as the card's child.
 */
package com.zennezo.ui.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.qualalia.view.R;

import compat.ContextColors;

public class EmailTipCard extends CardView {
    public String email;
    public final TextView tipText;
    public final SingleLineTextLinearLayout layout;

    public EmailTipCard(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // With a null parent the inflated root's layout_ attributes are not applied; addView gives
        // it default layout params.
        final View view = inflate(context, R.layout.view_email_tip, null);
        addView(view);
        this.layout = findViewById(R.id.single_line_layout);
        this.tipText = findViewById(R.id.email_tip_text);
    }

    public void setEmail(String email){
        this.email = email;
        if (!TextUtils.isEmpty(this.email)) {
            setVisibility(View.VISIBLE);
            this.layout.setOrientation(LinearLayout.HORIZONTAL);
            Context context = getContext();
            SpannableString emailSpan = new SpannableString(this.email);
            emailSpan.setSpan(new UnderlineSpan(), 0, emailSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            String suggest_email_part_2 = context.getString(R.string.suggest_email_tip_part_2);
            SpannableString colorsSpan = new SpannableString(suggest_email_part_2);
            final int fgColor = ContextColors.getColor(context, R.color.neutral1_5);
            colorsSpan.setSpan(new ForegroundColorSpan(fgColor), 0, colorsSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.tipText.setText(emailSpan);
            this.tipText.append(colorsSpan);
        } else {
            setVisibility(View.GONE);
        }
    }
    /**
     * Returns the last value passed to setEmail, even an empty one that hid the card.
     */
    public String getEmailTip(){
        return this.email;
    }

}
