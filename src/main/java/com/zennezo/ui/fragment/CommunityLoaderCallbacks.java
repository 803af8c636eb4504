/*
 * Loads a group's join state for the detail fragment and supplies the tracking strings for its ad.
 * Loader 160 is built from a user id and a Group2 taken from the args. When it finishes, the
 * returned ItemKeySet2 replaces the fragment's join state only if it differs. The join button is
 * refreshed only while the fragment has a host. The tracking name is derived from the fragment's
 * group.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zennezo.ad.Ad;
import com.zennezo.utils.Outcome;

import app.helpers.AppHelpers;
import app.consent.util.IntentActions;
import app.loaders2.GuidItemLoader;
import app.loaders2.ItemKeySet2;
import app.feed.model.Group2;
import app.tracking4.TrackableItem;

import java.util.Objects;

public final class CommunityLoaderCallbacks implements TrackableItem, LoaderManager.LoaderCallbacks {

    public final CommunityGroupDetailFragment fragment;

    public CommunityLoaderCallbacks(CommunityGroupDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Only id 160 is handled and any other id yields null; the args must carry the user id and
        // a parcelled group.
        switch (id) {
            case 160: {
                Context context = fragment.requireContext();
                long accountId = args.getLong(IntentActions.EXTRA_USER_ID);
                Group2 group = AppHelpers.getParcelableCompat(args,
                        CommunityGroupDetailFragment.GROUP_KEY, Group2.class);
                return new GuidItemLoader(context, accountId, group);
            }
            default: return null;
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The loader's data is an Outcome whose value is the join state; a null value is stored on
        // the fragment as ItemKeySet2.EMPTY.
        final Outcome outcome = (Outcome) data;
        final CommunityGroupDetailFragment fragment = this.fragment;
        switch (loader.getId()) {
            case 160: {
                ItemKeySet2 joinState = (ItemKeySet2) outcome.getValue();
                ItemKeySet2 current = fragment.joinState;
                if (!Objects.equals(current, joinState)) {
                    fragment.joinState = joinState != null ? joinState : ItemKeySet2.EMPTY;
                    // getHost is null once the fragment is detached, so the button is only touched
                    // while attached.
                    if (fragment.getHost() != null) {
                        fragment.updateJoinButton(joinState);
                    }
                }
                break;
            }
        }

    }

    @Override
    public void onLoaderReset(Loader loader) {
        // NO OP
    }

    @Override
    public String getSubtitle2() {
        return "Community";
    }

    @Override
    public String getTrackingName() {
        return Ad.createCommunityUnitId(this.fragment.group);
    }

    @Override
    public String getLabel2() {
        return "Group_detail";
    }

    @Override
    public boolean isDisplayable() {
        return true;
    }
}
