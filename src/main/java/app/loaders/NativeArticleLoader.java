/*
 * Turns a fetched article into pre-parsed spannable text for native display, or into a failure
 * Outcome. createCommand runs the community-side command of the same name for the URL.
 * parseSuccess takes its Article, rejects template ids listed by remote config, and parses body
 * HTML through parseArticleHtml. It optionally personalizes the text, builds a SpannableHolder
 * subtype chosen by article id, fills badge entries from detail tags and rewrites embed HTML. Any
 * UnsupportedArticleException, including wrapped parser failures, ends as status 415. Several
 * static helpers edit the spans, groups or article passed to them in place.
 */
package app.loaders;

import com.zennezo.utils.EmbedWebViewUtils;
import app.ads2.PageState;
import app.community.JobSchedulingCommand;
import app.feed.ui.ProfileInfo;
import com.zennezo.html.HtmlSplitter;
import com.zennezo.html.parser.HtmlTagsParser;
import app.log.CrashLog;
import app.account.AccountUtil;
import com.zennezo.html.marker.Bold;
import com.zennezo.html.marker.EmbedSocial;
import com.zennezo.html.marker.Emphasized;
import com.zennezo.html.marker.InlineHtmlMarker;
import com.zennezo.html.marker.Link;
import com.zennezo.html.marker.Paragraph;
import com.zennezo.utils.personalization.BabyTextPersonalizationUtils;

import com.zennezo.R;
import com.zennezo.abtest.RemoteConfigReader;
import com.zennezo.html.parser.HtmlParserException;
import com.zennezo.html.parser.UnsupportedTagException;
import com.zennezo.net.commands.UnsupportedArticleException;
import com.zennezo.ui.EmptyEventListener;
import com.zennezo.ui.fragment.NativeArticleFragment;
import com.zennezo.utils.CommandLoader;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.Outcome;

import content.articles.Article;
import content.articles.ArticleCard;
import content.articles.ArticleGroup;
import content.articles.ArticleLink;
import content.articles.ArticleSection;
import content.articles.ArticleWidgetGroup;
import content.articles.PromoTrackerInfo;
import content.articles.SlideItem;
import content.articles.SocialEmbed;

import android.accounts.Account;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;

import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

public class NativeArticleLoader extends CommandLoader {
    /**
     * Escaped markup that parseArticleHtml deletes from the raw HTML before parsing; only element
     * 0 is read.
     */
    public static final String[] SERIES_TAG_MARKUP = new String[] {
            "&lt;sc:inthisseries /&gt;",
    };

    /**
     * Zero-length and shared. It is returned whenever there is no text, and applyExperimentToSpans
     * and the per-segment loop in parseArticleHtml do nothing on it.
     */
    public static final Spannable[] EMPTY_SPANS = new Spannable[0];
    /**
     * Fallback for a list section with no parsed text; SpannableStringBuilder.valueOf copies it,
     * so the shared instance itself is not edited.
     */
    public static final SpannableString EMPTY_TEXT = new SpannableString("");

    public final String articleUrl;
    public final Account account;

    /**
     * Read once at the start of parseSuccess, so it must be set before the load runs; even when
     * true, personalization also needs the profile to report a due date.
     */
    public boolean useExperiment;

    public NativeArticleLoader(Context context, Account account, String articleUrl) {
        super(context);
        this.localizedErrors = true;
        this.account = account;
        this.articleUrl = articleUrl;
    }

    @Override
    public JobSchedulingCommand createCommand(Context context) {
        // Fully qualified, because this is the community command of the same simple name; its
        // static getArticle reads the result bundle later.
        return new app.community.NativeArticleLoader(articleUrl);
    }

