/*
 * Recommendation tracking event whose kind picks a recommended-item tap (0), a recommended-item
 * view (1) or a topic-item view (any other value). setup sends the event only when both item and
 * topic pass TrackingManager.isMissingOrInactive, building params with buildContentParams from
 * key, pageId, sectionId and item. When topic is non-null, the two recommended kinds add its title
 * as "Article_pageID" and merge in its content fields, while the topic kind adds only
 * "Topic_pageID". getType, getId, getGroupId and toString follow the same three-way split.
 */
package app.tracking4;

import android.content.Context;

import app.ads2.ContentEntry;
import content.articles.Article;

import java.util.HashMap;
import java.util.Objects;

public final class RecommendedItemEvent implements ModuleFeature {
    /**
     * 0 is a tap with priority 0 that is not enabled; 1 and every other value are views with
     * priority 2000 that are enabled.
     */
    public final int kind;
    public final String key;
    public final String pageId;
    public final String sectionId;
    public final Article topic;
    public final ContentEntry item;

    public RecommendedItemEvent(String key, String pageId, String sectionId,
                                Article topic, ContentEntry item, int id) {
        kind = id;
        this.key = key;
        this.pageId = pageId;
        this.sectionId = sectionId;
        this.topic = topic;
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
                var param = item;
                if (TrackingManager.isMissingOrInactive(param)) {
                    var topic = this.topic;
                    if (TrackingManager.isMissingOrInactive(topic)) {
                        var screen = key;
                        var tab = pageId;
                        var section = sectionId;
                        HashMap<String, String> parameters = manager.buildContentParams(screen, tab, section, param);
                        if (topic != null) {
                            parameters.put("Article_pageID", topic.title);
                            // The topic's content fields go into a fresh map first and the item
                            // params are copied over them, so on a shared key the item params,
                            // including Article_pageID, win; the merged map then replaces
                            // parameters.
                            HashMap<String, String> params = new HashMap<>();
                            TrackingManager.putContentFields(topic, section, params);
                            params.putAll(parameters);
                            parameters = params;
                        }
                        manager.dispatchEvent(null, "Recommended_item_tap", parameters);
                    }
                }
                break;
            }
            case 1: {
                var param = item;
                if (TrackingManager.isMissingOrInactive(param)) {
                    var topic = this.topic;
                    if (TrackingManager.isMissingOrInactive(topic)) {
                        var screen = key;
                        var tab = pageId;
                        var section = sectionId;
                        HashMap<String, String> parameters = manager.buildContentParams(screen, tab, section, param);
                        if (topic != null) {
                            parameters.put("Article_pageID", topic.title);
                            HashMap<String, String> params = new HashMap<>();
                            // Same merge order as the tap case.
                            TrackingManager.putContentFields(topic, section, params);
                            params.putAll(parameters);
                            parameters = params;
                        }
                        manager.dispatchEvent(null, "Recommended_item_view", parameters);
                    }
                }
                break;
            }
            default: {
                var param = topic;
                if (TrackingManager.isMissingOrInactive(param)) {
                    var param2 = item;
                    if (TrackingManager.isMissingOrInactive(param2)) {
                        var screen = pageId;
                        var tab = sectionId;
                        // Same argument order as the recommended kinds, but the topic's content
                        // fields are not merged here, only its title under Topic_pageID.
                        var parameters = manager.buildContentParams(key, screen, tab, param2);
                        if (param != null) {
                            parameters.put("Topic_pageID", param.title);
                        }
                        manager.dispatchEvent(null, "Topic_item_view", parameters);
                    }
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
            case 1: {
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
                return TrackingManager.isMissingOrInactive(item) &&
                        TrackingManager.isMissingOrInactive(topic);
            }
            case 1: {
                return TrackingManager.isMissingOrInactive(item) &&
                        TrackingManager.isMissingOrInactive(topic);
            }
            case 0: {
                // Taps are always supported; for them the only gate is the pair of
                // isMissingOrInactive checks inside setup.
                return true;
            }
        }
    }

    @Override
    public int getType() {
        switch (kind) {
            default: {
                return 4;
            }
            case 1: {
                // Kind 1 reports 6, kind 0 reports 7 and every other value 4, the same numbers
                // that getId embeds.
                return 6;
            }
            case 0: {
                return 7;
            }
        }
    }

    @Override
    public String getId() {
        switch (kind) {
            default: {
                // Ids combine sectionId, the type number and the hash of item.name, so sectionId
                // "s" with a null name gives "s:4:31", since Objects.hash of one null value is 31.
                return sectionId + ":" + 4 + ":" + Objects.hash(item.name);
            }
            case 1: {
                return sectionId + ":" + 6 + ":" + Objects.hash(item.name);
            }
            case 0: {
                return sectionId + ":" + 7 + ":" + Objects.hash(item.name);
            }
        }
    }

    @Override
    public String getGroupId() {
        switch (kind) {
            default: {
                // With a topic, every kind groups under topic.title, so taps and views on one
                // topic share a group; without one, taps use "tap" and views "view".
                if (topic == null) {
                    return "view";
                }
                return topic.title;
            }
            case 1: {
                if (topic == null) {
                    return "view";
                }
                return topic.title;
            }
            case 0: {
                if (topic == null) {
                    return "tap";
                }
                return topic.title;
            }
        }
    }

    @Override
    public String toString() {
        switch (kind) {
            default: {
                // Like getId, this reads item fields without a null check, so it needs a non-null
                // item.
                return "SUB_VIEW" +
                        '[' +
                        getId() +
                        "] - " + item.title;
            }
            case 1: {
                return "REC_VIEW" +
                        '[' +
                        getId() +
                        "] - " + item.title;
            }
            case 0: {
                return "REC_TAP" +
                        '[' +
                        getId() +
                        "] - " + item.title;
            }
        }
    }
}
