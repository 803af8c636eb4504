/*
 * Caps the lifecycle of the fragments a pager adapter keeps, so that only the page the ViewPager2
 * shows is RESUMED and every other added fragment is held at STARTED. updateFragmentMaxLifecycle
 * reads the adapter's fragment map and fragment manager and builds a single transaction of limits.
 * It commits that transaction synchronously, then dispatches the collected callback lists.
 * currentItemId remembers the last page applied, so repeated calls do nothing unless the page
 * changes or dataSetChanged is true. viewPager must be set before any update; getViewPager
 * resolves it from a RecyclerView's parent.
 */
package app.dispatch4;

import android.view.ViewParent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle.State;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.collections.AccountUtils;
import app.delegate2.ViewCallbacks;
import paging.PageCallback;

public final class FragmentMaxLifecycleEnforcer {
    public final FeedingItemBase adapter;
    public PageCallback pageChangeCallback;
    public PageChangeDispatcher fragmentTracker;
    public PageDataObserver dataObserver;
    /**
     * Starts at -1, which matches no page position, so the first settled call with an added
     * fragment always applies limits.
     */
    public long currentItemId = -1;
    public ViewPager2 viewPager;

    public FragmentMaxLifecycleEnforcer(FeedingItemBase feedingItemBase) {
        this.adapter = feedingItemBase;
    }

    /**
     * Only a direct ViewPager2 parent is accepted; any other parent, including none, throws
     * IllegalStateException.
     */
    public static ViewPager2 getViewPager(RecyclerView recyclerView) {
        ViewParent parent = recyclerView.getParent();
        if (parent instanceof ViewPager2) {
            return (ViewPager2) parent;
        } else {
            throw new IllegalStateException("Expected ViewPager2 instance. Got: " + parent);
        }
    }

    public final void updateFragmentMaxLifecycle(boolean dataSetChanged) {
        // Nothing runs while fragmentManager.Q() returns true or the pager is not idle (scroll
        // state 0), so limits are applied only once a scroll has settled.
        if (this.adapter.fragmentManager.Q() || this.viewPager.getScrollState() != 0) {
            return;
        }
        AccountUtils accountUtils2 = this.adapter.fragments;
        if (accountUtils2.size() == 0 || this.adapter.getItemCount() == 0) {
            return;
        }
        int currentItem = this.viewPager.getCurrentItem();
        // Guards against a current position left past the end after the item count shrinks.
        if (currentItem >= this.adapter.getItemCount()) {
            return;
        }
        // The page position is used directly as the map key, so page 3 looks up the fragment
        // stored under key 3.
        long itemId = currentItem;
        if (itemId != this.currentItemId || dataSetChanged) {
            Fragment fragment = (Fragment) accountUtils2.get(itemId);
            // currentItemId is left unchanged here, so a later call retries once the fragment is
            // added.
            if (fragment == null || !fragment.isAdded()) {
                return;
            }
            this.currentItemId = itemId;
            FragmentManager fragmentManager = this.adapter.fragmentManager;
            fragmentManager.getClass();
            FragmentTransaction fragmentTransactionImpl = fragmentManager.beginTransaction();
            Fragment fragment2 = null;
            ArrayList arrayList = new ArrayList();
            for (int i = 0; i < accountUtils2.size(); i++) {
                long d = accountUtils2.keyAt(i);
                Fragment fragment3 = (Fragment) accountUtils2.valueAt(i);
                if (fragment3.isAdded()) {
                    if (d != this.currentItemId) {
                        // Every added fragment other than the current one is capped at STARTED.
                        fragmentTransactionImpl.setMaxLifecycle(fragment3, State.STARTED);
                        ViewCallbacks viewCallbacks = this.adapter.viewCallbacks;
                        viewCallbacks.getClass();
                        ArrayList arrayList2 = new ArrayList();
                        Iterator it = ((CopyOnWriteArrayList) viewCallbacks.callbacks).iterator();
                        if (it.hasNext()) {
                            throw android.support.v4.media.c_2.d(it);
                        }
                        arrayList.add(arrayList2);
                    } else {
                        fragment2 = fragment3;
                    }
                    // Only the current page's fragment shows its menu; all others are hidden,
                    // including ones already capped.
                    fragment3.setMenuVisibility(d == this.currentItemId);
                }
            }
            if (fragment2 != null) {
                // The current fragment is raised to RESUMED after the loop, in the same
                // transaction as the other caps.
                fragmentTransactionImpl.setMaxLifecycle(fragment2, State.RESUMED);
                ViewCallbacks viewCallbacks2 = this.adapter.viewCallbacks;
                viewCallbacks2.getClass();
                ArrayList arrayList3 = new ArrayList();
                Iterator it2 = ((CopyOnWriteArrayList) viewCallbacks2.callbacks).iterator();
                if (it2.hasNext()) {
                    throw android.support.v4.media.c_2.d(it2);
                }
                arrayList.add(arrayList3);
            }
            // An empty transaction means no added fragment was found, so no commit happens and the
            // collected lists are not dispatched.
            if (fragmentTransactionImpl.isEmpty()) {
                return;
            }
            // commitNow applies the limits before returning, so the callback lists below run after
            // the states have changed.
            fragmentTransactionImpl.commitNow();
            // Lists are dispatched in the reverse of the order they were collected, so the current
            // fragment's list goes first.
            Collections.reverse(arrayList);
            Iterator it3 = arrayList.iterator();
            while (it3.hasNext()) {
                List list = (List) it3.next();
                this.adapter.viewCallbacks.getClass();
                ViewCallbacks.dispatchPending(list);
            }
        }
    }
}
