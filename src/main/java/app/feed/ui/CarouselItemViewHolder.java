/*
 * Community module holder for carousel items that differs from its base only in the tracker it
 * creates.
 */
package app.feed.ui;

import android.view.View;

import app.adapter2.ObjectClickListener;
import app.delegate.DelegatingListener;
import app.imageloader.ImageLoader;
import app.tracking4.ModuleFeature;
import app.tracking4.ScrollReachFeaturedEvent;

import com.zennezo.ui.fragment.BaseCallbackFragment;

public final class CarouselItemViewHolder extends CommunityModuleViewHolder {

    public CarouselItemViewHolder(View itemView, ImageLoader loader, DelegatingListener adapter, ObjectClickListener onClickListener, BaseCallbackFragment callbacks) {
        super(itemView, loader, adapter, onClickListener, callbacks);
    }

    @Override
    public ModuleFeature createTracker(DelegatingListener adapter) {
        // The ad slot and span count are read from the adapter once, when the tracker is created.
        return new ScrollReachFeaturedEvent(adapter.getAdSlot(), adapter.getSpanCount(), 0);
    }

}
