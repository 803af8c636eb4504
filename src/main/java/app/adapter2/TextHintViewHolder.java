/*
 * Holder for a text row and its hint. The one-argument constructor, only in dark mode, styles the
 * text view with a gradient and wraps the hint's current text in a gradient span; the two-argument
 * constructor applies no styling.
 */
package app.adapter2;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.utils.CommonUtils;

public final class TextHintViewHolder extends RecyclerView.ViewHolder {

    public TextHintViewHolder(View itemView) {
        super(itemView);
        TextView textView = itemView.findViewById(2131429446);
        TextView hintView = itemView.findViewById(2131428012);
        if (CommonUtils.isDarkMode(this.itemView.getContext())) {
            CommonUtils.applyGradientText(textView);
            SpannableStringBuilder ssb = SpannableStringBuilder.valueOf(hintView.getText());
            Context context = this.itemView.getContext();
            // The span covers the whole hint text, from 0 to its length.
            ssb.setSpan(CommonUtils.createGradientSpan(context), 0, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            hintView.setText(ssb);
        }
    }

    // Plain holder without any text styling
    public TextHintViewHolder(View itemView, int variant) {
        super(itemView);
    }
}
