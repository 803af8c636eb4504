/*
 * Receives the card list for the breastfeeding panel, shows or hides the bottom sheet to match,
 * and then starts a video load for the listed entries. Each entry's url and provider are collected
 * in order into two parallel arrays and requested for the current user through the fragment's
 * outputHelper. With no entries or a user id of -1, loader 9 is destroyed instead.
 */
package com.zennezo.ui.feeding;

import android.content.Context;
import android.view.View;

import com.zennezo.ui.NavigationUtils;
import androidx.loader.app.LoaderManager;
import app.loaders.PlaylistShareLoader;
import app.ads2.VideoEntry;
import app.loaders2.AbstractVideoLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public final class FeedingTopicsLoader extends PlaylistShareLoader {

    public final BreastFeedingPanelFragment fragment;

    public FeedingTopicsLoader(BreastFeedingPanelFragment breastFeedingPanelFragment, Context context, LoaderManager loaderManager2) {
        super(context, loaderManager2, 8);
        this.fragment = breastFeedingPanelFragment;
    }

    @Override
    public final void onItemsLoaded(ArrayList arrayList) {
        BreastFeedingPanelFragment breastFeedingPanelFragment = this.fragment;
        // Reference compare: the same list object delivered again does nothing.
        if (breastFeedingPanelFragment.cardList != arrayList) {
            breastFeedingPanelFragment.cardList = arrayList;
            boolean z = true;
            if (arrayList == null || arrayList.isEmpty()) {
                z = false;
            }
            // Example: a null or empty list hides the sheet with GONE; a list of two entries shows
            // it.
            breastFeedingPanelFragment.bottomSheetHelper.itemView.setVisibility(!z ? View.GONE : View.VISIBLE);
            breastFeedingPanelFragment.bottomSheetHelper.setItems(breastFeedingPanelFragment.cardList);
            // A fragment that is being removed still updates its views but starts no follow-up
            // load.
            if (breastFeedingPanelFragment.isRemoving()) {
                return;
            }
            LinkedList linkedList = new LinkedList();
            LinkedList linkedList2 = new LinkedList();
            ArrayList arrayList2 = breastFeedingPanelFragment.cardList;
            if (arrayList2 != null) {
                Iterator it = arrayList2.iterator();
                while (it.hasNext()) {
                    VideoEntry videoEntry = (VideoEntry) it.next();
                    // Both lists grow together, so index n in each array refers to the same entry.
                    linkedList.add(videoEntry.url);
                    linkedList2.add(videoEntry.provider);
                }
            }
            long j = breastFeedingPanelFragment.presenter.getAuthState().userId;
            // A user id of -1 is treated as having no user.
            if (linkedList.isEmpty() || j == -1) {
                NavigationUtils.destroyLoader(LoaderManager.getInstance(breastFeedingPanelFragment), 9);
                return;
            }
            AbstractVideoLoader abstractVideoLoader = breastFeedingPanelFragment.outputHelper;
            if (abstractVideoLoader == null) {
                return;
            }
            abstractVideoLoader.requestLoad(j, (String[]) linkedList2.toArray(new String[linkedList2.size()]), (String[]) linkedList.toArray(new String[linkedList.size()]));
        }
    }
}
