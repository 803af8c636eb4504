/*
 * A delayed tracking command that records a video impression for one feed entry. It keeps the
 * screen, section and list id it is built with and forwards them, with the entry, to
 * TrackingManager2.trackVideoImpression when executed. Every instance shares the "impression"
 * group, is delayed, and reports a delay of 2000.
 */
package com.zennezo.tracking;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.PregnancyFeed;

public class TrackingCommandVideoImpression implements TrackingCommand {

    @Nullable
    public final String screen;
    @Nullable
    public final String section;
    @Nullable
    public final String listId;
    @NonNull
    public final PregnancyFeed.Entry entry;

    public TrackingCommandVideoImpression(@Nullable String screen, @Nullable String section, @Nullable String listId, @NonNull PregnancyFeed.Entry entry) {
        this.screen = screen;
        this.section = section;
        this.listId = listId;
        this.entry = entry;
    }

    @Override
    public void execute(Context context, TrackingManager2 manager) {
        manager.trackVideoImpression(screen, section, listId, entry);
    }

    @Override
    public long getDelay() {
        return 2000L;
    }

    @Override
    public String getGroupId() {
        return "impression";
    }

    @Override
    public String getId() {
        // The id joins the list id, the type and the entry guid, e.g. listId "feed" and guid "g1"
        // give "feed:2:g1". A null listId becomes the text "null", because string concatenation
        // converts it.
        return listId + ':' + getType() + ':' + entry.getGuid();
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public boolean isDelayed() {
        return true;
    }

    @Override
    public boolean isSupported() {
        // Support is decided by the entry alone; screen, section and list id play no part.
        return entry.isTrackingAllowed();
    }

    @NonNull
    @Override
    public String toString() {
        return "V_IMPRESSION[" + getId() + "] - " + entry.getTitle();
    }
}
