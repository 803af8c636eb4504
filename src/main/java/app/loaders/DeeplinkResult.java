package app.loaders;

import android.os.Parcelable;

import app.feed.model.Group2;

/**
 * What a community link resolves to (AccountDataLoader kind 0, CommunityDeeplinkRequest): the entry's
 * type as the request stores it (0 a group, 1 a topic, -1 unknown), the entry itself, the link that
 * was resolved, the message position the link points at and, for a topic, its group.
 */
public final class DeeplinkResult {

    public final int entryType;
    public final Parcelable entry;
    public final String url;
    public final int position;
    public final Group2 group;

    public DeeplinkResult(int entryType, Parcelable entry, String url, int position, Group2 group) {
        this.entryType = entryType;
        this.entry = entry;
        this.url = url;
        this.position = position;
        this.group = group;
    }
}