    @Override
    public final Outcome<SpannableHolder> parseSuccess(Bundle result) {

        Exception loadError = null;
        SpannableHolder articleResult = null;

        Context context = getContext();
        Article a = app.community.NativeArticleLoader.getArticle(result);
        try {
            int[] supportedIds = RemoteConfigReader.getTemplateIds(context);
            // Keeps the high 16 bits of the article id as the template id; a match with any
            // remote-config id throws before any parsing is done.
            int templateId = a.id & 0xFFFF0000;
            for (int id : supportedIds) {
                if (id == templateId) {
                    throw new UnsupportedArticleException("Force fallback to WebView");
                }
            }

            ArticleWidgetGroup lead = a.leadImage;
            if (lead != null) {
                // The lead image title is always replaced with the localized label, whatever value
                // the article held.
                lead.title = context.getString(R.string.in_this_article_label_title);
            }

            // Experiments

            ProfileInfo pi = null;
            boolean experimentEnabled = useExperiment;
            // The profile is built only when the experiment is requested. pi stays null otherwise
            // and is read only where experimentEnabled is true.
            if (experimentEnabled) {
                pi = ProfileInfo.create(AccountUtil.createProfile(context, account));
                experimentEnabled = pi.hasDueDate;
            }

            Spannable[] mainBody;
            // This article id gets no body parsing, so its body is the shared empty array and no
            // personalization runs on it.
            if (a.id == 131073) {
                mainBody = EMPTY_SPANS;
            } else {
                mainBody = parseArticleHtml(a.url, true);
                if (experimentEnabled) {
                    // The category is personalized with the profile's baby name and stage, and the
                    // body spans are rewritten element by element in place.
                    a.category =
                            BabyTextPersonalizationUtils.personalizeTextNameGender(a.category, pi.babyName, pi.stage, null)
                                    .toString();
                    applyExperimentToSpans(pi, mainBody);
                }
            }

            // The article id selects the holder type; an id not listed gets a plain
            // SpannableHolder with only the body.
            switch (a.id) {
                case 196609: {
                    final SlideItem[] slides = a.images;
                    final int slidesLen = slides.length;
                    // One span array per slide, index-aligned with a.images; slide bodies are
                    // split into blocks but are not personalized.
                    Spannable[][] sectionSpans = new Spannable[slidesLen][];
                    for (int j = 0; j < slidesLen; ++j) {
                        SlideItem gi = slides[j];
                        sectionSpans[j] = parseArticleHtml(gi.body, true);
                    }
                    articleResult = new SpannableGridArticle(a, mainBody, sectionSpans);
                    break;
                }
                case 262146: {
                    PageState ads = a.settings;
                    // The lead and trail item bodies are parsed and, when the experiment is on,
                    // personalized like the body.
                    Spannable[] top = parseArticleHtml(ads.leadItem.body, true);
                    Spannable[] bottom = parseArticleHtml(ads.trailItem.body, true);
                    if (experimentEnabled) {
                        applyExperimentToSpans(pi, top);
                        applyExperimentToSpans(pi, bottom);
                    }
                    articleResult = new SpannableBundle(a, mainBody, top, bottom);
                    break;
                }
                case 393217:
                case 458753: {
                    // These two ids carry no lead image, so the title set above is dropped along
                    // with it.
                    a.leadImage = null;
                    final ArticleGroup[] sections = a.groups;
                    final int sectionsLen = sections.length;
                    Spannable[] bodyTextList = new Spannable[sectionsLen];
                    for (int k = 0; k < sectionsLen; ++k) {
                        ArticleGroup g = sections[k];
                        // Parsing without splitting yields at most one span, so element 0 holds
                        // the whole section, or is absent for empty HTML.
                        Spannable[] sectionSpans = parseArticleHtml(g.subtitle, false);
                        SpannableStringBuilder span = SpannableStringBuilder.valueOf(
                                sectionSpans.length > 0 ? sectionSpans[0] : EMPTY_TEXT);
                        // Links found in the section text are prepended as cards
                        if (CommonUtils.getContentType(g, 0) == 0) {
                            LinkedList<ArticleLink> links = new LinkedList<>();
                            // Links are gathered before the marker spans and their text are
                            // deleted below, so collectSpanLinks sees the section text before any
                            // deletion.
                            NativeArticleFragment.collectSpanLinks(span, a, links);
                            prependLinkedItems(g, links);
                        }
                        // Inline HTML and embed spans are removed together with the text they
                        // cover, and only then are paragraph breaks added to what remains.
                        removeSpansAndText(span, InlineHtmlMarker.class);
                        removeSpansAndText(span, EmbedSocial.class);

                        addBlockLineBreaks(span);
                        bodyTextList[k] = span;
                    }
                    articleResult = new SpannableListArticle(a, mainBody, bodyTextList);
                    break;
                }
                default: {
                    articleResult = new SpannableHolder(a, mainBody);
                    break;
                }
            }

            // Only an exact, case-sensitive tag match marks the result dirty, unlike the
            // case-insensitive matching in applyTagFlags.
            ArticleSection section = a.detail;
            if (section != null) {
                List<String> tags = section.items;
                if (!tags.isEmpty()) {
                    for (String t : tags) {
                        if (t.equals("Symptoms (All Kinds)")) {
                            articleResult.dirty = true;
                            break;
                        }
                    }
                }
            }
            applyTagFlags(a.detail, articleResult);

            fixEmbedHtml(a);

        } catch (UnsupportedArticleException e) {
            // The exception is rewrapped so that it carries the article; other exception types are
            // not caught here and leave parseSuccess.
            loadError = new UnsupportedArticleException(a, e.getMessage());
            articleResult = null;
        }

        Outcome<SpannableHolder> outcome;
        // articleResult is null only after the catch, so loadError is always set on this branch.
        if (articleResult != null) {
            outcome = new Outcome<>(articleResult);
        } else {
            CrashLog.logException("NativeArticlesLoader", loadError);
            outcome = new Outcome<>(415, loadError, loadError.getMessage());
        }

        return outcome;
    }

