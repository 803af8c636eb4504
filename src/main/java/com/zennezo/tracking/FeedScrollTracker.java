/*
 * Records which feed elements a user scrolls to and away from by passing each lifecycle, session,
 * setting and scroll call to an array of Tracker delegates. getInstance builds one instance per
 * category and subcategory pair and caches it in a shared map under LOCK. For a known pair it
 * picks an ElementFeedTracker whose element list comes from one of the static element-list
 * methods. Hosts call onCreate, onStart, onPause and onStop in lifecycle order, and these drive
 * the SessionHelper; its short-inactivity callback starts a new session on every delegate. Pairs
 * with no known feed get an instance with an empty tracker array, so every call on it does
 * nothing.
 */
package com.zennezo.tracking;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.abtest.RemoteConfigReader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class FeedScrollTracker {

    public static final float VISIBLE_AREA = 0.1f;
    public static final Object LOCK = new Object();
    /**
     * Cache keyed by the category followed directly by the subcategory, kept in insertion order;
     * getInstance reads and writes it only while holding LOCK.
     */
    public static final Map<String, FeedScrollTracker> trackersByKey = new LinkedHashMap<>();

    /**
     * Delegates that receive every forwarded call in array order; the array may be empty, and then
     * each forwarding method is a no-op.
     */
    public final Tracker[] trackers;
    public final SessionHelper sessionHelper;

    public enum Element {
        TIMELINE,
        DAILY_READS,
        SYMPTOMS,
        MILESTONES,
        PRODUCTS,
        SCREENINGS,
        BABY_GUIDE,
        RESOURCES,
        DAILY_TIP,
        VIDEO_CAROUSEL,
        FEATURED_DISCUSSIONS,
        RECENTLY_VIEWED,
        GLANCE_CONTENT,
        BOTTOM_NAVIGATION,
        SURVEY,
        COMMUNITY_SURVEY,
        BABY_FEEDING
    }

    /**
     * Contract each delegate implements: getInstance calls init when it creates an instance, and
     * later calls bring lifecycle events, feature toggles, the survey id and scroll events.
     */
    public interface Tracker {
        long DELAY = 1000L;

        void init();
        void onNewSession();
        void onStart();
        void onStop();
        void setBabyFeedingEnabled(boolean feedingEnabled);
        void setDailyReadsEnabled(boolean enabled);
        void setDailyTipsEnabled(boolean dailyTipsEnabled);
        void setFeaturedDiscussionsEnabled(boolean enabled);
        void setSurveyId(long surveyId);
        /**
         * Called when trackScrollReach gets reached false; true goes to trackScrollReach instead,
         * and data is an optional payload passed straight through.
         */
        void trackScrollOut(@NonNull Element element, @Nullable Object data);
        void trackScrollReach(@NonNull Element element, @Nullable Object data);
    }

    /**
     * Shape shared by the static get...Elements methods; getInstance passes them as method
     * references so the delegate can ask for its element list with a Context later.
     */
    public interface ElementSupplier {
        @NonNull
        ArrayList<Element> getElements(@NonNull Context context);
    }

    /**
     * Varargs lets getInstance pass one delegate or none; the array reference is stored as given.
     */
    public FeedScrollTracker(@NonNull Tracker ...trackers) {
        this.trackers = trackers;
        this.sessionHelper = new SessionHelper() {
            // Session expiry is ignored here; only short inactivity gets a reaction.
            @Override
            public void onSessionExpired() {
                // Do nothing
            }

            // Short inactivity starts a new session on every delegate, the same as a fresh
            // onCreate does.
            @Override
            public void onShortInactivity() {
                FeedScrollTracker.this.onNewSession();
            }
        };
    }

    /**
     * Community group detail screens track only the survey element; the context goes unused.
     */
    @NonNull
    public static ArrayList<Element> getCommunityElements(@NonNull Context context) {
        ArrayList<Element> elements = new ArrayList<>(1);

        elements.add(Element.COMMUNITY_SURVEY);

        return elements;
    }

    /**
     * Baby guide detail screens track the glance block and then milestones, in that order.
     */
    @NonNull
    public static ArrayList<Element> getGlanceElements(@NonNull Context context) {
        ArrayList<Element> elements = new ArrayList<>(1);

        elements.add(Element.GLANCE_CONTENT);
        elements.add(Element.MILESTONES);

        return elements;
    }

    /**
     * Your-body screens track only the symptoms element.
     */
    @NonNull
    public static ArrayList<Element> getYourBodyElements(@NonNull Context context) {
        ArrayList<Element> elements = new ArrayList<>(1);

        elements.add(Element.SYMPTOMS);

        return elements;
    }

    /**
     * Maps the module names in the remote config's getExcludedItems list to elements, in list
     * order. Names with no element, unknown names included, are dropped, and a repeated name is
     * added again. Example: ["Timeline", "Circles", "Survey"] with the survey flag off yields
     * [TIMELINE].
     */
    @NonNull
    public static ArrayList<Element> getPregnancyModeElements(@NonNull Context context) {
        ArrayList<Element> elements = new ArrayList<>();

        // Read once before the loop so every "Survey" entry is judged by the same flag value.
        final boolean pregnancySurveyEnabled = RemoteConfigReader.getProvider(context).isMyPregnancySurveyEnabled();

        for (String module : RemoteConfigReader.getProvider(context).getExcludedItems()) {
            switch (module) {
                case "Timeline":
                    elements.add(Element.TIMELINE);
                    break;
                case "Resources":
                    elements.add(Element.RESOURCES);
                    break;
                case "Daily_reads":
                    elements.add(Element.DAILY_READS);
                    break;
                case "Daily_tip":
                    elements.add(Element.DAILY_TIP);
                    break;
                case "Symptoms":
                    elements.add(Element.SYMPTOMS);
                    break;
                case "Tests_and_screenings":
                    elements.add(Element.SCREENINGS);
                    break;
                case "Recommended_products":
                    elements.add(Element.PRODUCTS);
                    break;
                case "Videos_carousel":
                    elements.add(Element.VIDEO_CAROUSEL);
                    break;
                case "Recently_viewed_carousel":
                    elements.add(Element.RECENTLY_VIEWED);
                    break;
                case "Bottom_navigation":
                    elements.add(Element.BOTTOM_NAVIGATION);
                    break;
                case "Survey":
                    if (pregnancySurveyEnabled) {
                        elements.add(Element.SURVEY);
                    }
                    break;
                // Modules without tracked elements
                case "Report_birth_promo":
                case "Circles":
                case "Promo_module":
                default:
                    break;
            }
        }

        return elements;
    }

    /**
     * Same kind of mapping for the parenting feed, but it reads getModuleNames and has no survey
     * check. "Baby_health" maps to SYMPTOMS, and names without a case fall through the switch and
     * are skipped. Example: ["Baby_health", "Circles", "Milestones"] yields [SYMPTOMS,
     * MILESTONES].
     */
    @NonNull
    public static ArrayList<Element> getChildModeElements(@NonNull Context context) {
        ArrayList<Element> elements = new ArrayList<>();

        for (String module : RemoteConfigReader.getProvider(context).getModuleNames()) {
            switch (module) {
                case "Milestones":
                    elements.add(Element.MILESTONES);
                    break;
                case "Daily_reads":
                    elements.add(Element.DAILY_READS);
                    break;
                case "Resources":
                    elements.add(Element.RESOURCES);
                    break;
                case "Daily_tip":
                    elements.add(Element.DAILY_TIP);
                    break;
                case "Baby_health":
                    elements.add(Element.SYMPTOMS);
                    break;
                case "Featured_discussions":
                    elements.add(Element.FEATURED_DISCUSSIONS);
                    break;
                case "Recommended_products":
                    elements.add(Element.PRODUCTS);
                    break;
                case "Videos_carousel":
                    elements.add(Element.VIDEO_CAROUSEL);
                    break;
                case "Recently_viewed_carousel":
                    elements.add(Element.RECENTLY_VIEWED);
                    break;
                case "Baby_guide":
                    elements.add(Element.BABY_GUIDE);
                    break;
                case "Baby_feeding":
                    elements.add(Element.BABY_FEEDING);
                    break;
                case "Bottom_navigation":
                    elements.add(Element.BOTTOM_NAVIGATION);
                    break;
            }
        }

        return elements;
    }

    /**
     * Returns the cached instance for the pair, or creates, initialises and caches one. The lookup
     * and the creation both run under LOCK, so two threads asking for the same pair get the same
     * instance and init runs once per created instance.
     */
    @NonNull
    public static FeedScrollTracker getInstance(
            @NonNull Context context,
            @NonNull String category,
            @NonNull String subcategory) {
        synchronized (LOCK) {
            // Plain concatenation, e.g. "Parenting" and "Parenting_feed" give
            // "ParentingParenting_feed".
            final String key = category + subcategory;
            FeedScrollTracker tracker = trackersByKey.get(key);
            if (tracker == null) {
                if ("My_pregnancy".equals(category)) {
                    switch (subcategory) {
                        case "My_pregnancy_summary":
                            // The application context is passed so that the delegate, which ends
                            // up in a static map, does not keep the caller's context if that is an
                            // activity.
                            tracker = new FeedScrollTracker(
                                    new ElementFeedTracker(
                                            context.getApplicationContext(),
                                            category,
                                            subcategory,
                                            FeedScrollTracker::getPregnancyModeElements));
                            break;
                        case "Your_body":
                            tracker = new FeedScrollTracker(
                                    new ElementFeedTracker(
                                            context.getApplicationContext(),
                                            category,
                                            subcategory,
                                            FeedScrollTracker::getYourBodyElements));
                            break;
                    }
                } else if ("Parenting".equals(category)) {
                    switch (subcategory) {
                        case "Parenting_feed":
                            tracker = new FeedScrollTracker(
                                    new ElementFeedTracker(
                                            context.getApplicationContext(),
                                            category,
                                            subcategory,
                                            FeedScrollTracker::getChildModeElements));
                            break;
                        case "Baby_guide_detail":
                            tracker = new FeedScrollTracker(
                                    new ElementFeedTracker(
                                            context.getApplicationContext(),
                                            category,
                                            subcategory,
                                            FeedScrollTracker::getGlanceElements));
                            break;
                    }
                } else if ("Community".equals(category) &&
                        "Group_detail".equals(subcategory)) {
                    tracker = new FeedScrollTracker(
                            new ElementFeedTracker(
                                    context.getApplicationContext(),
                                    category,
                                    subcategory,
                                    FeedScrollTracker::getCommunityElements));
                }

                // Unknown pairs, including an unknown subcategory under a known category, fall
                // back to an instance with no delegates; it is still cached, so later calls for
                // that pair skip the switch.
                if (tracker == null) {
                    tracker = new FeedScrollTracker();
                }

                // Delegates are initialised before the instance becomes visible through the map.
                tracker.initTrackers();

                trackersByKey.put(key, tracker);
            }

            return tracker;
        }
    }

    /**
     * Calls init on each delegate; getInstance does this once for each instance it creates.
     */
    public final void initTrackers() {
        for (Tracker tracker : trackers) {
            tracker.init();
        }
    }

    /**
     * Resumes the session helper, then starts a new session only on a fresh create; a non-null
     * saved state means the screen is being restored, and it keeps its current session.
     */
    public void onCreate(@Nullable Bundle savedInstanceState) {
        sessionHelper.onResume();
        if (savedInstanceState == null) {
            onNewSession();
        }
    }

    /**
     * Only the session helper learns about a pause; delegates get no pause call.
     */
    public void onPause() {
        sessionHelper.touch();
    }

    public void onNewSession() {
        for (Tracker tracker : trackers) {
            tracker.onNewSession();
        }
    }

    /**
     * Delegates are started before checkSession, so any new session started by its
     * short-inactivity callback reaches delegates that have already run onStart.
     */
    public void onStart() {
        for (Tracker tracker : trackers) {
            tracker.onStart();
        }
        sessionHelper.checkSession();
    }

    public void onStop() {
        for (Tracker tracker : trackers) {
            tracker.onStop();
        }
    }

    /**
     * This setter and the ones below pass the toggle or the survey id unchanged to every delegate,
     * in array order.
     */
    public void setFeaturedDiscussionsEnabled(boolean enabled) {
        for (Tracker tracker : trackers) {
            tracker.setFeaturedDiscussionsEnabled(enabled);
        }
    }

    public void setDailyReadsEnabled(boolean enabled) {
        for (Tracker tracker : trackers) {
            tracker.setDailyReadsEnabled(enabled);
        }
    }

    public void setDailyTipsEnabled(boolean enabled) {
        for (Tracker tracker : trackers) {
            tracker.setDailyTipsEnabled(enabled);
        }
    }

    public void setBabyFeedingEnabled(boolean enabled) {
        for (Tracker tracker : trackers) {
            tracker.setBabyFeedingEnabled(enabled);
        }
    }

    public void setSurveyId(long surveyId) {
        for (Tracker tracker : trackers) {
            tracker.setSurveyId(surveyId);
        }
    }

    /**
     * Convenience overload that sends no extra data.
     */
    public void trackScrollReach(@NonNull Element element, boolean reached) {
        trackScrollReach(element, reached, null);
    }

    /**
     * reached picks the event for each delegate: true reports the element as reached and false as
     * scrolled out. data goes through unchanged and may be null.
     */
    public void trackScrollReach(@NonNull Element element, boolean reached, @Nullable Object data) {
        for (Tracker tracker : trackers) {
            if (reached) {
                tracker.trackScrollReach(element, data);
            } else {
                tracker.trackScrollOut(element, data);
            }
        }
    }
}
