package app.rules;

import android.text.TextUtils;

import app.ads2.PageState;
import content.articles.Article;
import content.articles.SlideItem;
import content.articles.SocialEmbed;

/**
 * One check of a native article (the rule lists ContentJsonParser builds: kinds 4 to 15; kinds 0 to 3
 * are the daily feed's item rules, app.feed.FeedFilter). The kind names, in order: 4 ArticleBodyRule,
 * 5 ContentTypeRule, 6 EyebrowRule, 7 GuidRule, 8 LinkRule, 9 PregnancyWeekSummaryRule,
 * 10 ProductRoundupRule, 11 SlideImagesRule, 12 SlidesRule, 13 SocialEmbedRule, 14 TitleRule,
 * 15 TopicSectionsRule. The article reader keeps the id (GUID) in title, the link in summary, the
 * headline in body, the HTML body in url and the template code in id.
 */
public final class RuleEntry {
    public final int kind;

    public RuleEntry(int kind) {
        this.kind = kind;
    }

    /**
     * Rules tied to one template pass every article of another template.
     */
    public boolean validate(Article article) {
        switch (kind) {
            case 4:
                // The video template (131073) is shown without body text.
                return article.id == 131073 || !TextUtils.isEmpty(article.url);
            case 5:
                // The template and type pair had no code (ConfigHelpers.mapTemplateToCode gives 0).
                return article.id != 0;
            case 6:
                return article.header != null;
            case 7:
                return !TextUtils.isEmpty(article.title);
            case 8:
                return !TextUtils.isEmpty(article.summary);
            case 9: {
                // Week by week (262145) and month by month (262146) need both halves of the summary.
                if (article.id != 262145 && article.id != 262146) {
                    return true;
                }
                PageState summary = article.settings;
                return summary != null && summary.leadItem != null && summary.trailItem != null;
            }
            case 10:
                return article.id != 327681 || article.options.length > 0;
            case 11:
                for (SlideItem slide : article.images) {
                    if (slide.image == null) {
                        return false;
                    }
                }
                return true;
            case 12:
                return article.id != 196609 || article.images.length > 0;
            case 13:
                // The reader gives type 1 to an embed that is neither Facebook (2) nor Instagram (3).
                for (SocialEmbed embed : article.embeds) {
                    if (embed.type != 2 && embed.type != 3) {
                        return false;
                    }
                }
                return true;
            case 14:
                return !TextUtils.isEmpty(article.body);
            default:
                // Sublanding pages (393217, 458753) are made of their sections.
                return (article.id != 393217 && article.id != 458753) || article.groups.length > 0;
        }
    }
}