    public static void prependLinkedItems(ArticleGroup ag,
            LinkedList<ArticleLink> links) {
        // Links go first in list order, followed by the existing cards; for example, 2 links and 3
        // cards give 5 cards with the links at 0 and 1. An empty list leaves ag.items untouched.
        final int size = links.size();
        if (size > 0) {
            final ArticleCard[] items = ag.items;
            final int len = items.length;
            final ArticleCard[] newItems = new ArticleCard[size + len];
            // Fill the another array
            for (int i = 0; i < size; ++i) {
                ArticleLink link = links.get(i);
                ArticleCard imageItem = new ArticleCard();
                imageItem.title = link.caption;
                imageItem.link = link;
                imageItem.enabled = link.enabled;
                newItems[i] = imageItem;
            }
            // Copy old items at the end
            System.arraycopy(items, 0, newItems, size, len);
            ag.items = newItems;
        }
    }

    /**
     * Returns EMPTY_SPANS for null or empty HTML, or when cleanup or parsing leaves nothing. Line
     * breaks are stripped first, so layout comes only from tags; for example, a, newline, b parses
     * as ab.
     */
    public static Spannable[] parseArticleHtml(String html, boolean splitBlocks) {
        Spannable[] spans = EMPTY_SPANS;
        if (!TextUtils.isEmpty(html)) {
            StringBuilder textBuilder = new StringBuilder(html);
            if (TextUtils.indexOf(html, '\n') >= 0) {
                CommonUtils.removeChar(textBuilder, '\n');
            }
            if (TextUtils.indexOf(html, '\r') >= 0) {
                CommonUtils.removeChar(textBuilder, '\r');
            }
            String tag = SERIES_TAG_MARKUP[0];
            final int tagLen = tag.length();
            // Scans backward from the end and deletes every occurrence, so x&lt;sc:inthisseries
            // /&gt;y becomes xy. Searching again from the same index also catches an occurrence
            // formed by the join.
            int index = textBuilder.length();
            while ((index = textBuilder.lastIndexOf(tag, index)) > -1) {
                textBuilder.delete(index, index + tagLen);
            }
            html = textBuilder.toString();
            // Deleting markup can empty the string, so emptiness is checked again before parsing.
            if (!TextUtils.isEmpty(html)) {
                HtmlTagsParser parser = new HtmlTagsParser(html);
                parser.setTagSoftRejectEnabled(true);
                SpannableStringBuilder fullSpan;
                try {
                    fullSpan = (SpannableStringBuilder) parser.parse();
                } catch (HtmlParserException | UnsupportedTagException e ) {
                    // Parser failures become the unchecked UnsupportedArticleException, which
                    // parseSuccess turns into a failure Outcome.
                    throw new UnsupportedArticleException(e.getMessage(), e);
                }
                if (!TextUtils.isEmpty(fullSpan)) {
                    if (splitBlocks) {
                        // Each block and any text between blocks becomes its own segment.
                        spans = HtmlSplitter.split(fullSpan);
                    } else {
                        spans = new Spannable[] {fullSpan};
                    }
                }
                // Each segment gets the same rewrites. Link markers become URLSpans with the same
                // range and flags, bare web and email addresses are linkified, and URL spans pass
                // through replaceUrlSpans with an EmptyEventListener. Bold and Emphasized markers
                // become bold and italic StyleSpans.
                for (int i = 0, m = spans.length; i < m; ++i) {
                    Spannable span = spans[i];
                    // valueOf returns the segment itself when it is already a
                    // SpannableStringBuilder, and a new copy otherwise.
                    SpannableStringBuilder builder = SpannableStringBuilder.valueOf(span);
                    for (Link linkSpan : builder.getSpans(0, builder.length(), Link.class)) {
                        int start = builder.getSpanStart(linkSpan);
                        int end = builder.getSpanEnd(linkSpan);
                        int flags = builder.getSpanFlags(linkSpan);
                        builder.removeSpan(linkSpan);
                        builder.setSpan(new URLSpan(linkSpan.link), start, end, flags);
                    }
                    CommonUtils
                            .applyLinkify(builder, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
                    CommonUtils.replaceUrlSpans(builder, new EmptyEventListener());
                    restyleSpans(builder, Bold.class, Typeface.BOLD);
                    restyleSpans(builder, Emphasized.class, Typeface.ITALIC);
                }

            }
        }
        return spans;
    }

    /**
     * Steps from offset + delta in the direction of delta, never examining the character at offset
     * itself. It returns true when a non-whitespace character comes before any newline, and false
     * on a newline, at the text's edge, or for an offset of 0 or less. For text ab with offset 1
     * and delta -1, it reads a and returns true.
     */
    public static boolean needsLineBreak(SpannableStringBuilder content, int offset, int delta) {
        if (offset > 0) {
            for (int pos = offset + delta; pos >= 0 && pos < content.length(); pos += delta) {
                char ch = content.charAt(pos);
                if (ch == '\n') {
                    return false;
                }
                if (!Character.isWhitespace(ch)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void addBlockLineBreaks(SpannableStringBuilder span) {
        // Add line breaks before and after Paragraph
        Object[] spans = span.getSpans(0, span.length(), Object.class);
        for (Object s : spans) {
            // This is an exact class match, so subclasses of Paragraph get no breaks.
            if (s.getClass() == Paragraph.class) {
                int start = span.getSpanStart(s);
                // A break goes before a paragraph only when non-whitespace text precedes it on the
                // same line; text ab with a paragraph starting at 1 becomes a, newline, b.
                if (needsLineBreak(span, start, -1)) {
                    span.insert(start, "\n");
                }
                int end = span.getSpanEnd(s);
                if (!needsLineBreak(span, end, 1)) {
                    continue;
                }
                int spanFlags = span.getSpanFlags(s);
                // For any flag value other than these two, the break is inserted one character
                // past the span end instead of at it.
                if (spanFlags != Spannable.SPAN_MARK_MARK
                        && spanFlags != Spannable.SPAN_POINT_MARK) {
                    end++;
                }
                span.insert(end, "\n");
            }
        }
    }

    /**
     * Deletes each span of the class together with the text it covers; positions are read per span
     * after earlier deletions, and each span is detached before its text is removed.
     */
    public static void removeSpansAndText(SpannableStringBuilder span,
            Class<?> spanClass) {
        Object[] spans = span.getSpans(0, span.length(), spanClass);
        for (Object s : spans) {
            int start = span.getSpanStart(s);
            int end = span.getSpanEnd(s);
            span.removeSpan(s);
            span.delete(start, end);
        }

    }

    /**
     * Replaces every element in place with its gender-personalized version for the profile's
     * stage, so the caller's array is changed; an empty array is left as is.
     */
    public static void applyExperimentToSpans(ProfileInfo pi, Spannable[] spans) {
        String stage = pi.stage;
        for (int i = 0; i < spans.length; ++i) {
            spans[i] = (Spannable) BabyTextPersonalizationUtils.personalizeTextGender(spans[i], stage);
        }
    }

    /**
     * Rewrites each embed's url by embed type: types 3 and 2 go through their EmbedWebViewUtils
     * methods, and other types keep their url. a.embeds must not be null.
     */
    public static void fixEmbedHtml(Article a) {
        for (SocialEmbed embed : a.embeds) {
            // SocialEmbed's types: 2 Facebook, 3 Instagram (1 unknown).
            switch (embed.type) {
                default: {
                    break;
                }
                case 3: {
                    embed.url = EmbedWebViewUtils.fixInstagramEmbedHtml(embed.url);
                    break;
                }
                case 2: {
                    embed.url = EmbedWebViewUtils.fixFacebookEmbedHtml(embed.url);
                    break;
                }
            }
        }
    }

    /**
     * Adds badge entries to the holder's cache TreeMap, keyed by an int per badge, from tags
     * matched ignoring case; a missing detail section or an empty tag list adds nothing. Repeated
     * or alias tags write the same key, so each key holds at most one entry; for example,
     * Diapering and Diaper Tracking both write key 3.
     */
    public static void applyTagFlags(ArticleSection detailSection, SpannableHolder articleParams) {
        boolean isValid = detailSection != null;
        if (isValid) {
            final List<String>tags = detailSection.items;
            isValid = !tags.isEmpty();
            if (isValid) {
                for (String tag : tags) {
                    TreeMap<Integer, PromoTrackerInfo> infoMap = articleParams.cache;
                    if (tag.equalsIgnoreCase("Breastfeeding")) {
                        infoMap.put(1,
                                new PromoTrackerInfo(R.drawable.ic_badge_bf,
                                        R.string.native_article_bf_title,
                                        1));
                    }
                    // The milestone and sleep badges also need the section title to equal First
                    // Year, ignoring case.
                    if (tag.equalsIgnoreCase("Milestones") && "First Year"
                            .equalsIgnoreCase(detailSection.title)) {
                        infoMap.put(5,
                                new PromoTrackerInfo(R.drawable.evolution_icon,
                                        R.string.native_article_milestones_card_title,
                                        11));
                    }
                    if (tag.equalsIgnoreCase("Movement in Womb")) {
                        infoMap.put(7,
                                new PromoTrackerInfo(R.drawable.evolution_icon,
                                        R.string.native_article_kick_counter_card_title,
                                        13));
                    }
                    if (tag.equalsIgnoreCase("Weight Gain")) {
                        infoMap.put(8,
                                new PromoTrackerInfo(R.drawable.evolution_icon,
                                        R.string.native_article_weight_tracker_pregnancy_card_title,
                                        14));
                    }
                    if (tag.equalsIgnoreCase("Diapering") ||
                            tag.equalsIgnoreCase("Diaper Tracking")) {
                        infoMap.put(3,
                                new PromoTrackerInfo(R.drawable.ic_badge_bf,
                                        R.string.native_article_diaper_tracking_title,
                                        4));
                    }
                    if ((tag.equalsIgnoreCase("Sleep") ||
                            tag.equalsIgnoreCase("Sleep Patterns") ||
                            tag.equalsIgnoreCase("Sleep Solutions") ||
                            tag.equalsIgnoreCase("Sleep Routines")) &&
                            "First Year".equalsIgnoreCase(detailSection.title)) {
                        infoMap.put(4,
                                new PromoTrackerInfo(R.drawable.ic_badge_bf,
                                        R.string.native_article_sleep_tracker_card_title,
                                        5));
                    }
                }
            }
        }
    }

    /**
     * Swaps each marker span of the class for a StyleSpan of the given style over the same range
     * with the same flags, leaving the text unchanged.
     */
    public static void restyleSpans(SpannableStringBuilder span, Class<?> spanCls,
            int newStyle) {
        Object[] spans = span.getSpans(0, span.length(), spanCls);
        for (Object s : spans) {
            int start = span.getSpanStart(s);
            int end = span.getSpanEnd(s);
            int flags = span.getSpanFlags(s);
            span.removeSpan(s);
            span.setSpan(new StyleSpan(newStyle), start, end, flags);
        }
    }
}
