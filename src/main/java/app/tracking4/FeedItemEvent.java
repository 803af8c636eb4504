/*
 * Feed item tracking event whose kind picks one of three events: 0 is a tap, 1 a view and any
 * other value a video impression. setup sends the event only when the item passes
 * isMissingOrInactive, building params with buildContentParams for taps and views and with
 * buildVideoParams for impressions. Taps have priority 0 and are not enabled; views and
 * impressions have priority 2000 and are enabled. getType, getId, getGroupId and toString follow
 * the same three-way split.
 */
package app.tracking4;

import android.content.Context;

import app.ads2.ContentEntry;

public final class FeedItemEvent implements ModuleFeature {
    public final int kind;
    public final String source;
    public final String pageId;
    public final String sectionId;
    public final ContentEntry item;

    public FeedItemEvent(String source, String pageId, String sectionId, ContentEntry item, int id) {
        kind = id;
        this.source = source;
        this.pageId = pageId;
        this.sectionId = sectionId;
        this.item = item;
    }

    @Override
    public long getPriority() {
        switch (kind) {
            default: {
                return 2000L;
            }
            case 1: {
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
                var item = this.item;
                if (TrackingManager.isMissingOrInactive(item)) {
                    manager.dispatchEvent(null, "Feed_item_tap",
                            manager.buildContentParams(source, pageId, sectionId, item));
                }
                break;
            }
            case 1: {
                var item = this.item;
                if (TrackingManager.isMissingOrInactive(item)) {
                    manager.dispatchEvent(null, "Feed_item_view",
                            manager.buildContentParams(source, pageId, sectionId, item));
                }
                break;
            }
            default: {
                var item = this.item;
                if (TrackingManager.isMissingOrInactive(item)) {
                    var page = this.pageId;
                    var section = this.sectionId;
                    // Only source, page, section and item carry values here; the three middle
                    // arguments are passed as null.
                    var params = manager.buildVideoParams(source, page,
                            section, null, null, null, item);
                    manager.dispatchEvent(null, "Video_impression", params);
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
            case 1: {
                return true;
            }
        }
    }

    @Override
    public boolean isSupported() {
        switch (kind) {
            default: {
                return item.isDisplayable();
            }
            case 1:
            case 0: {
                if (item.isDisplayable()) {
                    var type = item.contentType;
                    // Taps and views also reject content types 6 and 7; impressions only need the
                    // item to be displayable.
                    return (type != 6 && type != 7);
                }
                return false;
            }
        }
    }

    @Override
    public int getType() {
        switch (kind) {
            default: {
                return 2;
            }
            case 0: {
                return 0;
            }
            case 1: {
                return 1;
            }
        }
    }

    @Override
    public String getId() {
        switch (kind) {
            default: {
                // Ids combine sectionId, the type number and the item URL, so sectionId "s" with
                // URL "u" gives "s:2:u"; the middle number is the one getType returns, so the
                // three kinds never share an id for the same item and section.
                return sectionId + ":2:" + item.getUrl();
            }
            case 0: {
                return sectionId + ":0:" + item.getUrl();
            }
            case 1: {
                return sectionId + ":1:" + item.getUrl();
            }
        }
    }

    @Override
    public String getGroupId() {
        switch (kind) {
            default: {
                // Group ids are fixed per kind, so all impressions fall into one group, all taps
                // into another and all views into a third.
                return "impression";
            }
            case 0: {
                return "tap";
            }
            case 1: {
                return "view";
            }
        }
    }

    @Override
    public String toString() {
        switch (kind) {
            // Each label is the kind's prefix, the id in brackets and the item title, so a null
            // item fails here as it does in getId.
            default: {
                return "V_IMPRESSION" +
                        '[' +
                        getId() +
                        "] - " + item.title;
            }
            case 0: {
                return "TAP" +
                        '[' +
                        getId() +
                        "] - " + item.title;
            }
            case 1: {
                return "VIEW" +
                        '[' +
                        getId() +
                        "] - " + item.title;
            }
        }
    }
}
