/*
 * A carousel controller that loads recommended groups page by page. getLoaderArgs packs the
 * current account, location and page into a Bundle, and createLoader unpacks them into a
 * recommended GroupsLoader with the current page size. The account and location come from setters
 * and are read each time arguments are built, so they must be set before a load is requested.
 */
package com.zennezo.ui.fragment.discover;

import android.accounts.Account;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.zennezo.ZenneZoConfig;
import com.zennezo.content.model.community.FeedPage;
import com.zennezo.content.model.community.Group;
import com.zennezo.net.loaders.GroupsLoader;
import com.zennezo.ui.CommunityCarouselController;
import com.zennezo.ui.fragment.BaseAccountFragment;
import com.zennezo.ui.storage.Storage;
import com.zennezo.utils.LoaderResponse;

public class CommunityGroupsRecommendedController extends CommunityCarouselController<Group> {
    /**
     * getExpectedItemsPerPage always reports this constant, whatever itemsPerPage holds.
     */
    public static final int ITEMS_PER_PAGE = 10;
    public static final String STORAGE_KEY = CommunityGroupsRecommendedController.class.getName();

    public static final String ARG_LATITUDE = CommunityGroupsRecommendedController.class.getName() + ".LOC_LAT";
    public static final String ARG_LONGITUDE = CommunityGroupsRecommendedController.class.getName() + ".LOC_LONG";
    public static final String ARG_PAGE = CommunityGroupsRecommendedController.class.getName() + ".PAGE";

    public Location location;
    public Account account;
    /**
     * The constructor's itemsPerPage goes only to the superclass; this field, which createLoader
     * uses, starts at ITEMS_PER_PAGE and changes only through setItemsPerPage.
     */
    public int itemsPerPage = ITEMS_PER_PAGE;

    public CommunityGroupsRecommendedController(@NonNull BaseAccountFragment callback, @NonNull Storage<String> pageStore, int itemsPerPage) {
        super(callback, pageStore, itemsPerPage);
    }

    @NonNull
    @Override
    public Loader<LoaderResponse<FeedPage<Group>>> createLoader(@NonNull Context context, Bundle args) {
        // Reads the account, coordinates and page back under the same keys that getLoaderArgs
        // writes.
        return new GroupsLoader.Builder((Account) args.getParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT))
                    .location(args.getDouble(ARG_LATITUDE), args.getDouble(ARG_LONGITUDE))
                    .recommended()
                    .page(args.getInt(ARG_PAGE))
                    .itemsPerPage(itemsPerPage)
                    .build(context);
    }

    @Override
    public Bundle getLoaderArgs(int page) {
        Bundle args = new Bundle(4);
        args.putParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT, account);
        // Without a location, both coordinates are Double.MIN_VALUE, the smallest positive double,
        // which createLoader passes to the builder unchanged.
        args.putDouble(ARG_LATITUDE, location != null ? location.getLatitude() : Double.MIN_VALUE);
        args.putDouble(ARG_LONGITUDE, location != null ? location.getLongitude() : Double.MIN_VALUE);
        args.putInt(ARG_PAGE, page);
        return args;
    }

    @Override
    public int getExpectedItemsPerPage() {
        return ITEMS_PER_PAGE;
    }

    @Nullable
    public Location getLocation() {
        return location;
    }

    @Override
    public String getStorageKey() {
        return STORAGE_KEY;
    }

    @Override
    public void resolveCarouselVisibility(boolean show) {
        showCarousel(show);
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public void setItemsPerPage(int itemsPerPage) {
        this.itemsPerPage = itemsPerPage;
    }

    public void setLocation(@Nullable Location location) {
        this.location = location;
    }
}
