/*
 * Routes feed UI events to the adapter or view holder held in target, chosen by kind3, and then
 * passes them on to DelegatingListener. Kind 0 targets app.adapter2.FeedAdapter, 1
 * PregnancyModeAdapter, 2 ModuleAdapter, 3 FeedAdapter4, 4 ExpandableHolder, and any other value
 * app.registry.FeedAdapter. Closing an ad swaps its slot for the target's marker and rebuilds that
 * adapter's rows. Expand and collapse events store a per-position flag and trigger a partial
 * rebind. The loader and image callbacks do nothing.
 */
package app.adapter2;

import android.accounts.Account;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry;
import app.article.adapter.FeedActionListener;
import app.collections.ActivityPayloadRegistry;
import app.collections.ActivityRegistry;
import app.delegate.DelegatingListener;
import app.feed.ui.Expandable;
import app.feed.ui.ExpandableHolder;
import app.taskloader.Loader;
import com.zennezo.utils.Outcome;
import com.zennezo.ad.viewholders.OnNativeAdCloseListener;

public final class ClickListener extends DelegatingListener implements OnNativeAdCloseListener {

    /**
     * Selects both the class that target is cast to and the branch taken in each switch below, so
     * it must match the object passed as target.
     */
    public final int kind3;
    /**
     * Cast without a check in every branch, so a kind/target mismatch throws ClassCastException at
     * the first routed event rather than at construction.
     */
    public final Object target;

    public ClickListener(Object target, FeedActionListener listener, int kind) {
        super(listener, 2);
        this.kind3 = kind; this.target = target;
    }

    // The loader callbacks of DelegatingListener's loader role; a click router starts no loader.
    @Override
    public Loader<?> createLoader(int id, Bundle args) {
        // Returning null means no loader is created for any id.
        return null;
    }

    @Override
    public void loadDefault(Loader<?> loader, Outcome<?> res) {
    }

    @Override
    public void loadForAccount(Account account, Loader<?> loader, Outcome<?> res) {
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
    }

    // The image callbacks of DelegatingListener's image-target role; a click router loads no image.
    @Override
    public void onLoadingDrawable(Drawable placeholder) {
    }

    @Override
    public void onImageLoaded(Bitmap bitmap) {
    }

    @Override
    public void onPlaceholder(Drawable placeholder) {
    }

    @Override
    public void onError(Exception t, Drawable placeholder) {
    }

    @Override
    public void onNameTap(View v, String name) {
        // Only kind 4 adds work here: the tap goes to the delegate first, then to the holder's
        // onItemAction with the same view and name.
        switch (kind3) {
            case 4:
                super.onNameTap(v, name);
                ((ExpandableHolder) target).onItemAction(v, name);
                break;
            default:
                super.onNameTap(v, name);
        }
    }

    @Override
    public void onCloseAd(AbstractAdEntry<?> arg) {
        // Each adapter kind has its own slot collection and marker object; replaceSlot reports
        // whether the closed ad was found and swapped for the marker, and only then are the rows
        // rebuilt. The delegate is notified in every case.
        switch (kind3) {
            case 1:
                Object marker = PregnancyModeAdapter.LOCK;
                PregnancyModeAdapter adapter = (PregnancyModeAdapter) target;
                if (PregnancyModeAdapter.replaceSlot(adapter.adSlotsHolder, arg, marker)) {
                    adapter.rebuildItems();
                }
                // Runs whether or not a slot was replaced, so the delegate hears of every close,
                // including ones for ads this adapter does not hold.
                super.onCloseAd(arg);
                break;
            case 2:
                Object marker2 = ModuleAdapter.NO_AD_MARKER;
                ModuleAdapter adapter2 = (ModuleAdapter) target;
                if (PregnancyModeAdapter.replaceSlot(adapter2.adSlots, arg, marker2)) {
                    adapter2.rebuildItems();
                }
                super.onCloseAd(arg);
                break;
            case 3:
                Object marker3 = FeedAdapter4.sentinel;
                FeedAdapter4 adapter3 = (FeedAdapter4) target;
                if (PregnancyModeAdapter.replaceSlot(adapter3.adSlots, arg, marker3)) {
                    adapter3.rebuildItems();
                }
                super.onCloseAd(arg);
                break;
            case 5:
                Object marker4 = app.registry.FeedAdapter.PLACEHOLDER;
                app.registry.FeedAdapter adapter4 = (app.registry.FeedAdapter) target;
                if (PregnancyModeAdapter.replaceSlot(adapter4.getSlots(), arg, marker4)) {
                    adapter4.rebuildItems();
                }
                super.onCloseAd(arg);
                break;
            // Kinds 0 and 4, and any other unlisted value, only forward the close.
            default:
                super.onCloseAd(arg);
        }
    }

