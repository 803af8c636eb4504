/*
 * Strips HTML tags from text through HtmlUtils and passes null or empty input back unchanged;
 * INSTANCE is one shared cleaner.
 */
package com.zennezo.utils;

import android.text.TextUtils;

public class HtmlTagsCleaner implements HtmlTagsHandler {

	public static final HtmlTagsCleaner INSTANCE = new HtmlTagsCleaner();

	@Override
	public CharSequence handle(CharSequence src) {
		final CharSequence dst;
		if (TextUtils.isEmpty(src)) {
			dst = src;
		} else {
			dst = HtmlUtils.toPlainText(src.toString());
		}
		return dst;
	}
}
