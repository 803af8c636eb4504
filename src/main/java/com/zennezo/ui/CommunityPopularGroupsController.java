/*
 * Builds the loader setup for a carousel of groups. getLoaderArgs packs the account, the popular
 * flag and a page number into a Bundle, and createLoader reads the same keys back to build a
 * GroupsLoader, so the two methods must stay in step on keys and types. The account and popular
 * flag are read each time a page is requested, so their setters only affect loads that start
 * afterwards.
 */
package com.zennezo.ui;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.loader.content.Loader;

import com.zennezo.ZenneZoConfig;
import com.zennezo.content.model.community.FeedPage;
import com.zennezo.content.model.community.Group;
import com.zennezo.net.loaders.GroupsLoader;
import com.zennezo.ui.fragment.BaseAccountFragment;
import com.zennezo.ui.storage.Storage;
import com.zennezo.utils.LoaderResponse;

public class CommunityPopularGroupsController extends CommunityCarouselController<Group> {
    public static final String STORAGE_KEY = CommunityPopularGroupsController.class.getName();

    public static final int ITEMS_PER_PAGE = 10;

    /**
     * Whether to load popular or "my" (in case of unsigned user recommended) groups.
     */
    public static final String POPULAR_KEY = CommunityPopularGroupsController.class.getName() + ".IS_POPULAR";

    /**
     * Page number to load if any.
     */
    public static final String PAGE_KEY = CommunityPopularGroupsController.class.getName() + ".PAGE";

    /**
     * Page size passed to the loader; setItemsPerPage changes it, but getExpectedItemsPerPage
     * keeps reporting ITEMS_PER_PAGE.
     */
    public int itemsPerPage = ITEMS_PER_PAGE;

    public Account account;
    public boolean popular;

    public CommunityPopularGroupsController(BaseAccountFragment fragment,
                                     Storage<String> storage,
                                     int loaderId) {
        super(fragment, storage, loaderId);
    }

    @NonNull
    @Override
    public Loader<LoaderResponse<FeedPage<Group>>> createLoader(@NonNull Context context, Bundle args) {
        // A key missing from args falls back to Bundle defaults: page 0 and popular false.
        return new GroupsLoader.Builder((Account) args.getParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT))
                .popular(args.getBoolean(CommunityPopularGroupsController.POPULAR_KEY))
                .page(args.getInt(CommunityPopularGroupsController.PAGE_KEY))
                .itemsPerPage(itemsPerPage)
                .build(context);
    }

    @Override
    public String getStorageKey() {
        // A static key, so every instance of this class reads and writes the same cached feed in a
        // shared storage.
        return STORAGE_KEY;
    }

    @Override
    public Bundle getLoaderArgs(int page) {
        // The initial capacity of 3 matches the three entries put below.
        Bundle args = new Bundle(3);
        args.putParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT, getAccount());
        args.putBoolean(POPULAR_KEY, isPopular());
        args.putInt(PAGE_KEY, page);
        return args;
    }

    @Override
    public void resolveCarouselVisibility(boolean hasContent) {
        // Hiding sets the carousel height to zero rather than changing visibility.
        showCarousel(hasContent);
    }

    @Override
    public int getExpectedItemsPerPage() {
        // Returns the constant rather than itemsPerPage.
        return ITEMS_PER_PAGE;
    }

    public boolean isPopular() {
        return popular;
    }

    public void setPopular(boolean popular) {
        this.popular = popular;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public void setItemsPerPage(int itemsPerPage) {
        this.itemsPerPage = itemsPerPage;
    }
}
