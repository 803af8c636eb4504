/*
 * Pushes state from a ParentingFeedFragment into its ModuleAdapter, and kind chooses what is
 * pushed. Kind 0 copies the fragment's current article into the adapter's baby-guide fields. Any
 * other kind works only when an account is present: it compares the fragment's date and age values
 * with the adapter's and, if any differ, copies them over, clears the adapter's cached content and
 * sets showFlag. Both paths track whether anything changed and call rebuildItems only then, so
 * repeating a call with unchanged state rebuilds nothing. A later kind-0 call clears the showFlag
 * that the other path set.
 */
package com.zennezo.ui.fragment;

import com.zennezo.ui.feeding.TrackerIntentBuilder;
import com.zennezo.utils.CalendarUtils;
import com.zennezo.utils.CommonUtils;

import java.util.Calendar;

import app.account.AccountProfile;
import app.adapter2.ModuleAdapter;
import content.articles.PromoTrackerInfo;
import app.feed.ui.ItemEventListener;
import app.article.ArticleItem;
import app.tracking4.TrackingManager;

public final class FeedingUpdateCallback implements Applier, ItemEventListener {

    /**
     * Fragment whose fields are read and whose adapter is written on every call.
     */
    public final ParentingFeedFragment owner;
    /**
     * 0 selects the baby-guide sync; every other value selects the range sync.
     */
    public final int kind;

    public FeedingUpdateCallback(ParentingFeedFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void apply() {
        switch (this.kind) {
            case 0: {
                final ParentingFeedFragment owner = this.owner;

                ModuleAdapter adapter = owner.feedAdapter;
                ArticleItem babyGuide = owner.currentArticle;

                // The enabled flag follows whether an article exists, so a null article both
                // disables the guide and clears its derived fields below.
                boolean show = babyGuide != null;

                boolean changed = false;

                if (adapter.babyGuideEnabled != show) {
                    adapter.babyGuideEnabled = show;
                    changed = true;
                }

                // This compares references, so the derived fields and timestamp are recomputed
                // only when a different article object arrives, not when the same one is applied
                // again.
                if (adapter.babyGuide != babyGuide) {
                    adapter.babyGuide = babyGuide;

                    if (babyGuide != null) {
                        adapter.babyHealth = babyGuide.getThumbnail();
                        adapter.dailyTips = babyGuide.getSections();
                        adapter.milestones = babyGuide.getPrimaryImage();

                        // The stored timestamp is the current time passed through
                        // CommonUtils.setToStartOfDay, taken at the moment the article changed.
                        Calendar c = Calendar.getInstance();
                        c.setTimeInMillis(System.currentTimeMillis());
                        CommonUtils.setToStartOfDay(c);

                        adapter.babyTimestamp = c.getTimeInMillis();
                    } else {
                        adapter.babyHealth = null;
                        adapter.milestones = null;
                        adapter.dailyTips = null;
                    }
                    changed = true;
                }

                // The flag is cleared whenever this path runs, so a showFlag left by the range
                // sync always forces one rebuild here.
                if (adapter.showFlag) {
                    adapter.showFlag = false;
                    changed = true;
                }

                if (changed) {
                    adapter.rebuildItems();
                }

                return;
            }
            default: {
                final ParentingFeedFragment owner = this.owner;

                AccountProfile accountProfile = owner.getCurrentRequest();
                // Without an account nothing is compared or rebuilt.
                if (accountProfile.hasAccount()) {
                    AccountProfile request = owner.getCurrentRequest();
                    // Read with 0 as the default, then stored as adapter.stage and passed to
                    // updateChildModeInfo.
                    int birthExpiry = request.getInt(0, request.account, "ach_brthexp");

                    ModuleAdapter adapter = owner.feedAdapter;

                    boolean isCurrentWeek = owner.isDefaultRange();

                    boolean changed = false;
                    // Any single mismatch among these six values triggers the full reset below.
                    if (adapter.startTime != owner.weekDate ||
                            adapter.endTime != owner.monthIndex ||
                            adapter.pregnancyDays != owner.ageWeeks ||
                            adapter.monthAge != owner.ageMonths ||
                            adapter.pregnancyWeek != owner.screenId ||
                            adapter.adsEnabled != isCurrentWeek) {
                        changed = true;

                        // Invalidate items
                        adapter.startTime = owner.weekDate;
                        adapter.endTime = owner.monthIndex;

                        adapter.pregnancyDays = owner.ageWeeks;
                        adapter.monthAge = owner.ageMonths;
                        adapter.pregnancyWeek = owner.screenId;

                        adapter.adsEnabled = isCurrentWeek;

                        adapter.videos = null;

                        // This is taken before babyGuide is nulled, so the enabled flag records
                        // whether a guide was present before the reset. A following kind-0 call
                        // then compares the current article against null and loads it again.
                        adapter.babyGuideEnabled = adapter.babyGuide != null;
                        adapter.babyGuide = null;

                        adapter.ads.clear();

                        adapter.dailyTips = null;

                        adapter.promoRecord = null;
                        adapter.promoAds = null;
                        adapter.showFlag = true;

                        adapter.videoCarousel = null;
                        adapter.stage = birthExpiry;
                        adapter.feedingLogs = null;

                        adapter.recommendedAds = null;
                        // -1 leaves the timestamp unset until a kind-0 call assigns one.
                        adapter.timestamp = -1L;

                        // Upper 16 bits of the week value up to 12
                        final boolean isEarlyStage = !(adapter.pregnancyWeek >> 16 > 12);
                        // Child-mode info is refreshed only when it was never loaded or when the
                        // stage flag flips, not on every range change.
                        if (adapter.resourceInfo == null || isEarlyStage != adapter.isChildMode) {
                            adapter.updateChildModeInfo(birthExpiry, isEarlyStage);
                        }
                    }

                    if (changed) {
                        adapter.rebuildItems();
                    }
                }

                return;
            }
        }
    }

    /**
     * Starts the tracker activity for itemType every time, then records a promo tap only when
     * TrackingManager.isMissingOrInactive accepts the fragment's current article.
     */
    @Override
    public void onItemEvent(int itemType, PromoTrackerInfo info) {
        final ParentingFeedFragment owner = this.owner;
        TrackerIntentBuilder builder = new TrackerIntentBuilder();
        builder.setActivityType(itemType);
        owner.startActivity(builder.buildIntent(owner.requireContext()));

        if (TrackingManager.isMissingOrInactive(owner.currentArticle)) {
            owner.getTracker().trackPromoTap(owner, itemType);
        }
    }

}
