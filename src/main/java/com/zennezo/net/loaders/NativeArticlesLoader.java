/*
 * Loads one article through a network command and turns its HTML fields into styled paragraph text
 * on the loader's worker. onSubmitCommand builds the request from the account and URL. onSuccess
 * then reads the returned article, runs the body and any extra fields through convert, and can
 * personalize the text. It wraps the output in a Response subclass chosen by content type. The
 * static helpers are chained by convert and onSuccess: clean the HTML, parse it, split it into
 * paragraphs, then rewrite marker spans into link and style spans. An UnsupportedArticleException
 * raised anywhere in that chain turns the load into an error response instead of a result.
 */
package com.zennezo.net.loaders;

import android.accounts.Account;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.zennezo.abtest.RemoteConfigReader;
import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.content.model.PregnancyWeekSummary;
import com.zennezo.content.model.articles.LinkListWidget;
import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.content.model.articles.SectionItem;
import com.zennezo.content.model.articles.Slide;
import com.zennezo.content.model.articles.SocialEmbed;
import com.zennezo.content.model.articles.TopicSection;
import com.zennezo.content.model.articles.Video;
import com.zennezo.html.HtmlSplitter;
import com.zennezo.html.marker.Bold;
import com.zennezo.html.marker.EmbedSocial;
import com.zennezo.html.marker.Emphasized;
import com.zennezo.html.marker.InlineHtmlMarker;
import com.zennezo.html.marker.Link;
import com.zennezo.html.marker.Paragraph;
import com.zennezo.html.parser.HtmlParserException;
import com.zennezo.html.parser.HtmlTagsParser;
import com.zennezo.html.parser.UnsupportedTagException;
import com.zennezo.net.commands.GetArticleCommand;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.net.commands.UnsupportedArticleException;
import com.zennezo.ui.ClickListeners;
import com.zennezo.ui.adapter.viewholder.PersonalizationState;
import com.zennezo.ui.fragment.BaseNativeArticleFragment;
import com.zennezo.utils.AbstractExecutorAsyncLoader;
import com.zennezo.utils.EmbedWebViewUtils;
import com.zennezo.utils.EntryUtils;
import com.zennezo.utils.HtmlUtils;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.StringUtils;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.entryfilter.Filter;
import com.zennezo.utils.log.Log;
import com.zennezo.utils.personalization.BabyTextPersonalizationUtils;
import com.qualalia.view.R;

import java.util.LinkedList;
import java.util.List;

/**
 * The loader's result type is Response or one of its subclasses, so callers pick the layout by
 * checking the extra interfaces it implements.
 */
public class NativeArticlesLoader extends AbstractExecutorAsyncLoader<NativeArticlesLoader.Response> {

    /**
     * Returned whenever there is no text to show; it has zero length, so sharing one instance is
     * harmless.
     */
    public static final Spannable[] EMPTY_PARAGRAPHS = new Spannable[0];
    public static final SpannableString EMPTY_PARAGRAPH = new SpannableString("");

    /**
     * Each entry is removed verbatim by cleanHtml before parsing, so it is matched in its escaped
     * form, not as a tag.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public static final String strippedMarkup[] = new String[] {
            "&lt;sc:inthisseries /&gt;"
    };

    public final String mUrl;
    public final Account mAccount;
    /**
     * Handed to GetArticleCommand on each submission; may be null.
     */
    public Filter.OnErrorListener<NativeArticle> mDebugLoggingListener;
    /**
     * Read only in onSuccess, so it must be set before the load runs.
     */
    public boolean mPersonalizationEnabled;

    public NativeArticlesLoader(@NonNull Context context, @Nullable Account account, @NonNull String url) {
        super(context);
        setPrettyErrorsEnabled(true);
        mAccount = account;
        mUrl = url;
    }

    @NonNull
    @Override
    public ServiceCommand onSubmitCommand(@NonNull Context context) {
        // Account and URL are read when the command is built, so each submission uses the loader's
        // current values.
        return new GetArticleCommand(getAccount(), getUrl())
                .setDebugLoggingListener(mDebugLoggingListener);
    }