    @Override
    public final void onScroll(View v, int offset, int pos, boolean flag) {
        // The offset argument is used as a key into the target's flag state; in kind 4 the holder
        // passes its own view type in that slot. Each branch stores the flag and calls
        // notifyItemChanged with a Boolean payload, so only that row is rebound.
        switch (this.kind3) {
            case 0:
                // getItemState throws for position -1, so a position-less event skips the state
                // update but still reaches the delegate.
                if (pos != -1) {
                    FeedAdapter adapter = (FeedAdapter) target;
                    adapter.getItemState(pos).setFlag(offset, flag);
                    adapter.notifyItemChanged(pos, Boolean.valueOf(flag));
                }
                super.onScroll(v, offset, pos, flag);
                break;
            case 1:
                PregnancyModeAdapter adapter2 = (PregnancyModeAdapter) target;
                // This adapter keeps one flag object for all rows, so the position is used only
                // for the change notification.
                adapter2.selectionState.setFlag(offset, flag);
                adapter2.notifyItemChanged(pos, Boolean.valueOf(flag));
                super.onScroll(v, offset, pos, flag);
                break;
            case 2:
                ModuleAdapter adapter3 = (ModuleAdapter) target;
                adapter3.flags.setFlag(offset, flag);
                adapter3.notifyItemChanged(pos, Boolean.valueOf(flag));
                super.onScroll(v, offset, pos, flag);
                break;
            case 3:
                if (pos != -1) {
                    FeedAdapter4 adapter4 = (FeedAdapter4) target;
                    adapter4.getHolderState(pos).setFlag(offset, flag);
                    adapter4.notifyItemChanged(pos, Boolean.valueOf(flag));
                }
                super.onScroll(v, offset, pos, flag);
                break;
            case 4:
                ExpandableHolder expandableHolder = (ExpandableHolder) target;
                // z becomes true when at least one child of the holder is expanded; the holder
                // reports only this aggregate upward.
                boolean z = false;
                ActivityRegistry subRegistry = expandableHolder.expandedStates;
                // With no expandedStates registry, z stays false, so the holder counts as
                // collapsed whatever the child's flag.
                if (subRegistry != null) {
                    subRegistry.insert(pos, flag);
                    ActivityRegistry registry = expandableHolder.expandedStates;
                    int size = registry.size();
                    int expandedCount = 0;
                    for (int i = 0; i < size; i++) {
                        if ((Boolean) registry.valueAt(i)) {
                            expandedCount++;
                        }
                    }
                    // Example: two children, the first set true and the second false, give
                    // expandedCount 1 and z true; collapsing the first then gives 0 and z false.
                    if (expandedCount > 0) {
                        z = true;
                    }
                }
                ActivityRegistry registry2 = expandableHolder.children;
                ((Expandable) ActivityPayloadRegistry.lookup(registry2, pos)).setExpanded(flag);
                // The parent is told only when the aggregate changes, using the holder's view,
                // view type and binding position, so toggling a second child while one is already
                // open sends nothing upward.
                if (expandableHolder.expanded != z) {
                    expandableHolder.expanded = z;
                    super.onScroll(expandableHolder.itemView, expandableHolder.getItemViewType(), expandableHolder.getBindingAdapterPosition(), z);
                }
                // Newly expanded children are bound only when the holder's click handler reports
                // it can display them; collapsing never triggers this.
                if (flag && expandableHolder.clickHandler.isDisplayable()) {
                    expandableHolder.onItemBound(this, pos);
                }
                break;
            // Covers kind 5 and any unlisted kind, and guards position -1 for the same reason as
            // kind 0.
            default:
                if (pos != -1) {
                    app.registry.FeedAdapter adapter5 = (app.registry.FeedAdapter) target;
                    adapter5.getSelectionState(pos).setFlag(offset, flag);
                    adapter5.notifyItemChanged(pos, Boolean.valueOf(flag));
                }
                super.onScroll(v, offset, pos, flag);
        }
    }
}
