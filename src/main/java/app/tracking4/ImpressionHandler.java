/*
 * Reports product impressions from messages on the main looper, each at most once. Messages carry
 * an ItemKey in obj: code 0 sends a ContentAPI impression, and code 1 sends a DFP impression with
 * an optional product name. Both pass through addIfNew, which records a key in seenEvents, so a
 * repeated item is dropped until AppLaunchTracker clears the set. Events go out through the shared
 * TrackingManager.
 */
package app.tracking4;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashSet;
import java.util.LinkedHashMap;

import app.analytics.ClickEventData;
import content.articles.Article;

public final class ImpressionHandler implements Handler.Callback {

    public final TrackingManager tracker;
    public final HashSet<String> seenEvents = new HashSet<>();

    public ImpressionHandler(@NonNull Context appContext) {
        this.tracker = TrackingManager.getInstance(appContext);
        // Bound to the main looper, so handleMessage always runs on the main thread.
        handler = new Handler(Looper.getMainLooper(), this);
    }

    public final Handler handler;

    @Override
    public boolean handleMessage(Message msg) {
        if (0 == msg.what) {
            ItemKey data = (ItemKey) msg.obj;
            if (addIfNew(data)) {
                performTracking(data);
            }
            // Code 0 is consumed even when the item was already seen or was not tracked.
            return true;
        }
        if (1 == msg.what) {
            ItemKey data = (ItemKey) msg.obj;
            final int rank = data.rank;
            final String category = data.category;
            final Article product = data.metadata;
            final String regionId = data.region;
            final String productName = data.extra;

            // The key is recorded before the product check, so an item the check rejects is still
            // marked as seen and is never retried.
            if (addIfNew(data)) {
                final TrackingManager tracker = this.tracker;
                final boolean isArticle = TrackingManager.isMissingOrInactive(product);
                if (isArticle) {
                    LinkedHashMap<String, String> params = tracker.buildProductParams(data.primaryId, data.secondaryId, category, product, null,
                            regionId, "DFP", rank);

                    TrackingHelper.putIfNotEmpty("Product_name", productName, params);

                    tracker.dispatchEvent(null, "Products_impression", params);
                }
                return true;
            }
            // Returning true for code 1 keeps the Handler from running its own handleMessage;
            // other codes return false.
            return true;
        }
        return false;
    }

    /**
     * Builds a key by joining the item's hash with hashes of its fields and its rank, and relies
     * on HashSet.add returning false for a key already present. Example: the same ItemKey posted
     * twice yields the same key, so the second call returns false.
     */
    private boolean addIfNew(@NonNull ItemKey data) {
        final HashSet<String> seenEvents = this.seenEvents;
        final String eventKey = new StringBuilder()
                .append(data.hashCode())
                .append(ItemKey.hashOf(data.metadata))
                .append(ItemKey.hashOf(data.itemSource))
                .append(ItemKey.hashOf(data.secondaryId))
                .append(ItemKey.hashOf(data.category))
                .append(ItemKey.hashOf(data.metadata))
                .append(ItemKey.hashOf(data.region))
                .append(data.rank)
                .append(ItemKey.hashOf(data.extra))
                .toString();
        return seenEvents.add(eventKey);
    }

    private void performTracking(@NonNull ItemKey data) {
        final int rank = data.rank;
        final String category = data.category;
        final Article product = data.metadata;
        final ContentItem2 item = data.itemSource;
        final String regionId = data.region;

        final TrackingManager tracker = this.tracker;
        final boolean isArticle = TrackingManager.isMissingOrInactive(product);
        // Reports only when TrackingManager.isMissingOrInactive holds for both the product and the
        // item source.
        if (isArticle && TrackingManager.isMissingOrInactive(item)) {
            LinkedHashMap<String, String> params = tracker.buildProductParams(data.primaryId, data.secondaryId, category, product, item,
                    regionId, "ContentAPI", rank);
            tracker.dispatchEvent(null, "Products_impression", params);
        }
    }

    @NonNull
    public static ClickEventData buildEventData(@NonNull ItemKey data, @Nullable String actionSource) {
        return new ClickEventData(data.slot,
                data.rank,
                data.itemSource == null ? null : data.itemSource.getCategory(),
                actionSource,
                data.metadata == null ? null : data.metadata.detail.footer,
                data.metadata == null ? null : data.metadata.detail.title,
                data.metadata == null ? null : data.metadata.summary,
                data.itemSource == null ? -1 : data.itemSource.getType());
    }
}
