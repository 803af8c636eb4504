/*
 * Loads one page of community groups filtered by account, popularity, location, category and a
 * recommended flag. Builder collects these filters with chained setters, and build passes them to
 * the constructor along with page and page size. The constructor stores them in final fields.
 * onSubmitCommand turns the stored filters and the base class's page values into a
 * GetCommunityGroupsCommand, and onGetFeed converts the returned Bundle into a FeedPage of groups
 * through the same command class.
 */
package com.zennezo.net.loaders;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.community.FeedPage;
import com.zennezo.content.model.community.Group;
import com.zennezo.net.commands.GetCommunityGroupsCommand;
import com.zennezo.net.commands.ServiceCommand;

public class GroupsLoader extends CommunityPageLoader<Group> {
    public final Account account;
    /**
     * Boxed so that null can mean the caller never chose a popularity filter; the value goes to
     * the command unchanged.
     */
    public final Boolean popular;
    public final double latitude;
    public final double longitude;
    public final boolean recommended;
    public final String category;

    public static class Builder
    {
        public Account account;
        /**
         * Double.MIN_VALUE is the smallest positive double, not a negative one, so the default
         * sits just above zero; reset restores it.
         */
        public double latitude = Double.MIN_VALUE;
        public double longitude = Double.MIN_VALUE;
        public String category;
        public Boolean popular;
        public boolean recommended;
        /**
         * Defaults to the first page, which matches the IntRange lower bound on page.
         */
        public int page = 1;
        public int itemsPerPage = 0;

        public Builder(@Nullable Account account) {
            this.account = account;
        }

        public Builder location(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
            return this;
        }

        public Builder recommended() {
            this.recommended = true;
            return this;
        }

        public Builder page(@IntRange(from = 1) int page) {
            this.page = page;
            return this;
        }

        public Builder category(String category) {
            this.category = category;
            return this;
        }

        public Builder popular(boolean popular) {
            this.popular = popular;
            return this;
        }

        public Builder itemsPerPage(int itemsPerPage) {
            this.itemsPerPage = itemsPerPage;
            return this;
        }

        /**
         * Clears only location, category and popularity. Account, recommended, page and
         * itemsPerPage keep their values, so a builder reused after reset still asks for the same
         * page and the same recommended state.
         */
        public void reset() {
            this.longitude = Double.MIN_VALUE;
            this.latitude = Double.MIN_VALUE;
            this.category = null;
            this.popular = null;
        }

        /**
         * Each call makes a new loader from the builder's current fields, so one builder can
         * produce several loaders; for example, calling page(2) and then build again gives a
         * second-page loader with the same filters.
         */
        public GroupsLoader build(@NonNull Context context) {
            return new GroupsLoader(
                    context,
                    account,
                    popular,
                    latitude,
                    longitude,
                    recommended,
                    category,
                    page,
                    itemsPerPage);
        }
    }

    public GroupsLoader(
            @NonNull Context context,
            @Nullable Account account,
            Boolean popular,
            double latitude,
            double longitude,
            boolean recommended,
            String category,
            @IntRange(from = 1) int page,
            int itemsPerPage) {
        super(context, page, itemsPerPage);
        this.account = account;
        this.popular = popular;
        this.latitude = latitude;
        this.longitude = longitude;
        this.recommended = recommended;
        this.category = category;
        setPrettyErrorsEnabled(true);
    }

    @Override
    public FeedPage<Group> onGetFeed(@NonNull Bundle data) {
        return GetCommunityGroupsCommand.getFeed(data);
    }

    @NonNull
    @Override
    public ServiceCommand onSubmitCommand(@NonNull Context context) {
        return new GetCommunityGroupsCommand(
                account,
                popular,
                latitude,
                longitude,
                recommended,
                category,
                getPage(),
                getItemsPerPage());
    }
}