    @NonNull
    @Override
    public LoaderResponse<NativeArticlesLoader.Response> onSuccess(@NonNull Bundle resultData) {
        Context context = getContext();
        NativeArticle article = GetArticleCommand.getEntry(resultData);
        Response result = null;
        UnsupportedArticleException error = null;

        try {
            // The content type is masked to its high 16 bits before the lookup. A match throws on
            // purpose, so the article goes down the same error path as unparseable markup and ends
            // as an error response.
            if (contains(RemoteConfigReader.getTemplateIds(context),
                    article.getContentType() & 0xffff0000)) {
                throw new UnsupportedArticleException("Force fallback to WebView");
            }

            // Runs before the response is built so every case carries the localized header; the
            // sublanding case then clears the widget anyway.
            localizeInThisArticleHeader(context, article);

            PersonalizationState pState = null;
            boolean shouldPersonalize = false;
            // Personalization needs both this loader's flag and the account's own state; otherwise
            // pState stays null and shouldPersonalize stays false, which guards every later use of
            // pState.
            if (isPersonalizationEnabled()) {
                pState = PersonalizationState.getChildInstance(context,
                        AccountManagerHelper.getAccountInfo(context, getAccount()));
                shouldPersonalize = pState.isPersonalizationEnabled();
            }

            Spannable[] paragraphs;
            // Content type 131073 skips body conversion and personalization entirely and gets the
            // shared empty array.
            if (article.getContentType() == 131073) {
                paragraphs = EMPTY_PARAGRAPHS;
            } else {
                paragraphs = convert(article.getBody());
                if (shouldPersonalize) {
                    personalizeArticle(pState, article, paragraphs);
                }
            }
            switch (article.getContentType()) {
                case 393217:
                case 458753: {
                    // We don't show «In this article» widget on a sub landing page.
                    article.setInThisArticle(null);
                    // Each description is parsed as one unsplit Spannable, so descriptions[i]
                    // always lines up with topicSections[i].
                    TopicSection[] topicSections = article.getTopicSections();
                    int n = topicSections.length;
                    Spannable[] topicSectionsDescriptions = new Spannable[n];
                    for (int i = 0; i < n; ++i) {
                        TopicSection section = topicSections[i];
                        SpannableStringBuilder description = SpannableStringBuilder.valueOf(parse(section.getDescription()));
                        // Only sections of type 0 get inline videos. The videos are read here,
                        // before the marker text is deleted below, so the full description is
                        // still present when they are read.
                        if (EntryUtils.getSectionType(section) == 0) {
                            List<Video> inlineVideos = new LinkedList<>();
                            BaseNativeArticleFragment.readInlineVideos(description, article, inlineVideos);
                            prependVideos(section, inlineVideos);
                        }
                        // Deletes the text covered by these markers, not just the spans, so the
                        // description keeps only the remaining prose.
                        deleteSpanContent(description, InlineHtmlMarker.class);
                        deleteSpanContent(description, EmbedSocial.class);
                        addParagraphNewlines(description);
                        topicSectionsDescriptions[i] = description;
                    }
                    result = new SublandingArticleResponse(article, paragraphs, topicSectionsDescriptions);
                    break;
                }
                case 196609:
                {
                    // Every slide body is converted and split on its own; slidesParagraphs[i]
                    // belongs to slides[i].
                    Slide[] slides = article.getSlides();
                    int n = slides.length;
                    Spannable[][] slidesParagraphs = new Spannable[n][];
                    for (int i = 0; i < n; ++i) {
                        slidesParagraphs[i] = convert(slides[i].getBody());
                    }
                    result = new SlidesArticleResponse(article, paragraphs, slidesParagraphs);
                    break;
                }
                case 262146:
                {
                    // The baby and body texts are converted separately and personalized with the
                    // same state as the main body.
                    PregnancyWeekSummary summary = article.getPregnancyWeekSummary();
                    Spannable[] yourBabyParagraphs = convert(summary.getBaby().getText());
                    Spannable[] yourBodyParagraphs = convert(summary.getBody().getText());
                    if (shouldPersonalize) {
                        personalizeParagraphs(pState, yourBabyParagraphs);
                        personalizeParagraphs(pState, yourBodyParagraphs);
                    }
                    result = new MonthByMonthArticleResponse(article, paragraphs,
                            yourBabyParagraphs, yourBodyParagraphs);
                    break;
                }
                default:
                    // Any other content type gets just the article and its body paragraphs.
                    result = new Response(article, paragraphs);
                    break;
            }
            // It worth to fix less critical parts now.
            fixSocialEmbeds(article);
        } catch (UnsupportedArticleException e) {
            // Catches exceptions from the template check and from every convert or parse call in
            // the try, and replaces each with one that carries the article and keeps the message.
            error = new UnsupportedArticleException(article, e.getMessage());
        }

        // result is set on every path that did not throw, so reaching the error branch means error
        // is set.
        if (result != null) {
            return new LoaderResponse<>(result);
        }

        // The error is logged before being returned with code 415, its message and the exception
        // itself.
        Log.crashlytics("NativeArticlesLoader", error);
        return new LoaderResponse<>(415,
                error.getMessage(), error);
    }

