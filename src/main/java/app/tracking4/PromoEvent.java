/*
 * Promo tracking event whose kind picks a tap (0) or a view (any other value). setup builds screen
 * params from pageKey and promoId and sends "Promo_tap" or "Promo_view". article is read only by
 * isSupported, while timestamp and promoKey appear only in the id. Taps have priority 0 and are
 * not enabled; views have priority 2000 and are enabled.
 */
package app.tracking4;

import android.content.Context;

import content.articles.Article;

public final class PromoEvent implements ModuleFeature {
    public final int kind;
    public final Article article;
    public final long timestamp;
    public final String promoKey;
    public final String pageKey;
    public final String promoId;

    public PromoEvent(Article article, long timestamp, String promoKey, String pageKey, String promoId, int id) {
        kind = id;
        this.article = article;
        this.timestamp = timestamp;
        this.promoKey = promoKey;
        this.pageKey = pageKey;
        this.promoId = promoId;
    }

    @Override
    public long getPriority() {
        switch (kind) {
            default: {
                return 2000L;
            }
            case 0: {
                return 0L;
            }
        }
    }

    @Override
    public void setup(Context context, TrackingManager manager) {
        switch (kind) {
            case 0: {
                var screen = pageKey;
                final var tab = promoId;
                var parameters = manager.buildScreenParams(screen, tab);
                manager.dispatchEvent(null, "Promo_tap", parameters);
                break;
            }
            default: {
                var screen = pageKey;
                final var tab = promoId;
                var parameters = manager.buildScreenParams(screen, tab);
                manager.dispatchEvent(null, "Promo_view", parameters);
                break;
            }
        }
    }

    @Override
    public boolean isEnabled() {
        switch (kind) {
            default: {
                return true;
            }
            case 0: {
                return false;
            }
        }
    }

    @Override
    public boolean isSupported() {
        switch (kind) {
            default: {
                return TrackingManager.isMissingOrInactive(article);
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
                // Views report type 10 and taps 11, the same numbers that getId embeds.
                return 10;
            }
            case 0: {
                return 11;
            }
        }
    }

    @Override
    public String getId() {
        switch (kind) {
            default: {
                // Ids join promoId, the type number, promoKey and timestamp with colons, so
                // promoId "p", promoKey "k" and timestamp 5 as a tap give "p:11:k:5"; two events
                // for one promo differ only when their timestamps differ.
                return promoId + ":" + 10 + ":" + promoKey + ":" + timestamp;
            }
            case 0: {
                return promoId + ":" + 11 + ":" + promoKey + ":" + timestamp;
            }
        }
    }

    @Override
    public String getGroupId() {
        // Groups are fixed per kind and do not depend on promoId or article.
        switch (kind) {
            default: {
                return "view";
            }
            case 0: {
                return "tap";
            }
        }
    }
}
