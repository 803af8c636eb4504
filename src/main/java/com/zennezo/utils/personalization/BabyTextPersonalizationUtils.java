/*
 * Rewrites plain or styled text for a baby's gender and name. personalizeTextGender walks the text
 * token by token through replaceWords, which hands each whitespace-separated token to
 * replaceFirstWord; that method swaps the token's core from a gender map and keeps its case
 * through trimNonLetters and matchCase. highlightNames marks every word with a temporary WordSpan
 * through applyWordSpans and collects them in order with getAllSpans. It then replaces name
 * matches or reports them to an OnBabyNameHighlightListener, and strips the spans before
 * returning. personalizeTextNameGender chains both steps, and possessBaby runs only the name step
 * with a fixed replacement.
 */
package com.zennezo.utils.personalization;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.html.HtmlSplitter;

import java.lang.reflect.Array;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BabyTextPersonalizationUtils {

    /**
     * Copies the case pattern of query onto replacement. An all-caps query such as "HIS"
     * upper-cases the whole replacement, a capitalized one such as "His" upper-cases only the
     * replacement's first character, and anything else returns the replacement unchanged. Query
     * must be non-empty because charAt(0) is read. The all-caps test runs first, so a query with
     * no letters, like "!", also upper-cases the replacement.
     */
    @NonNull
    public static String matchCase(@NonNull String query, @NonNull String replacement) {
        if (query.toUpperCase(Locale.US).equals(query)) {
            return replacement.toUpperCase(Locale.US);
        }
        if (Character.isUpperCase(query.charAt(0))) {
            return Character.toUpperCase(replacement.charAt(0)) + replacement.substring(1);
        }
        return replacement;
    }

    /**
     * Strips leading and trailing non-letter characters and keeps inner ones, so "(he's," becomes
     * "he's" and "--" becomes an empty string. The second loop stops at start, so the two cursors
     * never cross.
     */
    public static String trimNonLetters(@NonNull String s) {
        int start = 0;
        int end = s.length();
        for (int i = start; i < s.length() && !Character.isLetter(s.charAt(i)); i++) {
            start++;
        }
        for (int i = end; i > start && !Character.isLetter(s.charAt(i - 1)); i--) {
            end--;
        }
        return s.substring(start, end);
    }

    /**
     * Looks up the token's lower-cased, letter-trimmed core in br. On a hit it stores the token
     * with that core swapped for the mapped word; on a miss, or for a null or empty token, result
     * stays reset with replaced false. For "His," with "his" mapped to "her", the core is "his",
     * eWord is "His", matchCase gives "Her", and the replacement is "Her,".
     */
    public static void replaceFirstWord(@Nullable String s,
                                        @NonNull ReplacementResult result,
                                        @NonNull Map<String, String> br) {
        // Clearing first lets replaceWords reuse one result object for every token without stale
        // values.
        result.reset();

        if (TextUtils.isEmpty(s)) {
            return;
        }
        String lower = s.toLowerCase(Locale.US);
        String word = trimNonLetters(lower);
        if (br.containsKey(word)) {
            int i = lower.indexOf(word);
            // Take the word from the original text to keep its case
            String eWord = s.substring(i, i + word.length());
            String r = matchCase(eWord, br.get(word));

            result.replaced = true;
            // String.replace swaps every occurrence of eWord inside the token, and the punctuation
            // around the core is kept.
            result.replacement = s.replace(eWord, r);
        }
    }

    /**
     * Out-parameter filled by replaceFirstWord; replacement is meaningful only while replaced is
     * true.
     */
    public static class ReplacementResult {
        public boolean replaced;
        public String replacement;

        public ReplacementResult() {
        }

        public void reset() {
            replaced = false;
            replacement = null;
        }
    }

    /**
     * Returns the index of the first whitespace or no-break space (U+00A0) in str from fromIndex
     * inclusive to length exclusive, or -1 if there is none. A fromIndex at or past length also
     * gives -1.
     */
    public static int findWhitespace(SpannableStringBuilder str, int fromIndex, int length) {
        int i = fromIndex;
        int j = length;
        while (i < j) {
            char c = str.charAt(i);
            if (Character.isWhitespace(c) || c == '\u00a0') {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * Copies text with its spans and replaces each whitespace-separated token in the copy using
     * b2r, so the input itself is not edited.
     */
    @NonNull
    public static CharSequence replaceWords(@NonNull CharSequence text,
                                            @NonNull Map<String, String> b2r) {
        SpannableStringBuilder result = new SpannableStringBuilder(text);

        ReplacementResult replacementResult = new ReplacementResult();

        int begin = 0;
        int end = -1;

        do {
            end = findWhitespace(result, begin, result.length());
            // When no separator remains but text is left, the last token runs to the end. When
            // begin has reached the end, end stays -1 and the loop stops.
            if (end == -1 && begin < result.length()) {
                end = result.length();
            }
            if (end != -1) {
                String sub = result.subSequence(begin, end).toString();
                replaceFirstWord(sub, replacementResult, b2r);
                if (replacementResult.replaced) {
                    String.format("Find word: %s -> %s", sub, replacementResult.replacement);
                    result.replace(begin, end, replacementResult.replacement);
                    // The builder grows or shrinks with the replacement, so the next token starts
                    // just past the new text plus the one separator after it. In "his hat", "his"
                    // becomes "her" and begin moves from 0 to 4, the start of "hat".
                    begin += (replacementResult.replacement.length() + 1);
                } else {
                    // Consecutive separators produce empty tokens, which replaceFirstWord ignores,
                    // so they are stepped over one character at a time.
                    begin = end + 1;
                }
            }
        } while (end != -1);

        return result;
    }

    /**
     * Marker span holding the lower-cased text of one word; applyWordSpans attaches it and
     * highlightNames removes it again.
     */
    public static class WordSpan {
        public final String word;

        public WordSpan(String word) {
            this.word = word;
        }

        @Override
        public String toString() {
            return word;
        }
    }

    /**
     * Attaches a WordSpan to each maximal run of non-whitespace characters in sb and stores the
     * run lower-cased; null or empty input does nothing. "Hi  Mia" gets spans over 0–2 and 4–7.
     * Only Character.isWhitespace separates words here, so unlike in findWhitespace a no-break
     * space stays inside a word.
     */
    public static void applyWordSpans(@Nullable SpannableStringBuilder sb) {
        if (TextUtils.isEmpty(sb)) {
            return;
        }
        final int length = sb.length();
        int wordBegin = -1;
        int wordEnd = -1;
        for (int i = 0; i < length; ++i) {
            char c = sb.charAt(i);
            if (wordBegin == -1 && !Character.isWhitespace(c)) {
                wordBegin = i;
            } else if (wordBegin != -1 && Character.isWhitespace(c)) {
                wordEnd = i;
            }
            // A word that reaches the end of the text has no whitespace after it, so its end is
            // set to length here, including a one-character final word.
            if (wordBegin != -1 && wordEnd == -1 && i == length - 1) {
                wordEnd = length;
            }
            if (wordBegin >= 0 && wordEnd > wordBegin) {
                String word = sb.subSequence(wordBegin, wordEnd).toString().toLowerCase(Locale.US);
                // SPAN_INCLUSIVE_INCLUSIVE lets the span grow over text inserted at either of its
                // boundaries.
                sb.setSpan(
                        new WordSpan(word),
                        wordBegin, wordEnd,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE
                );
                wordBegin = -1;
                wordEnd = -1;
            }
        }
    }

    /**
     * Collects spans of type between start and end by asking HtmlSplitter.getFirstSpan from a
     * moving position and jumping that position to each found span's end. The spans are returned
     * in that order as an array of the runtime class. With non-overlapping spans such as the word
     * spans, the cursor only moves forward.
     */
    @NonNull
    public static <T> T[] getAllSpans(@NonNull Spannable spannable,
                                      final int start, final int end, @NonNull Class<T> type) {
        List<T> list = new LinkedList<>();
        T span;
        int b = start;
        while ((span = HtmlSplitter.getFirstSpan(spannable, type, b, end)) != null) {
            list.add(span);
            b = spannable.getSpanEnd(span);
        }

        //noinspection unchecked
        return list.toArray((T[]) Array.newInstance(type, list.size()));
    }

    /**
     * Finds baby-name words and, when replacement is non-empty, replaces each one; the listener
     * receives the affected range either way, and the temporary word spans are removed from the
     * returned copy. names maps a lower-cased word to follow-up words. An empty list matches the
     * word alone, while a non-empty list matches only when the next word is in it, and the pair is
     * then handled as one unit.
     */
    @Nullable
    public static CharSequence highlightNames(@Nullable CharSequence text,
                                              @NonNull Map<String, List<String>> names,
                                              @Nullable String replacement,
                                              @Nullable OnBabyNameHighlightListener listener) {
        boolean replace = !TextUtils.isEmpty(replacement);
        SpannableStringBuilder result = new SpannableStringBuilder(text);
        applyWordSpans(result);

        // Capture all current word spans
        WordSpan[] spans = getAllSpans(result, 0, result.length(), WordSpan.class);
        final int spanCount = spans.length;

        for (int i = 0; i < spanCount; ++i) {
            // Neighbours come from the array captured before any edit, so their word fields still
            // hold the original lower-cased text after replacements.
            final WordSpan prevSpan = i > 0 ? spans[i - 1] : null;
            final WordSpan span = spans[i];
            final WordSpan nextSpan = i < spanCount - 1 ? spans[i + 1] : null;

            // Skip the non-baby names and words following "a"
            if (!names.containsKey(span.word) || TextUtils.equals("a", prevSpan == null ? null : prevSpan.word)) {
                continue;
            }

            // Offsets come from the live builder, so they already include shifts caused by earlier
            // replacements in this loop.
            int start = result.getSpanStart(span);
            int end = -1;
            final List<String> exceptions = names.get(span.word);
            String eWord = null;

            // With a non-empty list that the next word does not satisfy, end stays -1 and the word
            // is left untouched.
            if (exceptions.isEmpty()) {
                end = result.getSpanEnd(span);
                eWord = span.word;
            } else if (nextSpan != null && exceptions.contains(nextSpan.word)) {
                end = result.getSpanEnd(nextSpan);
                eWord = nextSpan.word;
                // The follow-up word is consumed so it is not tested as a name on the next pass.
                i++;
            }

            if (start >= 0 && end > start) {
                String r = replacement;
                if (replace) {
                    // The suffix is taken from the last matched word, so for a word ending in "'s"
                    // the replacement "My baby" becomes "My baby's".
                    if (eWord.endsWith("'s")) {
                        r += "'s";
                    }

                    // The typographic apostrophe U+2019 is carried over the same way.
                    if (eWord.endsWith("\u2019s")) {
                        r += "\u2019s";
                    }

                    result.replace(start, end, r);
                }

                if (listener != null) {
                    if (replace) {
                        // After a replacement the range covers the inserted text, for example
                        // start + 7 for "My baby", rather than the old word's end.
                        end = start + r.length();
                    }
                    listener.onHighlight(result, start, end);
                }
            }
        }

        // Remove spans
        for (WordSpan span : spans) {
            result.removeSpan(span);
        }

        return result;
    }

    /**
     * Called on highlight
     */
    public interface OnBabyNameHighlightListener {
        /**
         * Called on highlight of the baby name
         * @param text the text that gets baby name highlighted
         * @param start start of the highlight
         * @param end end of the highlight (exclusive)
         */
        void onHighlight(@NonNull Spannable text, int start, int end);
    }

    /**
     * Personalize text for the baby to a concrete gender ('f' or 'm').
     * 'Unknown' gender cannot be applied.
     * @param text text to personalize
     * @param gender  gender to personalize for
     * @return result
     */
    @Nullable
    public static CharSequence personalizeTextGender(@Nullable CharSequence text, @Nullable String gender) {
        // Null or empty text, a missing gender, or "unknown" in any letter case returns the input
        // unchanged.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(gender) || gender.equalsIgnoreCase("unknown")) {
            return text;
        }

        long t = System.nanoTime();
        CharSequence pt = null;

        // The switch is case-sensitive, so only lower-case "m" and "f" pick a replacement map; any
        // other value, such as "M", returns text unchanged.
        switch (gender) {
            case "m":
                pt = replaceWords(text, BabyNameLists.getMaleReplacements());
                break;
            case "f":
                pt = replaceWords(text, BabyNameLists.getFemaleReplacements());
                break;
            default:
                pt = text;
                new StringBuilder().append("Cannot personalize text: unsupported gender - ").append(gender);
                break;
        }

        double d = (System.nanoTime() - t) / 1000000.0;

        String.format(Locale.US, "Personalize text %d chars long in %f ms", text.length(), d);

        return pt;
    }

    /**
     * Personalize text for the baby.
     * <br>
     *     First it replaces words with gender-specific ones, if a valid gender is provided.
     *     Then it replaces all baby names with the
     *     provided one, if baby name isn't empty.
     * </br>
     * @param text the text to be personalized
     * @param babyName the baby name to insert, if provided
     * @param gender gender to personalize for
     * @param listener the listener to be notified about changed fragments
     *
     * @return personalized text
     */
    @Nullable
    public static CharSequence personalizeTextNameGender(@Nullable CharSequence text,
                                                         @Nullable String babyName,
                                                         @Nullable String gender,
                                                         @Nullable OnBabyNameHighlightListener listener) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }

        long t = System.nanoTime();
        // Gender words are rewritten before name matching, so highlightNames and the listener's
        // offsets work on the already rewritten text.
        CharSequence pt = personalizeTextGender(text, gender);
        pt = highlightNames(pt, BabyNameLists.getBabyNames(), babyName, listener);
        double d = (System.nanoTime() - t) / 1000000.0;

        String.format(Locale.US, "Personalize text with baby name %d chars long in %f ms", pt.length(), d);

        return pt;
    }

    /**
     * Replaces each baby name that highlightNames finds with "My baby", keeps an "'s" suffix, and
     * reports no ranges; null or empty text is returned as is.
     */
    @Nullable
    public static CharSequence possessBaby(@Nullable CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }

        long t = System.nanoTime();
        CharSequence pt = highlightNames(text, BabyNameLists.getBabyNames(), "My baby", null);
        double d = (System.nanoTime() - t) / 1000000.0;

        String.format(Locale.US, "Changed possession for %d chars long text in %f ms", pt.length(), d);

        return pt;
    }

}
