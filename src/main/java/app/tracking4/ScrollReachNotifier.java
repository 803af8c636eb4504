/*
 * Reports, once per feed section, that the user has scrolled to it. A message to the main-looper
 * handler carries the index of the deepest section reached. handleMessage walks every enabled
 * section up to that index and dispatches a scroll-reach event through TrackingManager for each
 * section not yet reported, recording it in sentEvents. The section list comes from the
 * SectionHandler on first use and is then cached, and the boolean flags and pollId decide whether
 * some sections are reported at all.
 */
package app.tracking4;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.consent3.SectionHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public final class ScrollReachNotifier implements Handler.Callback {
    public final SectionHandler itemsProvider;
    public final String screenCategory;
    public final String screenName;
    public final Context context;
    public final TrackingManager tracker;

    public final Handler handler;
    /**
     * Sections already reported; nothing here clears it, so each section is sent at most once per
     * notifier.
     */
    public final EnumSet sentEvents;
    /**
     * Enabled sections in feed order, loaded on the first handled message and reused afterwards.
     */
    public ArrayList items;

    /**
     * While false, messages are consumed without sending anything.
     */
    public boolean active;

    /**
     * -1 means no poll is known; both poll sections are skipped while it stays -1, even if a
     * message carries a Long.
     */
    public long pollId = -1;

    public boolean dailyReadsEnabled = true;
    public boolean tipsEnabled = true;
    public boolean feedingEnabled = true;
    public boolean featuredDiscussionEnabled = true;

    public ScrollReachNotifier(Context context, String screenName, String screenCategory, SectionHandler itemsProvider) {
        this.sentEvents = EnumSet.noneOf(FeedSection.class);
        this.context = context;
        this.tracker = TrackingManager.getInstance(context);
        this.screenName = screenName;
        this.screenCategory = screenCategory;
        this.itemsProvider = itemsProvider;
        this.handler = new Handler(Looper.getMainLooper(), this);
    }

    @Override
    public final boolean handleMessage(Message msg) {
        // Only what == 0 is handled here; returning false leaves the message to the Handler's own
        // handling.
        if (msg.what != 0) {
            return false;
        }

        int index = msg.arg1;

        if (!active) {
            return true;
        }

        if (index < 0) {
            return true;
        }

        if (items == null) {
            items = itemsProvider.getEnabledSections(context);
        }

        // An index at or past the list size sends nothing; for index 2 the loop covers list
        // positions 0, 1 and 2.
        if (index < items.size()) {
            Object extra = msg.obj;

            if (items == null) {
                items = itemsProvider.getEnabledSections(context);
            }

            ArrayList<FeedSection> list = items;
            FeedSection current = list.get(index);

            for (int i = 0; i <= index; i++) {
                FeedSection section = list.get(i);

                // A section that a flag below suppresses is never added to sentEvents, so a later
                // message can still report it once the flag is true.
                if (sentEvents.contains(section)) {
                    Objects.toString(section);
                    continue;
                }

                String screenView = null;

                // Cases follow the declaration order of FeedSection
                switch (section.ordinal()) {
                    case 0: screenView = "Scrollreach_timeline"; break;
                    case 1: if (dailyReadsEnabled) screenView = "Scrollreach_daily_reads"; break;
                    case 2: screenView = "Scrollreach_symptoms"; break;
                    case 3: screenView = "Scrollreach_milestones"; break;
                    case 4: screenView = "Scrollreach_products"; break;
                    case 5: screenView = "Scrollreach_screenings"; break;
                    case 6: screenView = "Scrollreach_guide"; break;
                    case 7: screenView = "Scrollreach_resources"; break;
                    case 8: if (tipsEnabled) screenView = "Scrollreach_tips"; break;
                    case 9: screenView = "Scrollreach_videos"; break;
                    case 10: if (featuredDiscussionEnabled) screenView = "Scrollreach_featured_discussion"; break;
                    case 11: screenView = "Scrollreach_recently_viewed"; break;
                    case 12: screenView = "Scrollreach_at_a_glance"; break;
                    case 13: screenView = "Scrollreach_bottom_nav"; break;
                    case 14: case 15:
                        if (pollId != -1) screenView = "Scrollreach_poll"; break;
                    case 16: if (feedingEnabled) screenView = "Scrollreach_feeding"; break;
                    case 17: screenView = "Scrollreach_products_retailercarousel"; break;
                    default: break;
                }

                if (screenView == null) {
                    section.toString();
                } else {
                    Map data = null;
                    switch (section.ordinal()) {
                        case 14:
                        case 15:
                            long pollId = this.pollId;
                            // The message's Long overrides the stored poll id only for the section
                            // at the reached index; earlier poll sections use the field. With
                            // pollId 7 and obj 9L at that section, PollID is "9".
                            if (current == section && extra instanceof Long) pollId = (Long) extra;
                            if (pollId != -1) {
                                data = Collections.singletonMap("PollID", String.valueOf(pollId));
                            }
                            break;
                    }
                    LinkedHashMap query = tracker.buildScreenParams(screenName, screenCategory);

                    if (data != null) {
                        query.putAll(data);
                    }

                    // The section is marked sent only after dispatchEvent returns, so it is
                    // recorded once its event has gone out.
                    tracker.dispatchEvent(null, screenView, query);
                    sentEvents.add(section);
                    section.toString();
                }
            }
        }
        return true;
    }
}
