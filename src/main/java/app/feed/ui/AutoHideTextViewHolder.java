/*
 * Text row that hides itself whenever it has nothing to show.
 */
package app.feed.ui;

import android.text.TextUtils;
import android.view.View;

public final class AutoHideTextViewHolder extends TextViewHolder2 {

    public AutoHideTextViewHolder(View itemView) {
        super(itemView);
        // Hidden from creation until bindText receives non-empty text; null or empty text hides
        // the whole row again.
        itemView.setVisibility(View.GONE);
    }

    @Override
    public void bindText(CharSequence text) {
        super.bindText(text);
        itemView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
