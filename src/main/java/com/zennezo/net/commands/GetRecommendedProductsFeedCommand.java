/*
 * Loads a recommended products feed through the article command and narrows the article's tracking
 * flag with a value chosen by the caller. onEntry combines the article's own flag with
 * trackingAllowed using AND before passing the entry to the base, so tracking stays on only when
 * both allow it. The flag is kept when onNewInstance builds a command for another url, and it is
 * carried through the parcel after the base state.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.ParcelCompat;

import com.zennezo.content.model.articles.NativeArticle;

import okhttp3.Request;

import org.json.JSONException;

public class GetRecommendedProductsFeedCommand extends GetArticleCommand {
    public static final Parcelable.Creator<GetRecommendedProductsFeedCommand> CREATOR = new Parcelable.Creator<GetRecommendedProductsFeedCommand>() {

        @Override
        public GetRecommendedProductsFeedCommand createFromParcel(Parcel source) {
            return new GetRecommendedProductsFeedCommand(source);
        }

        @Override
        public GetRecommendedProductsFeedCommand[] newArray(int size) {
            return new GetRecommendedProductsFeedCommand[size];
        }
    };

    /**
     * Caller's tracking permission, combined with each article's own flag in onEntry.
     */
    public final boolean trackingAllowed;

    public GetRecommendedProductsFeedCommand(@Nullable Account account,
            @NonNull String link,
            boolean trackingAllowed) {
        super(account, link);
        this.trackingAllowed = trackingAllowed;
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder uriBuilder,
            @NonNull Request.Builder requestBuilder)
            throws JSONException {
        // Adds nothing to the base request.
        super.onBuildRequest(uriBuilder, requestBuilder);
    }

    @Override
    public void onEntry(@Nullable NativeArticle entry, int httpCode, @NonNull Bundle result) {
        if (entry != null) {
            // E.g. article true with command false gives false, and an article flag of false stays
            // false whatever the command holds.
            entry.setTrackingAllowed(entry.isTrackingAllowed() && trackingAllowed);
        }
        super.onEntry(entry, httpCode, result);
    }

    @Override
    @NonNull
    public GetArticleCommand onNewInstance(@NonNull String url) {
        // Passes trackingAllowed on, so the new command narrows tracking the same way.
        return new GetRecommendedProductsFeedCommand(getAccount(), url, trackingAllowed);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Written after the base state; the Parcel constructor reads it back in that same position
        // with ParcelCompat.
        ParcelCompat.writeBoolean(out, trackingAllowed);
    }

    public GetRecommendedProductsFeedCommand(Parcel in) {
        super(in);
        this.trackingAllowed = ParcelCompat.readBoolean(in);
    }
}
