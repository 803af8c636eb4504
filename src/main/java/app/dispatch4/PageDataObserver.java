/*
 * Routes every RecyclerView adapter data event to an owner whose class is picked by type. For type
 * 1, every change, insert, move or remove calls syncTabs on the TabRecyclerSync owner, so the tabs
 * are resynced whatever the kind of change. Type 0 sends its range events to onChanged, which has
 * no case for type 0. For every other type, each event ends without action; the payload form goes
 * there through the superclass.
 */
package app.dispatch4;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.ads.view.TabRecyclerSync;

/**
 * type picks the owner's class: 1 = TabRecyclerSync (the only type created; the pager adapter's
 * lifecycle enforcer (0) and the TV pager holder (other types) were the libraries' merged code, created
 * nowhere). An owner of the wrong class fails with ClassCastException on the first event.
 */
public final class PageDataObserver extends RecyclerView.AdapterDataObserver {
    /**
     * Held as Object and cast on each event, so a wrong class shows up only when the first event
     * arrives.
     */
    public final Object owner;
    /**
     * Fixed at construction; each callback switches on it.
     */
    public final int type;

    public PageDataObserver(Object obj, int type) {
        this.type = type;
        this.owner = obj;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.AdapterDataObserver
    public final void onChanged() {
        // Type 0 and every other type fall through to the default and do nothing.
        switch (this.type) {
            case 1:
                ((TabRecyclerSync) this.owner).syncTabs();
                return;
            default:
                return;
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.AdapterDataObserver
    public final void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        switch (this.type) {
            // Type 0 forwards to onChanged, which does nothing for type 0, so type 0 ignores this
            // event.
            case 0:
                onChanged();
                return;
            case 1:
                ((TabRecyclerSync) this.owner).syncTabs();
                return;
            default:
                // The superclass form with a payload calls the two-argument onItemRangeChanged,
                // which returns without action for types other than 0 and 1.
                super.onItemRangeChanged(positionStart, itemCount, payload);
                return;
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.AdapterDataObserver
    public final void onItemRangeChanged(int positionStart, int itemCount) {
        switch (this.type) {
            case 0:
                onChanged();
                return;
            case 1:
                ((TabRecyclerSync) this.owner).syncTabs();
                return;
            default:
                return;
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.AdapterDataObserver
    public final void onItemRangeInserted(int positionStart, int itemCount) {
        switch (this.type) {
            case 0:
                onChanged();
                return;
            case 1:
                ((TabRecyclerSync) this.owner).syncTabs();
                return;
            default:
                return;
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.AdapterDataObserver
    public final void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        switch (this.type) {
            case 0:
                onChanged();
                return;
            case 1:
                ((TabRecyclerSync) this.owner).syncTabs();
                return;
            default:
                return;
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.AdapterDataObserver
    public final void onItemRangeRemoved(int positionStart, int itemCount) {
        switch (this.type) {
            case 0:
                onChanged();
                return;
            case 1:
                ((TabRecyclerSync) this.owner).syncTabs();
                return;
            default:
                return;
        }
    }
}
