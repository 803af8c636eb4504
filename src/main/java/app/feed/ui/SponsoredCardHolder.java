/*
 * Feed card that differs from FeedCardHolder only in the impression it tracks.
 */
package app.feed.ui;

import android.view.View;

import androidx.annotation.NonNull;

import app.delegate.DelegatingListener;
import app.imageloader.ImageLoader;
import app.tracking4.FeaturedItemScrollReachEvent;
import app.tracking4.ModuleFeature;

public final class SponsoredCardHolder extends FeedCardHolder {
    public SponsoredCardHolder(DelegatingListener callback, View itemView, ImageLoader imageLoader) {
        super(callback, itemView, imageLoader);
    }

    /**
     * A FeaturedItemScrollReachEvent with the constant 1 and the callback's ad slot replaces the
     * default event on every bind.
     */
    @NonNull
    @Override
    public final ModuleFeature createImpression(DelegatingListener callback) {
        return new FeaturedItemScrollReachEvent(1, callback.getAdSlot());
    }
}
