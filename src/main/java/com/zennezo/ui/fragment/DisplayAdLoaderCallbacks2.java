/*
 * Loader callbacks that build and apply display-ad requests for a NativeArticleFragment2, and they
 * act only on loader id 4. onCreateLoader turns the fragment's article ad options into a
 * DisplayAdRequestsLoader with one set of slot parameters per ad position. onLoadFinished passes
 * the resulting list to the fragment's ad strategy, and onLoaderReset clears it with null.
 */
package com.zennezo.ui.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zennezo.ad.AdManager;
import com.zennezo.ad.AdOptions;
import com.zennezo.ad.DisplayAdRequestsLoader;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.utils.Outcome;

import java.util.List;

public final class DisplayAdLoaderCallbacks2 implements LoaderManager.LoaderCallbacks {

    public final NativeArticleFragment2 fragment;

    public DisplayAdLoaderCallbacks2(@NonNull NativeArticleFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public Loader onCreateLoader(int id, @Nullable Bundle args) {
        Loader loader = null;
        if (id == 4) {
            NativeArticleFragment2 f = this.fragment;
            AdOptions.Builder builder = NativeArticleFragment2.buildArticleAdOptions(f, args);
            int[] positions = f.adPositions;
            builder.setBannerNativeDesignExpectedPositions(positions);
            // Extra params index i pairs with positions[i], so the slot parameters follow the
            // order of adPositions.
            for (int i = 0; i < positions.length; ++i) {
                builder.setExtraParams(i, AdManager.buildYourBabyNativeAdPositionSlotParameters(positions[i]));
            }
            loader = new DisplayAdRequestsLoader(f.requireContext(), builder.build());
        }
        return loader;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        Outcome outcome = (Outcome) data;
        int id = loader.getId();
        if (id == 4) {
            NativeArticleFragment2 f = this.fragment;
            NativeArticleFragment2.applyBannerRequests(f.adStrategy, (List) outcome.getValue());
            // The value is applied before the error check, so a failed outcome still passes its
            // list on. On error the loader is destroyed so it does not stay registered with the
            // fragment's LoaderManager.
            if (outcome.getException() != null) {
                NavigationUtils.destroyLoader(LoaderManager.getInstance(f), id);
            }
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {
        if (loader.getId() == 4) {
            NativeArticleFragment2.applyBannerRequests(fragment.adStrategy, null);
        }
    }

}
