package com.zennezo.utils;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.util.LinkifyCompat;

import com.zennezo.commons.utils.CompatibilityUtils;
import com.zennezo.ui.view.UrlDrawable;
import com.zennezo.utils.log.Log;
import com.zennezo.utils.spans.CustomURLSpan;
import com.zennezo.utils.spans.ImageURLSpan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class HtmlUtils {

	public interface HtmlImplementation {
		@NonNull
		Spanned fromHtmlWithGetter(@NonNull String source, @Nullable Html.ImageGetter imageGetter, @Nullable Html.TagHandler tagHandler);

		@NonNull
		String serializeHtml(@NonNull Spanned text);

		@NonNull Spanned fromHtml2(@NonNull String source);
	}

	public static class LegacyHtmlImpl implements HtmlImplementation {

		@SuppressWarnings("deprecation")
		@NonNull
		@Override
		public Spanned fromHtmlWithGetter(@NonNull String source, @Nullable Html.ImageGetter imageGetter, @Nullable Html.TagHandler tagHandler) {
			return Html.fromHtml(source, imageGetter, tagHandler);
		}

		@NonNull
		@Override
		public String serializeHtml(@NonNull Spanned text) {
			return Html.toHtml(text);
		}

		@SuppressWarnings("deprecation")
		@NonNull
		@Override
		public Spanned fromHtml2(@NonNull String source) {
			return Html.fromHtml(source);
		}
	}

	@TargetApi(Build.VERSION_CODES.N)
	public static class NougatHtmlImpl implements HtmlImplementation {

		@NonNull
		@Override
		public Spanned fromHtmlWithGetter(@NonNull String source, @Nullable Html.ImageGetter imageGetter, @Nullable Html.TagHandler tagHandler) {
			return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY, imageGetter, tagHandler);
		}

		@NonNull
		@Override
		public String serializeHtml(@NonNull Spanned text) {
			return Html.toHtml(text, Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE);
		}

		@NonNull
		@Override
		public Spanned fromHtml2(@NonNull String source) {
			return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
		}
	}

	/**
	 * Chosen once at class load. The flag-taking Html overloads exist only from API 24.
	 */
	public static final HtmlImplementation implementation =
			CompatibilityUtils.HAS_NOUGAT ? new NougatHtmlImpl() : new LegacyHtmlImpl();

	/**
	 * removeOverlaps relies on this order. For [0,5), [3,8) and [0,10) it gives [0,10), [0,5),
	 * [3,8).
	 */
	public static final Comparator<SpanEntry<?>> spanComparator =
			(o1, o2) -> compareSpans(o1, o2);

	/**
	 * Orders spans by start ascending, then by end descending, original spans before detected ones.
	 */
	public static int compareSpans(SpanEntry<?> o1, SpanEntry<?> o2) {
		if (o1.start < o2.start) {
			return -1;
		} else if (o1.start > o2.start) {
			return 1;
		} else if (o1.end < o2.end) {
			return 1;
		} else if (o1.end > o2.end) {
			return -1;
		} else if (!o1.custom && o2.custom) {
			return -1;
		} else if (o1.custom && !o2.custom) {
			return 1;
		}
		return 0;
	}

	/**
	 * Makes clickable links for any matching pattern while keeping the links that are already marked up in the
	 * text. Where a detected link overlaps another span, the detected one is dropped.
	 * @param text text
	 * @param mask a mask for the appropriate standard or custom pattern matchers
	 * @return true if any detected link remains in the text or false otherwise
	 */
	public static boolean addLinks(Spannable text, int mask) {
		if (mask == 0) {
			// Nothing to detect with an empty mask.
			return false;
		}

		// Snapshot taken before Linkify, which clears existing URLSpans from the text when the
		// mask is non-zero. These entries are set back below.
		SpanEntry<URLSpan>[] rawOriginal = SpanEntry.collectSpans(text, 0, text.length(), URLSpan.class, false);
		if (LinkifyCompat.addLinks(text, mask)) {
			// Every URLSpan found now was added by Linkify, so all are marked as detected.
			SpanEntry<URLSpan>[] rawAdded = SpanEntry.collectSpans(text, 0, text.length(), URLSpan.class, true);
			ArrayList<SpanEntry<URLSpan>> spans =
					new ArrayList<>(rawOriginal.length + rawAdded.length + 1);

			Collections.addAll(spans, rawOriginal);
			Collections.addAll(spans, rawAdded);

			Collections.sort(spans, spanComparator);

			// Must run on the sorted list. It removes dropped detected spans from the text, and
			// the surviving originals are set again below.
			removeOverlaps(text, spans);
			// Put the original spans back.
			boolean spanned = false;
			for (SpanEntry<URLSpan> entry : spans) {
				// Surviving detected spans are still attached by Linkify, so only originals need
				// setting.
				if (!entry.custom) {
					text.setSpan(entry.span, entry.start, entry.end, entry.flags);
				} else {
					spanned = true;
				}
			}

			return spanned;
		} else {
			// Restore original state.
			for (SpanEntry<URLSpan> entry : rawOriginal) {
				text.setSpan(entry.span, entry.start, entry.end, entry.flags);
			}

			return false;
		}
	}

	/**
	 * Expects spans sorted by spanComparator and compares only neighbours. Ranges are
	 * end-exclusive: [0,5) and [5,9) do not overlap, while [0,10) and [5,15) do. After a removal i
	 * stays put, so the next neighbour is checked against the survivor.
	 */
	public static <T> void removeOverlaps(Spannable text, ArrayList<SpanEntry<T>> spans) {
		// Number of neighbour pairs. It drops by one with each removal.
		int size = spans.size() - 1;
		// Of two overlapping spans drop a detected one, the later one first. Overlapping
		// original spans are both kept.
		for (int i = 0; i < size;) {
			final SpanEntry<T> e1 = spans.get(i);
			final SpanEntry<T> e2 = spans.get(i + 1);
			if (e1.start <= e2.start && e1.end > e2.start) {
				int index;
				if (e2.custom) {
					index = i + 1;
				} else if (e1.custom) {
					index = i;
				} else {
					index = -1;
				}
				if (index != -1) {
					final SpanEntry<T> entry = spans.remove(index);
					text.removeSpan(entry.span);
					--size;
				} else {
					++i;
				}
			} else {
				++i;
			}
		}
	}

	@NonNull
	public static Spanned fromHtml(@NonNull String source) {
		// The result is always trimmed.
		return trim(implementation.fromHtml2(source));
	}

	@NonNull
	public static Spanned fromHtml(@NonNull String source,
								   @Nullable Html.ImageGetter imageGetter,
								   @Nullable Html.TagHandler tagHandler) {
		return trim(implementation.fromHtmlWithGetter(source, imageGetter, tagHandler));
	}

	/**
	 * Removes images from the text.
	 * @param text text
	 * @return modified text if it contained images or original one
	 */
	@Nullable
	public static Spanned removeImages(@Nullable Spanned text) {
		if (TextUtils.isEmpty(text)) {
			return text;
		}
		// Works on a copy, so the input is not modified.
		SpannableStringBuilder spannedModified = new SpannableStringBuilder(text);
		final int length = spannedModified.length();
		ImageSpan[] images = spannedModified.getSpans(0, length, ImageSpan.class);
		for (ImageSpan imageSpan : images) {
			// Positions are read per span after earlier deletions, so they stay valid as the text
			// shrinks.
			int start = spannedModified.getSpanStart(imageSpan);
			int end = spannedModified.getSpanEnd(imageSpan);
			spannedModified.removeSpan(imageSpan);
			spannedModified.replace(start, end, "");
		}
		return spannedModified;
	}

	/**
	 * Removes images from the text in place.
	 * @param text text
	 * @return true if the text had images and false otherwise
	 */
	public static <T extends Spannable & Editable> boolean removeImages(@NonNull T text) {
		ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
		for (ImageSpan span : spans) {
			int start = text.getSpanStart(span);
			int end = text.getSpanEnd(span);
			text.removeSpan(span);
			text.delete(start, end);
		}
		return spans.length != 0;
	}

	/**
	 * Replaces images backed by a {@link UrlDrawable} with "image #N" links in place.
	 * @param text text
	 * @param callback custom links callback
	 * @return true if the text had images and false otherwise
	 */
	public static <T extends Spannable & Editable> boolean replaceImages(@NonNull T text, ClickableSpanCallback callback) {
		ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
		// Counts every image span, including ones not backed by a UrlDrawable. Numbers follow the
		// order getSpans returns, starting at "image #0".
		int imageCounter = 0;
		for (ImageSpan span : spans) {
			int start = text.getSpanStart(span);
			int end = text.getSpanEnd(span);
			// The link keeps the image span's flags.
			int flags = text.getSpanFlags(span);
			Drawable drawable = span.getDrawable();
			if (drawable instanceof UrlDrawable) {
				text.removeSpan(span);
				CustomURLSpan urlSpan = new ImageURLSpan(((UrlDrawable)drawable).getUrl(),
						callback);
				String replacement = "image #" + imageCounter;

				Editable editable = text;
				editable.replace(start, end, replacement);
				end = start + replacement.length();
				// Separate the link from the surrounding text with spaces and keep the span
				// on the link text only.
				if (start > 0 && !Character.isWhitespace(editable.charAt(start - 1))) {
					editable.insert(start, " ");
					++start;
					++end;
				}
				// charAt needs end below the length, so nothing is inserted after a link at the
				// end.
				if (end < text.length()) {
					insertSpaceIfNeeded(editable, end);
				}
				text.setSpan(urlSpan, start, end, flags);
			}
			imageCounter++;
		}

		return spans.length != 0;
	}

	/**
	 * Inserts a space at the position unless the character there is whitespace.
	 * @param text editable text
	 * @param position position
	 * @return true if whitespace has been inserted or false otherwise
	 */
	public static boolean insertSpaceIfNeeded(@NonNull Editable text, int position) {
		if (!Character.isWhitespace(text.charAt(position))) {
			text.insert(position, " ");
			return true;
		}
		return false;
	}

	/**
	 * Turns {@link ImageURLSpan}s back into image spans in place.
	 * @param text text
	 * @return true if the text had image links and false otherwise
	 */
	public static <T extends Spannable & Editable> boolean revertImages(@NonNull T text) {
		ImageURLSpan[] spans = text.getSpans(0, text.length(), ImageURLSpan.class);
		for (CustomURLSpan span : spans) {
			int start = text.getSpanStart(span);
			int end = text.getSpanEnd(span);
			int flags = text.getSpanFlags(span);
			String url = span.getURL();
			text.removeSpan(span);
			ImageSpan newSpan = new ImageSpan(new UrlDrawable(url), url);
			// The whole link text, such as "image #2", collapses to the one object replacement
			// character the ImageSpan covers. Spaces added around it stay.
			text.replace(start, end, "\uFFFC");
			text.setSpan(newSpan, start, start + 1, flags);
		}
		return spans.length != 0;
	}

	/**
	 * Converts HTML to plain text without images, trimming whitespace.
	 * @param text text
	 * @return input text if empty or the plain text
	 */
	@Nullable
	public static String toPlainText(@Nullable String text) {
		return toPlainText(text, true);
	}

	/**
	 * Converts HTML to plain text without images.
	 * @param text text
	 * @param trim true to trim whitespace
	 * @return input text if empty or the plain text
	 */
	@Nullable
	public static String toPlainText(@Nullable String text, boolean trim) {
		return toPlainText(text, -1, trim);
	}

	/**
	 * Converts HTML to plain text without images, trimming whitespace.
	 * @param text text
	 * @param n the limit after which the text should be truncated. -1 means no limit.
	 * @return input text if empty or the plain text
	 */
	@Nullable
	public static String toPlainText(@Nullable String text, int n) {
		return toPlainText(text, n, true);
	}

	/**
	 * Converts HTML to plain text without images.
	 * @param text text
	 * @param n the limit after which the text should be truncated. -1 means no limit.
	 * @param trim true to trim whitespace
	 * @return input text if empty or the plain text
	 */
	@Nullable
	public static String toPlainText(@Nullable String text, int n, boolean trim) {
		if (TextUtils.isEmpty(text)) {
			return text;
		}

		// n counts characters of the raw HTML, markup included. n <= 0 or n >= length means no
		// cut.
		final boolean needsLimit = n > 0 && n < text.length();
		final int maxLength = needsLimit ? n + 1 : text.length();

		StringBuilder sb = new StringBuilder(maxLength);

		sb.append(text.substring(0, maxLength));
		// Mark the cut with an ellipsis.
		if (needsLimit) {
			// Keeps n + 1 characters and turns the last into an ellipsis: "abcdef" with n = 3
			// gives "abc…".
			sb.setCharAt(maxLength - 1, '\u2026');
		}
		Spanned spanned = removeImages(fromHtml(sb.toString()));
		return trim ? trim(spanned).toString() : spanned.toString();
	}

	/**
	 * Converts {@link CustomURLSpan}s back to {@link URLSpan}s.
	 * @param text text
	 * @return true if text has custom URL spans and false otherwise
	 */
	public static boolean revertLinks(@NonNull Spannable text) {
		// The span array is taken before the loop, so spans set inside it are not visited again.
		CustomURLSpan[] spans = text.getSpans(0, text.length(), CustomURLSpan.class);
		for (CustomURLSpan span : spans) {
			int start = text.getSpanStart(span);
			int end = text.getSpanEnd(span);
			int flags = text.getSpanFlags(span);
			text.removeSpan(span);
			text.setSpan(new URLSpan(span.getURL()), start, end, flags);
		}
		return spans.length != 0;
	}

	/**
	 * Converts {@link URLSpan}s to {@link CustomURLSpan}.
	 * @param text text
	 * @param callback custom links callback
	 * @return true if the text had links and false otherwise
	 */
	public static boolean updateLinks(@NonNull Spannable text, @NonNull ClickableSpanCallback callback) {
		URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
		for (URLSpan span : spans) {
			int start = text.getSpanStart(span);
			int end = text.getSpanEnd(span);
			int flags = text.getSpanFlags(span);
			text.removeSpan(span);
			text.setSpan(new CustomURLSpan(span.getURL(), callback), start, end, flags);
		}
		return spans.length != 0;
	}

	/**
	 * Converts {@link URLSpan}s to {@link CustomURLSpan}.
	 * @param textView text view
	 * @param callback custom links callback
	 * @return true if the text of the view has been replaced and false otherwise
	 */
	public static boolean updateLinks(@NonNull TextView textView,
									  @NonNull ClickableSpanCallback callback) {
		CharSequence text = textView.getText();
		// Spannable text is changed in place and the view keeps it, so false is returned even when
		// links were converted.
		if (text instanceof Spannable) {
			boolean hasLinks = updateLinks((Spannable)text, callback);
			if (hasLinks) {
				// Needed for taps on the spans to reach their click handling.
				textView.setMovementMethod(LinkMovementMethod.getInstance());
			}
			return false;
		}

		boolean hasLinks;
		// A spannable copy that replaces the view text only when it has links.
		CharSequence newText = SpannableString.valueOf(text);
		hasLinks = updateLinks((Spannable)newText, callback);
		if (hasLinks) {
			textView.setText(newText);
			textView.setMovementMethod(LinkMovementMethod.getInstance());
			return true;
		}
		return false;
	}

	/**
	 * Trims whitespace of the leading and trailing characters of the text.
	 * @param text text
	 * @return input text or new trimmed one
	 */
	@Nullable
	public static Spanned trim(@Nullable Spanned text) {
		if (TextUtils.isEmpty(text)) {
			return text;
		} else {
			final int length = text.length();
			int start = -1, end = -1;
			// Scans from both ends in one pass and stops once both bounds are found. Space
			// characters and whitespace both count as blank: "  ab " gives start 2 and end 4, so
			// "ab".
			for (int i = 0, j = length - 1; i < length; i++, j--) {
				char ch1 = text.charAt(i);
				if (start == -1 && !Character.isSpaceChar(ch1) && !Character.isWhitespace(ch1)) {
					start = i;
				}
				char ch2 = text.charAt(j);
				if (end == -1 && !Character.isSpaceChar(ch2) && !Character.isWhitespace(ch2)) {
					end = j + 1;
				}
				if (start != -1 && end != -1) {
					break;
				}
			}
			// Nothing to trim, so the same instance is returned.
			if (start == 0 && end == length) {
				return text;
			} else if (start < 0 || end <= 0) {
				return new SpannableString("");
			} else {
				return new SpannableString(text.subSequence(start, end));
			}
		}
	}

	/**
	 * Finds the last http or https link in the text.
	 * @param text text
	 * @param addLinks true to detect web links in the plain text as well
	 * @return the link found or null
	 */
	@Nullable
	public static String extractPreviewLink(@NonNull CharSequence text, boolean addLinks) {
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		String res = null;
		try {
			// Works on a copy, so the caller's text and spans are left as they are.
			SpannableStringBuilder spannableText = new SpannableStringBuilder(text);
			// Turn custom links back into regular ones.
			HtmlUtils.revertLinks(spannableText);
			// Add more links.
			if (addLinks) {
				HtmlUtils.addLinks(spannableText, Linkify.WEB_URLS);
			}
			// All entries are marked original, so sorting is by start, then longest first. The
			// last entry is the one starting latest.
			List<SpanEntry<URLSpan>> list =
					Arrays.asList(SpanEntry.collectSpans(spannableText,
							0, spannableText.length(), URLSpan.class, false));
			Collections.sort(list, spanComparator);
			// Take the last http(s) link in the text.
			for (int i = list.size() - 1; i >= 0; --i) {
				URLSpan span = list.get(i).span;
				String link = span.getURL();
				Uri uri = !TextUtils.isEmpty(link) ? Uri.parse(link) : null;
				if (uri == null || !UrlUtils.matchesScheme(uri, "https", "http")) {
					continue;
				}
				res = link;
				break;
			}
		} catch (Exception ex) {
			// On any failure null is returned.
			Log.crashlytics("HtmlUtils", "Unable to extract link", ex);
		}
		return res;
	}

	/**
	 * Converts styled text to HTML.
	 * @param text styled text
	 * @return html fragment
	 */
	@NonNull
	public static String toHtml(@NonNull Spanned text) {
		return implementation.serializeHtml(text);
	}

	/**
	 * Text span entry.
	 * @param <T> span type
	 */
	public static final class SpanEntry<T> {
		/**
		 * Range and flags are copied at collection time and do not follow later edits of the text.
		 */
		public T span;
		public int start;
		public int end;
		public int flags;
		/**
		 * True for links detected by Linkify, false for spans that were already there.
		 */
		public boolean custom;

		/**
		 * Returns text spans.
		 * @param text text
		 * @param start start position
		 * @param end end position
		 * @param type span type
		 * @param custom true to mark the entries as detected links, false for original ones
		 * @param <T> span type
		 * @return array of span entries
		 */
		@SuppressWarnings("SameParameterValue")
		public static <T> SpanEntry<T>[] collectSpans(Spannable text, int start, int end, Class<T> type, boolean custom) {
			T[] regularSpans = text.getSpans(start, end, type);
			@SuppressWarnings("unchecked")
			SpanEntry<T>[] arr = new SpanEntry[regularSpans.length];
			for (int i = 0; i < arr.length; ++i) {
				SpanEntry<T> e = new SpanEntry<>();
				e.span = regularSpans[i];
				e.start = text.getSpanStart(e.span);
				e.end = text.getSpanEnd(e.span);
				e.flags = text.getSpanFlags(e.span);
				e.custom = custom;
				arr[i] = e;
			}
			return arr;
		}
	}
}
