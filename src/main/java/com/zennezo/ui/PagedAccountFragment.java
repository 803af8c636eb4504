/*
 * Carousel fragment whose pages load through LocationLoader. createLoaderArgs packs the account,
 * the popular flag and a page number into a Bundle, and createLoader reads the same keys back to
 * build the loader. setCarouselLoading shows or collapses the fragment's root view.
 */
package com.zennezo.ui;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.zennezo.ui.fragment.discover.CommunityDiscoverFragment;
import app.consent.util.IntentActions;
import app.helpers.AppHelpers;
import app.loaders.LocationLoader;
import cache.KeyValueStore;

public abstract class PagedAccountFragment extends CarouselFragmentBase {
    /**
     * Both keys are prefixed with this class's name so they do not clash with other entries in the
     * Bundle.
     */
    public static final String POPULAR_EXTRA = PagedAccountFragment.class.getName() + ".IS_POPULAR";
    public static final String PAGE_EXTRA = PagedAccountFragment.class.getName() + ".PAGE";

    public Account account;
    public boolean popular;

    public PagedAccountFragment(CommunityDiscoverFragment host, KeyValueStore carouselHost, int loaderId) {
        super(host, carouselHost, loaderId);
    }

    @Override
    public final LocationLoader createLoader(Context context, Bundle args) {
        // Missing keys give a null account, false, and page 0.
        Account account = AppHelpers.getParcelableCompat(args, IntentActions.ACCOUNT_EXTRA, Account.class);
        boolean popular = args.getBoolean(POPULAR_EXTRA);
        int page = args.getInt(PAGE_EXTRA);

        // Example: createLoaderArgs(3) leads here with page 3 plus the stored account and popular
        // flag. All other arguments are fixed values.
        return new LocationLoader(
                context,
                account,
                popular,
                Double.MIN_VALUE,
                Double.MIN_VALUE,
                false,
                null,
                page,
                10
        );
    }

    @NonNull
    @Override
    public final Bundle createLoaderArgs(int pageNumber) {
        // Sized for the three entries put below.
        Bundle b = new Bundle(3);
        b.putParcelable(IntentActions.ACCOUNT_EXTRA, this.account);
        b.putBoolean(POPULAR_EXTRA, popular);
        b.putInt(PAGE_EXTRA, pageNumber);
        return b;
    }

    @NonNull
    @Override
    public final String getCarouselKey() {
        return "com.zennezo.ui.J";
    }

    @Override
    public final void setCarouselLoading(boolean isLoading) {
        ViewGroup.LayoutParams lp = this.rootView.getLayoutParams();
        // The root view wraps its content while loading and collapses to zero height otherwise.
        lp.height = isLoading ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
        this.rootView.setLayoutParams(lp);
    }
}
