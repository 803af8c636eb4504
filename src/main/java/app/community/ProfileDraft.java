/*
 * Mutable container that RequestDecorator.apply works on. It holds lists of article parts, page
 * strings, timestamps and optional page objects for one page being put together. Every list, as
 * well as counters and sections, is created with the draft and never replaced, so callers add to
 * them instead of assigning. Page strings start empty, timestamps start at Long.MIN_VALUE, and the
 * remaining references, including extras, start at null.
 */
package app.community;

import app.ads2.PageState;
import app.sync2.ParcelableConfig;

import content.articles.AdSettings;
import content.articles.ArticleCategory;
import content.articles.ArticleFootnote;
import content.articles.ArticleGroup;
import content.articles.ArticleImage;
import content.articles.ArticleLink;
import content.articles.SlideItem;
import content.articles.SocialEmbed;
import content.articles.ArticleEyebrow;
import content.articles.ArticleExtras;
import content.articles.ArticleSection;
import content.articles.ArticleWidgetGroup;
import content.articles.ImageInfo;
import content.articles.Playlist;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public final class ProfileDraft {
    public final LinkedList<ArticleCategory> items = new LinkedList<>();
    public final LinkedList<ArticleCategory> tags = new LinkedList<>();
    public final LinkedList<ArticleCategory> categories = new LinkedList<>();
    public final LinkedList<ArticleImage> links = new LinkedList<>();
    public final ArticleSection counters = new ArticleSection();
    public final LinkedList<ArticleLink> notes = new LinkedList<>();
    public final LinkedList<SlideItem> images = new LinkedList<>();
    public final LinkedList<SocialEmbed> comments = new LinkedList<>();
    public final LinkedList<ParcelableConfig> events = new LinkedList<>();
    public final LinkedList<ArticleGroup> addresses = new LinkedList<>();
    public final LinkedList<ArticleFootnote> attachments = new LinkedList<>();

    /**
     * Page strings start as "" rather than null, so they can be compared or appended to without a
     * null check.
     */
    public String pageTitle = "";
    public String pageSubtitle = "";
    public String pageBody = "";
    public String pageFooter = "";
    public String pageImage = "";
    public String pageLink = "";
    public String pageCaption = "";
    public String pageLabel = "";
    public String pageHint = "";
    /**
     * The article's "SourceText" (Article.canonicalUrl).
     */
    public String sourceText = "";
    /**
     * Long.MIN_VALUE rather than 0, so any real time, even 0, differs from the starting value.
     */
    public long createdAt = Long.MIN_VALUE;
    public long updatedAt = Long.MIN_VALUE;
    public long syncedAt = Long.MIN_VALUE;

    public final ArticleExtras sections;
    public PageState profile;
    public Playlist contentInfo;
    public ImageInfo imageInfo;
    public ArticleEyebrow linkInfo;
    /** The page's sponsor, from its Sponsored widget (SponsorWidget). */
    public content.articles.SponsorInfo sponsorInfo;

    public String title;
    public String subtitle;
    public String description;
    public String footer;

    public GradientColorParser gradientParser;
    public ArticleWidgetGroup headerOne;
    public ArticleWidgetGroup headerTwo;
    public ArticleWidgetGroup headerThree;
    public AdSettings badgeInfo;

    /**
     * Null until assigned; LinkedHashMap keeps entries in insertion order.
     */
    public LinkedHashMap<String, String> extras;

    public ProfileDraft() {
        // sections is final, so its one instance is built here with contextSegments already an
        // empty list rather than null.
        ArticleExtras articleExtras = new ArticleExtras();
        articleExtras.contextSegments = new ArrayList<>();
        this.sections = articleExtras;
    }
}
