/*
 * Contract for transforming a character sequence that may contain HTML tags.
 */
package com.zennezo.utils;

public interface HtmlTagsHandler {
	CharSequence handle(CharSequence src);
}
