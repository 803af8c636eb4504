/*
 * Feeding tracker event whose kind picks a tap (0) or a view (any other value). setup sends the
 * event only when the item passes isMissingOrInactive: it builds screen params from key and
 * itemId, writes the item's content fields into the same map, then dispatches. Taps have priority
 * 0, type 0 and are not enabled; views have priority 2000, type 1 and are enabled. Both kinds are
 * supported only while item.visible is true.
 */
package app.tracking4;

import android.content.Context;

import com.zennezo.ui.feeding.FeedingItem;

import java.util.Objects;

public final class FeedingTrackerEvent implements ModuleFeature {
    public final int kind;
    public final String key;
    public final String itemId;
    public final FeedingItem item;

    public FeedingTrackerEvent(String key, String itemId, FeedingItem item, int id) {
        kind = id;
        this.key = key;
        this.itemId = itemId;
        this.item = item;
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
                final var item = this.item;
                if (TrackingManager.isMissingOrInactive(item)) {
                    var screen = this.key;
                    final var tab = this.itemId;
                    var parameters = manager.buildScreenParams(screen, tab);
                    // The content fields are written after buildScreenParams has filled the map,
                    // into that same map, with itemId passed again as the tab.
                    TrackingManager.putContentFields(item, tab, parameters);
                    manager.dispatchEvent(null, "Feeding_tracker_item_tap", parameters);
                }
                break;
            }
            default: {
                final var item = this.item;
                if (TrackingManager.isMissingOrInactive(item)) {
                    var screen = this.key;
                    final var tab = this.itemId;
                    var parameters = manager.buildScreenParams(screen, tab);
                    TrackingManager.putContentFields(item, tab, parameters);
                    manager.dispatchEvent(null, "Feeding_tracker_item_view", parameters);
                }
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
                return item.visible;
            }
            case 0: {
                return item.visible;
            }
        }
    }

    @Override
    public int getType() {
        switch (kind) {
            default: {
                return 1;
            }
            case 0: {
                return 0;
            }
        }
    }

    @Override
    public String getId() {
        switch (kind) {
            default: {
                // Ids combine the type number, the hash of the subtitle and itemId; Objects.hash
                // of a single value is 31 plus its hashCode, so a null subtitle with itemId "i"
                // gives "1:31:i".
                return 1 + ":" + Objects.hash(item.getSubtitle()) + ":" + itemId;
            }
            case 0: {
                return 0 + ":" + Objects.hash(item.getSubtitle()) + ":" + itemId;
            }
        }
    }

    @Override
    public String getGroupId() {
        switch (kind) {
            default: {
                // Groups are fixed per kind, so every view shares "view" and every tap shares
                // "tap", whatever the item.
                return "view";
            }
            case 0: {
                return "tap";
            }
        }
    }

    @Override
    public String toString() {
        switch (kind) {
            default: {
                // Reads item.getTitle() without a null check, so like getId it needs a non-null
                // item.
                return "FEEDING_VIEW" +
                        '[' +
                        getId() +
                        "] - " + item.getTitle();
            }
            case 0: {
                return "FEEDING_TAP" +
                        '[' +
                        getId() +
                        "] - " + item.getTitle();
            }
        }
    }
}
