/*
 * Feed holder for glossary content that sends a tap tracking event when a link is opened. It uses
 * the shared TrackingManager and takes the ad slot from the given listener.
 */
package app.feed.ui;

import android.view.View;

import app.delegate.DelegatingListener;
import app.imageloader.ImageLoader;
import app.tracking4.TrackingHelper;
import app.tracking4.TrackingManager;
import com.zennezo.ui.fragment.ItemCallback;
import content.articles.Article;

import java.util.LinkedHashMap;

public final class GlossaryHolder extends AbstractFeedHolder {

    public GlossaryHolder(
            View itemView,
            ImageLoader adapterListener,
            DelegatingListener delegatingFeedMessage,
            ItemCallback parentDelegatingHolder) {
        super(
                itemView,
                adapterListener,
                delegatingFeedMessage,
                parentDelegatingHolder
        );
    }

    @Override
    public final void openLink(DelegatingListener delegatingFeedMessage, String url) {
        TrackingManager trackingManager = TrackingManager.getInstance(itemView.getContext());
        Article adSlot = delegatingFeedMessage.getAdSlot();
        // Tracking runs only when isMissingOrInactive is true for the ad slot; otherwise the
        // method returns without sending an event.
        if (!TrackingManager.isMissingOrInactive(adSlot)) {
            return;
        }
        String from = "Registry_builder";
        String to = url;
        LinkedHashMap trackingParams = trackingManager.buildScreenParams(from, to);
        // The event name is built from the template and the tapped URL. The screen params pair the
        // fixed source name with the same URL.
        String eventParams = TrackingHelper.formatTemplate("Glossary_^1_tap", to);
        trackingManager.dispatchEvent(null, eventParams, trackingParams);
    }

}
