/*
 * Sorts products and feed entries, with the ordering fixed by mode at construction and the data it
 * consults held in context. Mode 0 puts unconsented products before consented ones. Mode 1 puts
 * entries whose URL is missing from the adapter's sorted tags first, then sorts by ascending
 * priority. Mode 2 lets the filter's answer decide first, then puts videos first, then source type
 * 2, then sorts by priority. Mode 3 orders only pairs of daily reads.
 */
package app.adapter2;

import android.text.TextUtils;

import app.ads2.ContentEntry;
import app.ads2.ContentSource;
import app.ads2.KeywordArray;
import app.ads2.StringPairArray;
import app.ads2.VideoEntry;
import app.consent.util.Logger2;
import app.feed.ui.VideoCarouselHolder;
import app.consent.Product;
import com.zennezo.ui.feeding.DailyReadStatus;
import com.zennezo.ui.feeding.FeedingItem;
import com.zennezo.ui.feeding.RelatedContentItem;

import java.util.Arrays;
import java.util.Comparator;

/**
 * mode chooses both the ordering and what context must be: 0 ConsentListAdapter, 1
 * PregnancyModeAdapter, 2 StringPairArray, 3 DailyReadStatus or null (the related readings of
 * adapters.d_2); any other mode throws. Modes 0 and 1 dereference
 * context, so the mode-only constructor leaves them throwing NullPointerException.
 */
public final class ItemComparator implements Comparator {

    public ItemComparator(int i) {
        this.mode = i;
    }

    /**
     * Fixed at construction, so one instance always sorts the same way.
     */
    public final int mode;

    public ItemComparator(Object dailyReadStatus, int i) {
        this.mode = i;
        this.context = dailyReadStatus;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        switch (mode) {
            case 0: {
                Product p1 = (Product) o1;
                Product p2 = (Product) o2;
                final ConsentListAdapter adapter = (ConsentListAdapter) context;
                boolean f1 = adapter.preferenceStore.isConsented(p1);
                boolean f2 = adapter.preferenceStore.isConsented(p2);
                // Ties return 0, leaving equal products in whatever order the sort keeps.
                if (f1 == f2) {
                    return 0;
                }
                return f1 ? 1 : -1;
            }
            case 1: {
                ContentEntry f1 = (ContentEntry) o1;
                ContentEntry f2 = (ContentEntry) o2;

                PregnancyModeAdapter mode = (PregnancyModeAdapter) this.context;
                // Without adsConfig only priority decides.
                if (mode.adsConfig != null) {
                    String url1 = f1.getUrl();
                    String url2 = f2.getUrl();
                    KeywordArray a1 = mode.adsConfig;
                    boolean excluded1 = false;
                    // An empty or null URL never counts as excluded.
                    if (!TextUtils.isEmpty(url1)) {
                        // Check it through the normal way
                        a1.probe.name = url1;
                        // The shared probe is overwritten on every call, and binarySearch needs
                        // tags sorted in the order the probe compares by; a negative result means
                        // the URL was not found.
                        excluded1 = Arrays.binarySearch(a1.tags, a1.probe) < 0;
                    }
                    KeywordArray a2 = mode.adsConfig;
                    boolean excluded2 = false;
                    if (!TextUtils.isEmpty(url2)) {
                        // Check it through the normal way
                        a2.probe.name = url2;
                        excluded2 = Arrays.binarySearch(a2.tags, a2.probe) < 0;
                    }
                    if (excluded1 != excluded2) {
                        // Excluded entries sort before included ones.
                        return excluded1 ? -1 : 1;
                    }
                }
                // Ascending priority, e.g. 2 before 5.
                return Integer.compare(f1.priority, f2.priority);
            }
            case 2: {
                final StringPairArray videoFilter = (StringPairArray) this.context;
                ContentEntry f1 = (ContentEntry) o1, f2 = (ContentEntry) o2;
                if (videoFilter != null) {
                    String key1 = VideoCarouselHolder.itemKey(f1);
                    String key2 = VideoCarouselHolder.itemKey(f2);
                    // Both content types are logged on every comparison.
                    Logger2.log(f1.contentType);
                    Logger2.log(f2.contentType);
                    // Each comparison calls addIfUnique for both keys with the same second value,
                    // so sorting changes the filter; an entry whose call returns true sorts first.
                    boolean flag1 = ((StringPairArray) this.context).addIfUnique(key1, "jwplayer");
                    boolean flag2 = ((StringPairArray) this.context).addIfUnique(key2, "jwplayer");
                    if (flag1 != flag2) {
                        return flag1 ? -1 : 1;
                    }
                }
                // Videos always come first
                int t1 = f1 instanceof VideoEntry ? 1 : 0;
                int t2 = f2 instanceof VideoEntry ? 1 : 0;
                if (t1 > t2) {
                    return -1;
                } else if (t1 < t2) {
                    return 1;
                }
                // Adjust the rank
                if (t1 == 0) {
                    // Non-video entries are cast to ContentSource, so anything else here throws
                    // ClassCastException.
                    int v1 = ((ContentSource) f1).sourceType == 2 ? 1 : 0;
                    int v2 = ((ContentSource) f2).sourceType == 2 ? 1 : 0;
                    if (v1 > v2) {
                        return -1;
                    } else if (v1 < v2) {
                        return 1;
                    }
                }
                return Integer.compare(f1.priority, f2.priority);
            }

            case 3: {
                // Daily reads (type 0) are ordered when a read status is known: unread ones first,
                // then by priority; other pairs keep their order.
                FeedingItem f1 = (FeedingItem) o1;
                FeedingItem f2 = (FeedingItem) o2;
                DailyReadStatus status = (DailyReadStatus) this.context;
                if (status == null || f1.getType() != 0 || f2.getType() != 0) {
                    return 0;
                }
                // Two type 0 items are cast to RelatedContentItem, so any other class throws.
                RelatedContentItem r1 = (RelatedContentItem) f1;
                RelatedContentItem r2 = (RelatedContentItem) f2;
                boolean new1 = status.isNew(r1.getLink());
                if (new1 != status.isNew(r2.getLink())) {
                    return new1 ? -1 : 1;
                }
                // Equal read status falls back to ascending content priority.
                return Integer.compare(r1.content.priority, r2.content.priority);
            }

            default:
                // Kinds 0-3 are the ones project files create (ConsentListAdapter,
                // PregnancyModeAdapter, VideoCarouselHolder, adapters.d_2).
                throw new IllegalArgumentException("Unsupported comparator mode: " + mode);

        }
    }

    /**
     * Mutable and set only by the two-argument constructor; it stays null with the mode-only one.
     */
    public Object context;
}
