/*
 * Callback that receives a PromoTrackerInfo item together with an int state.
 */
package app.feed.ui;

import content.articles.PromoTrackerInfo;

public interface ItemEventListener {
    void onItemEvent(int state, PromoTrackerInfo item);
}
