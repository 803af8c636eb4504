/*
 * Handles the same carousel events as AccountLoaderCallbacks, but against the fragment's
 * sessionStore instead of accountSessionStore. It also forwards ItemCallback selection and update
 * events to the fragment's scrollHelper. onItemClick stores the list's layout state and clears the
 * adapter selection. onItemChildClick first dismisses and unregisters, when online, a pending
 * dialog keyed by the store's loaderId, then always lets the store bind the carousel.
 */
package app.community2;

import com.zennezo.ui.fragment.discover.CommunityDiscoverFragment;
import app.adapter2.SectionedAdapter;
import app.collections.ActivityPayloadRegistry;
import app.collections.ActivityRegistry;
import app.consent2.CommonUtils;

import android.os.Parcelable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ui.CarouselFragmentBase;
import com.zennezo.ui.ItemEventListener;
import com.zennezo.ui.fragment.FragmentLifecycleListener;
import com.zennezo.ui.fragment.ItemCallback;
import com.zennezo.utils.network.NetworkUtils;

public final class ListChangeHandler implements ItemCallback, ItemEventListener {
    
    public final CommunityDiscoverFragment fragment;

    public ListChangeHandler(CommunityDiscoverFragment host) {
        this.fragment = host;
    }

    @Override
    public void onItemSelected(FragmentLifecycleListener childFragmentManager) {
        // Forwarded unchanged, so the scrollHelper decides what a selection means.
        this.fragment.scrollHelper.onItemSelected(childFragmentManager);
    }

    @Override
    public void onItemClick(View view, RecyclerView recyclerView, SectionedAdapter adapter) {
        CarouselFragmentBase sessionStore = this.fragment.sessionStore;
        // Saved into sessionStore.savedState under KEY_LAYOUT_STATE, replacing any state saved
        // there before.
        Parcelable layoutState = recyclerView.getLayoutManager().onSaveInstanceState();
        sessionStore.savedState.putParcelable(CarouselFragmentBase.KEY_LAYOUT_STATE, layoutState);
        if (sessionStore.listener != null) {
            CommonUtils.cancelScroll(recyclerView);
        }
        adapter.setSelected(null);
    }

    @Override
    public void onItemChildClick(View view, RecyclerView recyclerView, View v, SectionedAdapter adapter) {
        CommunityDiscoverFragment host = this.fragment;
        // network connected.
        if (NetworkUtils.hasInternetCapability(host.requireContext())) {
            // have pending dialogs.
            int accountCommunityLoaderId = host.sessionStore.loaderId;
            ActivityRegistry pendingDialogs = host.pendingDialogs;
            PendingDialog popup = (PendingDialog) ActivityPayloadRegistry.find(pendingDialogs, accountCommunityLoaderId);
            // have popup.
            if (popup != null) {
                // dismiss.
                popup.dialog.dismiss();
                // clean stack.
                pendingDialogs.remove(accountCommunityLoaderId);
            }
        }
        host.sessionStore.bindCarousel(view, recyclerView, v, adapter);
    }

    @Override
    public void onItemUpdated(FragmentLifecycleListener childFragmentManager) {
        // Forwarded unchanged to the scrollHelper.
        this.fragment.scrollHelper.onItemUpdated(childFragmentManager);
    }
}
