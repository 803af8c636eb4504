/*
 * Shows an article-style title line only when its text is non-empty, and starts hidden so an
 * unbound row takes no space.
 */
package com.zennezo.ui.adapter.viewholder;

import android.text.TextUtils;
import android.view.View;

public class PregnancyDetailsTitleViewHolder extends ArticleTextViewHolder {
	
	public PregnancyDetailsTitleViewHolder(View itemView) {
		super(itemView);
		itemView.setVisibility(View.GONE);
	}
	
	@Override
    public void bind(CharSequence text) {
		super.bind(text);
		itemView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}
}
