/*
 * Represents one of two article tracking events, picked by constructor: the feedback constructor
 * sets kind 0 and stores the feedback string in payload, the other sets kind 1 and stores a
 * ContentEntry there. Each method switches on kind, so both events share one class and one set of
 * fields. Kind 0 sends a "Feedback_promt" snowplow event, has priority 2000 and is enabled; kind 1
 * hands off to manager.trackTopicItemTap, has priority 0 and is not enabled. The casts of payload
 * in each branch match what that kind's constructor stored.
 */
package app.tracking4;

import android.content.Context;

import app.ads2.ContentEntry;
import com.zennezo.ui.fragment.NativeArticleFragment;
import content.articles.Article;

import java.util.Map;
import java.util.Objects;

public final class ArticleFeedbackEvent implements ModuleFeature {
    public final int kind;
    public final Article article;
    public final String key;
    public final String section;
    public final Object payload;

    public ArticleFeedbackEvent(String key, String articleKey, String feedback, Article article) {
        kind = 0;
        this.article = article;
        this.key = key;
        // For kind 0 section holds articleKey, for kind 1 it holds sectionKey; either way it is
        // the section argument given to buildScreenParams or trackTopicItemTap.
        section = articleKey;
        payload = feedback;
    }

    public ArticleFeedbackEvent(String key, String sectionKey, Article article, ContentEntry actionItem) {
        kind = 1;
        this.key = key;
        section = sectionKey;
        this.article = article;
        payload = actionItem;
    }

    @Override
    public long getPriority() {
        switch (kind) {
            default: {
                return 0L;
            }
            case 0: {
                return 2000L;
            }
        }
    }

    @Override
    public void setup(Context context, TrackingManager manager) {
        switch (kind) {
            case 0: {
                var pageId = article.title;
                var params = NativeArticleFragment.buildInternalTrackingMap(key, (String) payload, article);
                Map<String, String> map = manager.buildScreenParams(key, section);
                map.putAll(params);
                // Put after putAll, so the article title replaces any element_id that
                // buildInternalTrackingMap returned.
                map.put("element_id", pageId);
                manager.sendSnowplowEvent("Feedback_promt", map, null);
                break;
            }
            case 1: {
                manager.trackTopicItemTap(key, "Native_article", section, article, (ContentEntry) payload);
                break;
            }
        }
    }

    @Override
    public boolean isEnabled() {
        switch (kind) {
            default: {
                return false;
            }
            case 0: {
                return true;
            }
        }
    }

    @Override
    public boolean isSupported() {
        switch (kind) {
            default: {
                // Kind 1 needs both the ContentEntry and the article to pass isMissingOrInactive;
                // kind 0 checks only the article.
                return TrackingManager.isMissingOrInactive((ContentEntry) payload)
                        && TrackingManager.isMissingOrInactive(article);
            }
            case 0: {
                return TrackingManager.isMissingOrInactive(article);
            }
        }
    }

    @Override
    public int getType() {
        switch (kind) {
            default: {
                return 3;
            }
            case 0: {
                return 12;
            }
        }
    }

    @Override
    public String getId() {
        switch (kind) {
            default: {
                // Built from section, the type number 3 and the hash of the entry's name, so
                // section "s" gives "s:3:" followed by that hash.
                return section + ":3:" + Objects.hash(((ContentEntry) payload).name);
            }
            case 0: {
                // Objects.hash of one value is 31 plus its hashCode, so a null summary yields
                // "12:31".
                return "12:" + Objects.hash(article.summary);
            }
        }
    }

    @Override
    public String getGroupId() {
        switch (kind) {
            default: {
                if (article == null) {
                    return "tap";
                }
                return article.title;
            }
            case 0: {
                return article.title;
            }
        }
    }

    @Override
    public String toString() {
        switch (kind) {
            default: {
                return "SUB_TAP" +
                        '[' +
                        getId() +
                        "] - " + ((ContentEntry) payload).title;
            }
            case 0: {
                return "VOTED_ARTICLE_FEEDBACK" +
                        '[' +
                        getId() +
                        "] - " + article.title;
            }
        }
    }
}
