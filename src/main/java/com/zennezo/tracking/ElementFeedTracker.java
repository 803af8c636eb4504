/*
 * Debounces scroll reach per element on a main-looper Handler: trackScrollReach queues a delayed
 * message keyed by the element's ordinal, trackScrollOut cancels it, and handleMessage sends
 * events through TrackingManager2 for the reached element and all elements before it in the
 * supplier's order. init must run first to load that order, and nothing is sent unless onStart
 * came after the last onStop.
 */
package com.zennezo.tracking;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;

/**
 * Scroll reach of one feed screen: an element that stays reached for {@link #DELAY} ms sends its
 * Scrollreach event, and those of the unsent elements above it, once per session.
 */
final class ElementFeedTracker implements FeedScrollTracker.Tracker, Handler.Callback {

    private final Context context;
    private final String category;
    private final String subcategory;
    private final FeedScrollTracker.ElementSupplier supplier;
    private final Handler handler = new Handler(Looper.getMainLooper(), this);
    /**
     * Elements already sent this session; only onNewSession clears it, so an onStop and onStart
     * pair doesn't resend.
     */
    private final EnumSet<FeedScrollTracker.Element> sent = EnumSet.noneOf(FeedScrollTracker.Element.class);
    @Nullable
    private ArrayList<FeedScrollTracker.Element> elements;
    private boolean started;
    /**
     * -1 means no survey: eventName then gives no poll event.
     */
    private long surveyId = -1;
    private boolean dailyReadsEnabled = true;
    private boolean dailyTipsEnabled = true;
    private boolean babyFeedingEnabled = true;
    private boolean featuredDiscussionsEnabled = true;

    ElementFeedTracker(@NonNull Context context, @NonNull String category, @NonNull String subcategory,
                       @NonNull FeedScrollTracker.ElementSupplier supplier) {
        this.context = context;
        this.category = category;
        this.subcategory = subcategory;
        this.supplier = supplier;
    }

    @Override
    public void init() {
        // The order of this list decides which elements count as above a reached one.
        elements = supplier.getElements(context);
    }

    @Override
    public void onNewSession() {
        // A null token removes every pending message, so a reach queued in the old session can't
        // fire after the reset.
        handler.removeCallbacksAndMessages(null);
        sent.clear();
    }

    @Override
    public void onStart() {
        started = true;
    }

    @Override
    public void onStop() {
        started = false;
        // Pending reaches are dropped; after onStart a new trackScrollReach must wait the full
        // DELAY again.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setBabyFeedingEnabled(boolean feedingEnabled) {
        babyFeedingEnabled = feedingEnabled;
    }

    @Override
    public void setDailyReadsEnabled(boolean enabled) {
        dailyReadsEnabled = enabled;
    }

    @Override
    public void setDailyTipsEnabled(boolean dailyTipsEnabled) {
        this.dailyTipsEnabled = dailyTipsEnabled;
    }

    @Override
    public void setFeaturedDiscussionsEnabled(boolean enabled) {
        featuredDiscussionsEnabled = enabled;
    }

    @Override
    public void setSurveyId(long surveyId) {
        this.surveyId = surveyId;
    }

    @Override
    public void trackScrollOut(@NonNull FeedScrollTracker.Element element, @Nullable Object data) {
        // Cancels only this element's pending message, since the message code is the element's
        // ordinal.
        handler.removeMessages(element.ordinal());
    }

    @Override
    public void trackScrollReach(@NonNull FeedScrollTracker.Element element, @Nullable Object data) {
        // An already pending message is kept, so repeated reach calls don't restart the timer and
        // the first data object is the one sent.
        if (!handler.hasMessages(element.ordinal())) {
            handler.sendMessageDelayed(handler.obtainMessage(element.ordinal(), data), DELAY);
        }
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        ArrayList<FeedScrollTracker.Element> list = elements;
        // msg.what is the ordinal set in trackScrollReach, mapped back to the enum.
        FeedScrollTracker.Element reached = FeedScrollTracker.Element.values()[msg.what];
        int index = list == null ? -1 : list.indexOf(reached);
        // Stopped, not yet initialised, or an element missing from the list: the message is
        // consumed with nothing sent.
        if (!started || index < 0) {
            return true;
        }
        TrackingManager2 tracker = TrackingManager2.getInstance(context);
        // Walks from the top through the reached index; for example, reaching the element at index
        // 2 sends indexes 0, 1 and 2 unless already sent or turned off.
        for (int i = 0; i <= index; i++) {
            FeedScrollTracker.Element element = list.get(i);
            String event = eventName(element);
            if (event == null || sent.contains(element)) {
                continue;
            }
            Map<String, String> params = null;
            if (element == FeedScrollTracker.Element.SURVEY || element == FeedScrollTracker.Element.COMMUNITY_SURVEY) {
                // Only the reached element may use a Long id from msg.obj; surveys above it use
                // surveyId, and the poll event itself goes out only while surveyId is not -1.
                long id = element == reached && msg.obj instanceof Long ? (Long) msg.obj : surveyId;
                if (id != -1) {
                    params = Collections.singletonMap("PollID", String.valueOf(id));
                }
            }
            tracker.trackScrollReach(category, subcategory, event, params);
            // Marked only after sending, so each element's event goes out at most once per
            // session.
            sent.add(element);
        }
        return true;
    }

    /** The element's event; null while its part of the feed is off (it may be sent later). */
    @Nullable
    private String eventName(@NonNull FeedScrollTracker.Element element) {
        switch (element) {
            case TIMELINE: return "Scrollreach_timeline";
            case DAILY_READS: return dailyReadsEnabled ? "Scrollreach_daily_reads" : null;
            case SYMPTOMS: return "Scrollreach_symptoms";
            case MILESTONES: return "Scrollreach_milestones";
            case PRODUCTS: return "Scrollreach_products";
            case SCREENINGS: return "Scrollreach_screenings";
            case BABY_GUIDE: return "Scrollreach_guide";
            case RESOURCES: return "Scrollreach_resources";
            case DAILY_TIP: return dailyTipsEnabled ? "Scrollreach_tips" : null;
            case VIDEO_CAROUSEL: return "Scrollreach_videos";
            case FEATURED_DISCUSSIONS: return featuredDiscussionsEnabled ? "Scrollreach_featured_discussion" : null;
            case RECENTLY_VIEWED: return "Scrollreach_recently_viewed";
            case GLANCE_CONTENT: return "Scrollreach_at_a_glance";
            case BOTTOM_NAVIGATION: return "Scrollreach_bottom_nav";
            case SURVEY:
            case COMMUNITY_SURVEY: return surveyId != -1 ? "Scrollreach_poll" : null;
            case BABY_FEEDING: return babyFeedingEnabled ? "Scrollreach_feeding" : null;
            default: return null;
        }
    }
}
