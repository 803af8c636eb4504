/*
 * Describes a tap on a feed entry. Executing it forwards the screen, section, sub-source and entry
 * to TrackingManager2.trackFeedItemTap, and the command belongs to the shared tap group.
 */
package com.zennezo.tracking;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.PregnancyFeed;

public class TrackingCommandEntryTap implements TrackingCommand {

    @Nullable
    public final String trackingScreen;

    @Nullable
    public final String trackingSection;

    @Nullable
    public final String trackingSubSource;

    @NonNull
    public final PregnancyFeed.Entry entry;

    public TrackingCommandEntryTap(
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
        tm.trackFeedItemTap(trackingScreen, trackingSection, trackingSubSource, entry);
    }

    @Override
    public String getId() {
        // The id is sub-source, type and guid, e.g. home:0:abc; a null sub-source appears as the
        // text null.
        return trackingSubSource + ":" + getType() + ":" + entry.getGuid();
    }

    @Override
    public int getType() {
        return TYPE_ENTRY_TAP;
    }

    @Override
    public String getGroupId() {
        return TrackingCommand.GROUP_ID_TAP;
    }

    @Override
    public boolean isSupported() {
        // Entries that refuse tracking, ads and unknown content are rejected; every other content
        // type falls through the switch to true.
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
        // Returns false so the tap is tracked at once, unlike the delayed view command.
        return false;
    }

    @Override
    public long getDelay() {
        return 0;
    }

    @NonNull
    @Override
    public String toString() {
        return "TAP[" + getId() + "] - " + entry.getTitle();
    }
}
