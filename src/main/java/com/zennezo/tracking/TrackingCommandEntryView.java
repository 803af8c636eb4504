/*
 * Describes a feed-entry impression that is marked as delayed by IMPRESSION_DELAY, 2000 ms.
 * Executing it forwards the screen, section, sub-source and entry to
 * TrackingManager2.trackFeedItemView, and the command belongs to the shared view group.
 */
package com.zennezo.tracking;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.PregnancyFeed;

public class TrackingCommandEntryView implements TrackingCommand {

    @Nullable
    public final String trackingScreen;

    @Nullable
    public final String trackingSection;

    @Nullable
    public final String trackingSubSource;

    @NonNull
    public final PregnancyFeed.Entry entry;

    public TrackingCommandEntryView(
            @Nullable String trackingScreen,
            @Nullable String trackingSection,
            @Nullable String trackingSubSource,
            @NonNull PregnancyFeed.Entry entry
    ) {
        this.trackingScreen = trackingScreen;
        this.trackingSection = trackingSection;
        this.trackingSubSource = trackingSubSource;
        this.entry = entry;
    }

    @Override
    public void execute(Context context, TrackingManager2 tm) {
        tm.trackFeedItemView(trackingScreen, trackingSection, trackingSubSource, entry);
    }

    @Override
    public String getId() {
        // Same shape as the tap id but with type 1, e.g. home:1:abc, so a view and a tap for the
        // same entry and sub-source get different ids.
        return trackingSubSource + ":" + getType() + ":" + entry.getGuid();
    }

    @Override
    public int getType() {
        return TYPE_ENTRY_VIEW;
    }

    @Override
    public String getGroupId() {
        return TrackingCommand.GROUP_ID_VIEW;
    }

    @Override
    public boolean isSupported() {
        // Same rules as the tap command: entries that refuse tracking, ads and unknown content are
        // unsupported, and other content types return true.
        if (!entry.isTrackingAllowed()) {
            return false;
        }
        switch (entry.getContentType()) {
            case DFP_ADS:
            case UNKNOWN:
                return false;
        }
        return true;
    }

    @Override
    public boolean isDelayed() {
        // Always delayed, with getDelay returning the fixed impression delay.
        return true;
    }

    @Override
    public long getDelay() {
        return IMPRESSION_DELAY;
    }

    @NonNull
    @Override
    public String toString() {
        return "VIEW[" + getId() + "] - " + entry.getTitle();
    }
}
