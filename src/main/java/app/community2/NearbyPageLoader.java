/*
 * Builds the loader arguments for each page and unpacks them again in createLoader into a
 * LocationLoader. The arguments carry the account, two coordinates and the page number under the
 * class-scoped keys below. Loaded pages go to CommunityDiscoverFragment.showAdDialog with the
 * accountSessionStore column. After a scroll restore, topAdsLoaded is set from the adapter's item
 * count. The carousel root view is collapsed to zero height whenever it is not loading.
 */
package app.community2;

import com.zennezo.ui.fragment.discover.CommunityDiscoverFragment;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.adapter2.SectionedAdapter;

import app.loaders.LocationLoader;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.zennezo.ui.CarouselFragmentBase;
import com.zennezo.utils.Outcome;

import app.taskloader.Loader;
import app.feed.model.FeedPage;
import app.consent.util.IntentActions;
import app.helpers.AppHelpers;
import cache.KeyValueStore;

public final class NearbyPageLoader extends CarouselFragmentBase<Loader<Outcome<FeedPage>>> {
    /**
     * The keys are prefixed with the class name so they cannot collide with other extras in the
     * same Bundle.
     */
    public static final String LATITUDE_KEY = NearbyPageLoader.class.getName() + ".LOC_LAT";
    public static final String LONGITUDE_KEY = NearbyPageLoader.class.getName() + ".LOC_LONG";
    public static final String PAGE_KEY = NearbyPageLoader.class.getName() + ".PAGE";

    public final CommunityDiscoverFragment fragment;
    /**
     * This field is read when createLoaderArgs runs, so the loader gets whatever account is
     * assigned at that moment, including null.
     */
    public Account account;

    public NearbyPageLoader(CommunityDiscoverFragment fragment, @NonNull CommunityDiscoverFragment delegate, @Nullable KeyValueStore store) {
        super(delegate, store, 6);
        this.fragment = fragment;
    }

    @Nullable
    @Override
    public final String getCarouselKey() {
        return "W7.k";
    }

    @NonNull
    @Override
    public final LocationLoader createLoader(@NonNull Context context, @NonNull Bundle args) {
        final Account account = AppHelpers.getParcelableCompat(args, IntentActions.EXTRA_ACCOUNT, Account.class);
        final double lat = args.getDouble(LATITUDE_KEY);
        final double lng = args.getDouble(LONGITUDE_KEY);
        // Bundle getters return 0 or 0.0 for absent keys, so a bundle built elsewhere without
        // these keys still yields a loader for page 0.
        final int page = args.getInt(PAGE_KEY);
        return new LocationLoader(context, account, null, lat, lng, true, null, page, 10);
    }

    @NonNull
    @Override
    public final Bundle createLoaderArgs(int page) {
        // The capacity of four matches the four entries put below.
        Bundle args = new Bundle(4);
        args.putParcelable(IntentActions.EXTRA_ACCOUNT, account);
        // Both coordinates are always Double.MIN_VALUE, the smallest positive double rather than
        // zero, so this class never passes a real coordinate to createLoader.
        args.putDouble(LATITUDE_KEY, Double.MIN_VALUE);
        args.putDouble(LONGITUDE_KEY, Double.MIN_VALUE);
        args.putInt(PAGE_KEY, page);
        return args;
    }

    @Override
    public final void bindLoadedData(@NonNull SectionedAdapter adapter,
                        @NonNull Loader<Outcome<FeedPage>> loader,
                        @NonNull Outcome<FeedPage> data) {
        CommunityDiscoverFragment.showAdDialog(fragment, loader, data, fragment.accountSessionStore.column);
    }

    @Override
    public final void restoreScrollPosition(@NonNull SectionedAdapter adapter,
                               @NonNull Loader<Outcome<FeedPage>> loader,
                               @NonNull Outcome<FeedPage> data,
                               @NonNull FeedPage page) {
        super.restoreScrollPosition(adapter, loader, data, page);
        final CommunityDiscoverFragment f = fragment;
        // This mirrors NearbyPageHandler but sets the top flag, so each class owns one of the two
        // ad flags that updateAdsVisibility reads.
        f.topAdsLoaded = adapter.items.size() > 0;
        f.updateAdsVisibility();
    }

    @Override
    public final void setCarouselLoading(boolean isLoading) {
        ViewGroup.LayoutParams lp = rootView.getLayoutParams();
        // While loading, the view wraps its content; at any other time, including after a finished
        // load, its height is 0 and it takes no space.
        lp.height = isLoading ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
        rootView.setLayoutParams(lp);
    }
}