    /**
     * Puts the videos in front of the existing items, in list order. For example, 2 videos and 3
     * items give 5 items, with the videos at 0 and 1 and the old items at 2 to 4. An empty list
     * leaves the section untouched.
     */
    public static void prependVideos(@NonNull TopicSection topicSection, @NonNull List<Video> videos) {
        int nv = videos.size();
        if (nv > 0) {
            SectionItem[] items = topicSection.getItems();
            int n = items.length;
            SectionItem[] newItems = new SectionItem[nv + n];
            for (int i = 0; i < nv; ++i) {
                newItems[i] = EntryUtils.asSectionItem(videos.get(i));
            }
            System.arraycopy(items, 0, newItems, nv, n);
            topicSection.setItems(newItems);
        }
    }

    /**
     * Each span of the given class is replaced by a StyleSpan over the same range with the same
     * flags. Returns true if any span was found.
     */
    public static <T extends Spannable & Editable> boolean replaceSpansWithStyle(
            @NonNull T spannable, @NonNull Class<?> klass, int style) {
        Object[] spans = spannable.getSpans(0, spannable.length(), klass);
        for (Object span : spans) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            int flags = spannable.getSpanFlags(span);
            spannable.removeSpan(span);
            spannable.setSpan(new StyleSpan(style), start, end, flags);
        }
        return spans.length != 0;
    }

    public static Drawable getUnderlineDrawable(@NonNull Context context) {
        return UIUtils.getDrawable(context, R.drawable.link_underline);
    }

    @NonNull
    public static String cleanHtml(@NonNull String html) {
        StringBuilder sb = new StringBuilder(html);
        if(TextUtils.indexOf(html, '\n') >= 0) {
            StringUtils.removeCharacters(sb, '\n');
        }
        if(TextUtils.indexOf(html, '\r') >= 0) {
            StringUtils.removeCharacters(sb, '\r');
        }
        for (String markup : strippedMarkup) {
            StringUtils.removeAll(sb, markup);
        }
        return sb.toString();
    }

    @NonNull
    public static Spannable[] convert(@Nullable String html, boolean split) {
        Spannable[] paragraphs = EMPTY_PARAGRAPHS;
        if (!TextUtils.isEmpty(html)) {
            html = cleanHtml(html);
        } else {
            return paragraphs;
        }
        // Second check: input made only of stripped markup or line breaks is empty only after
        // cleaning.
        if (TextUtils.isEmpty(html)) {
            return paragraphs;
        }

        HtmlTagsParser parser = new HtmlTagsParser(html);
        parser.setTagSoftRejectEnabled(true);
        Spannable fullText;
        try {
            fullText = parser.parse();
        } catch (HtmlParserException e) {
            throw new UnsupportedArticleException(e.getMessage(), e);
        } catch (UnsupportedTagException e) {
            throw new UnsupportedArticleException(e.getMessage(), e);
        }
        if (!TextUtils.isEmpty(fullText)) {
            // An empty parse result keeps EMPTY_PARAGRAPHS, so the loop below does nothing.
            paragraphs = split ? HtmlSplitter.split(fullText) : new Spannable[]{fullText};
        }

        for (int i = 0, n = paragraphs.length; i<n; ++i) {
            Spannable paragraph = paragraphs[i];
            SpannableStringBuilder content = SpannableStringBuilder.valueOf(paragraph);
            // Link markers become URLSpans first. Linkify then adds spans for bare web and mail
            // addresses, and updateLinks applies the empty click callback. Last, bold and emphasis
            // markers become StyleSpans.
            convertLinksToUrlSpans(content);
            HtmlUtils.addLinks(content, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
            HtmlUtils.updateLinks(content, ClickListeners.EMPTY_CLICKABLE_SPAN_CALLBACK);
            replaceSpansWithStyle(content, Bold.class, Typeface.BOLD);
            replaceSpansWithStyle(content, Emphasized.class, Typeface.ITALIC);
        }

        return paragraphs;
    }

    @NonNull
    public static Spannable[] convert(@Nullable String html) {
        // Default form splits the text into paragraphs.
        return convert(html, true);
    }

    @NonNull
    public static Spannable parse(@Nullable String html) {
        // Converts without splitting, so the whole fragment comes back as one Spannable, or the
        // shared empty one.
        Spannable[] paragraphs = convert(html, false);
        return paragraphs.length > 0 ? paragraphs[0] : EMPTY_PARAGRAPH;
    }

    /**
     * Only spans whose exact class is Paragraph are used; subclasses are skipped. The end is read
     * after the start insert, so it reflects the text the insert shifted.
     */
    public static <T extends Spannable & Editable> void addParagraphNewlines(@NonNull T spannable) {
        Object[] spans = spannable.getSpans(0, spannable.length(), Object.class);
        for (Object span : spans) {
            if (span.getClass() == Paragraph.class) {
                int start = spannable.getSpanStart(span);
                if (isLineBreakNeeded(spannable, start, -1)) {
                    spannable.insert(start, "\n");
                }
                int end = spannable.getSpanEnd(span);
                if (isLineBreakNeeded(spannable, end, 1)) {
                    int flags = spannable.getSpanFlags(span);
                    // Spans that are not end-exclusive get the newline after their end
                    if (flags != Spanned.SPAN_EXCLUSIVE_EXCLUSIVE &&
                            flags != Spanned.SPAN_INCLUSIVE_EXCLUSIVE) {
                        end++;
                    }
                    spannable.insert(end, "\n");
                }
            }
        }
    }

    /**
     * Walks from index in the given direction, skipping whitespace other than '\n'. It returns
     * true when it meets other text before any '\n'. Example with "ab\n cd", index 4 and step -1:
     * position 3 is a space, so it continues; position 2 is '\n', so it returns false. Position 0
     * is never examined, and an index of 0 or less returns false at once.
     */
    public static <T extends Spannable & Editable> boolean isLineBreakNeeded(
            @NonNull T spannable, int index, int step) {
        boolean result = false;
        if (index > 0) {
            char prevChar;
            while (true) {
                index += step;
                if (index > 0 && index < spannable.length()) {
                    prevChar = spannable.charAt(index);
                    if (prevChar != '\n') {
                        if (Character.isWhitespace(prevChar)) {
                            continue;
                        }
                        result = true;
                    }
                }
                break;
            }
        }
        return result;
    }

    public static void personalizeArticle(@NonNull PersonalizationState pState,
                                          @NonNull NativeArticle article,
                                          @NonNull Spannable[] paragraphs) {
        // The description is personalized with both name and gender, while the body paragraphs
        // below get the gender-only pass.
        article.setDescription(BabyTextPersonalizationUtils.personalizeTextNameGender(
                article.getDescription(),
                pState.getBabyName(),
                pState.getBabyGender(),
                null).toString());
        personalizeParagraphs(pState, paragraphs);
    }

    /**
     * Replaces the array's elements in place, so the caller's array holds the personalized text
     * afterwards; the cast expects the utility to return a Spannable.
     */
    public static void personalizeParagraphs(@NonNull PersonalizationState pState,
                                             @NonNull Spannable[] paragraphs) {
        String babyGender = pState.getBabyGender();
        for(int i = 0; i<paragraphs.length; ++i) {
            paragraphs[i] = (Spannable) BabyTextPersonalizationUtils.personalizeTextGender(paragraphs[i], babyGender);
        }
    }

    /**
     * The spans are collected once. Each span's range is read just before its deletion, so shifts
     * from earlier deletions are picked up, and the span is removed before its text is deleted.
     */
    public static <T extends Spannable & Editable> void deleteSpanContent(@NonNull T spannable,
                                                                          @NonNull Class<?> spanClass) {
        Object[] markers = spannable.getSpans(0, spannable.length(), spanClass);
        for (Object markerObject : markers) {
            int start = spannable.getSpanStart(markerObject);
            int end = spannable.getSpanEnd(markerObject);
            spannable.removeSpan(markerObject);
            spannable.delete(start, end);
        }
    }

    /**
     * Each Link marker becomes a URLSpan with the marker's target over the same range and flags.
     * Returns true if any marker was found.
     */
    public static <T extends Spannable & Editable> boolean convertLinksToUrlSpans(@NonNull T spannable) {
        Link[] spans = spannable.getSpans(0, spannable.length(), Link.class);
        for (Link linkSpan : spans) {
            int start = spannable.getSpanStart(linkSpan);
            int end = spannable.getSpanEnd(linkSpan);
            int flags = spannable.getSpanFlags(linkSpan);
            spannable.removeSpan(linkSpan);
            spannable.setSpan(new URLSpan(linkSpan.getLink()), start, end, flags);
        }
        return spans.length != 0;
    }

    public static boolean contains(@NonNull int[] array, int e) {
        for (int element: array) {
            if (element == e) return true;
        }
        return false;
    }

    public static void localizeInThisArticleHeader(@NonNull Context c, @NonNull NativeArticle article) {
        LinkListWidget linkListWidget = article.getInThisArticle();
        if (linkListWidget != null) {
            linkListWidget.setName(c.getString(R.string.native_article_in_this_article_header));
        }
    }

    /**
     * Only Facebook and Instagram scripts are rewritten; any other type falls through the switch
     * unchanged.
     */
    public static void fixSocialEmbeds(@NonNull NativeArticle article) {
        SocialEmbed[] embeds = article.getSocialEmbeds();
        for (SocialEmbed embed : embeds) {
            switch (embed.getType()) {
                case FACEBOOK: {
                    embed.setScript(EmbedWebViewUtils.fixFacebookEmbedHtml(embed.getScript()));
                    break;
                }
                case INSTAGRAM: {
                    embed.setScript(EmbedWebViewUtils.fixInstagramEmbedHtml(embed.getScript()));
                    break;
                }
            }
        }
    }

    public final String getUrl() {
        return mUrl;
    }

    public Account getAccount() {
        return mAccount;
    }

    public void setPersonalizationEnabled(boolean personalizationEnabled) {
        mPersonalizationEnabled = personalizationEnabled;
    }

    public boolean isPersonalizationEnabled() {
        return mPersonalizationEnabled;
    }

    /**
     * The extra interfaces let a caller check with instanceof which extra paragraph arrays a
     * Response carries.
     */
    public interface MonthByMonthResponse {
        @NonNull Spannable[] getYourBabyParagraphs();
        @NonNull Spannable[] getYourBodyParagraphs();
    }

    public interface SublandingResponse {
        @NonNull Spannable[] getTopicSectionsDescriptions();
    }

    public interface SlidesResponse {
        @NonNull Spannable[][] getSlidesParagraphs();
    }

    /**
     * Base result holding the article and its body paragraphs; the subclasses add arrays for
     * specific content types.
     */
    public static class Response {
        public final NativeArticle article;
        public final Spannable[] paragraphs;

        public Response(@NonNull NativeArticle article, @NonNull Spannable[] paragraphs) {
            this.article = article;
            this.paragraphs = paragraphs;
        }

        public @NonNull Spannable[] getParagraphs() {
            return paragraphs;
        }

        public @NonNull NativeArticle getArticle() {
            return article;
        }
    }

    /**
     * Built for the sublanding content types; holds one description per topic section, in section
     * order.
     */
    public static class SublandingArticleResponse extends Response implements SublandingResponse {
        public final Spannable[] topicSectionsDescriptions;

        public SublandingArticleResponse(@NonNull NativeArticle article, @NonNull Spannable[] paragraphs,
                                         @NonNull Spannable[] topicSectionsDescriptions) {
            super(article, paragraphs);
            this.topicSectionsDescriptions = topicSectionsDescriptions;
        }

        @Override
        public @NonNull Spannable[] getTopicSectionsDescriptions() {
            return topicSectionsDescriptions;
        }
    }

    /**
     * Holds one paragraph array per slide, in slide order.
     */
    public static class SlidesArticleResponse extends Response implements SlidesResponse {
        public final Spannable[][] slidesParagraphs;

        public SlidesArticleResponse(@NonNull NativeArticle article, @NonNull Spannable[] paragraphs,
                                     @NonNull Spannable[][] slidesParagraphs) {
            super(article, paragraphs);
            this.slidesParagraphs = slidesParagraphs;
        }

        @Override
        public @NonNull Spannable[][] getSlidesParagraphs() {
            return slidesParagraphs;
        }
    }

    /**
     * Holds the baby and body texts of the week summary, personalized when the main body was.
     */
    public static class MonthByMonthArticleResponse extends Response implements MonthByMonthResponse {
        public final Spannable[] yourBabyParagraphs;
        public final Spannable[] yourBodyParagraphs;

        public MonthByMonthArticleResponse(@NonNull NativeArticle article, @NonNull Spannable[] paragraphs,
                                           @NonNull Spannable[] yourBabyParagraphs,
                                           @NonNull Spannable[] yourBodyParagraphs) {
            super(article, paragraphs);
            this.yourBabyParagraphs = yourBabyParagraphs;
            this.yourBodyParagraphs = yourBodyParagraphs;
        }

        @Override
        public @NonNull Spannable[] getYourBabyParagraphs() {
            return yourBabyParagraphs;
        }

        @Override
        public @NonNull Spannable[] getYourBodyParagraphs() {
            return yourBodyParagraphs;
        }
    }
}
