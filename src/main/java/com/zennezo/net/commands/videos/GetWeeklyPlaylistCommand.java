/*
 * Looks up the summary article for one pregnancy week, reads the playlist provider and playlist id
 * from it, and hands them to the provider-specific playlist command built by VideoCommandFactory.
 * When that command reports success, the article is added to its result bundle, so callers can
 * read the videos with getVideos and the article with getVideoArticle from the same bundle. If
 * there is no article or it lacks playlist data, a generic error bundle is returned instead. The
 * account and week are the only state: they are parceled in a fixed order and also define
 * equality.
 */
package com.zennezo.net.commands.videos;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.net.Status;
import com.zennezo.net.commands.GetArticleCommand;
import com.zennezo.net.commands.GetPregnancyWeekSummaryCommand2;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.WeekByWeekUtils;

import java.util.ArrayList;

public class GetWeeklyPlaylistCommand extends ServiceCommand {

    /**
     * Prefixed with the class name so it stays apart from other keys placed in the same result
     * bundle.
     */
    public static final String VIDEO_ARTICLE_KEY =
            GetWeeklyPlaylistCommand.class.getName().concat(".VIDEO_ARTICLE");

    public static final Parcelable.Creator<GetWeeklyPlaylistCommand> CREATOR =
            new Parcelable.Creator<GetWeeklyPlaylistCommand>() {

                @Override
                public GetWeeklyPlaylistCommand createFromParcel(Parcel source) {
                    return new GetWeeklyPlaylistCommand(source);
                }

                @Override
                public GetWeeklyPlaylistCommand[] newArray(int size) {
                    return new GetWeeklyPlaylistCommand[size];
                }
            };

    @Nullable
    public final Account account;
    public final int week;

    public GetWeeklyPlaylistCommand(@Nullable Account account, int week) {
        this.account = account;
        this.week = week;
    }

    /**
     * Reads the account, then the week, the same order writeToParcel writes them; changing one
     * side without the other corrupts the restored command.
     */
    public GetWeeklyPlaylistCommand(@NonNull Parcel source) {
        this.account = source.readParcelable(Account.class.getClassLoader());
        this.week = source.readInt();
    }

    @Override
    @NonNull
    public Bundle run() {
        Context context = getContext();

        // The summary command runs synchronously through call on the same context, and the article
        // is pulled from its result bundle.
        Bundle result = new GetPregnancyWeekSummaryCommand2(account, week).call(context);
        NativeArticle entry = GetArticleCommand.getEntry(result);
        if (entry != null) {
            String providerName = entry.getPlaylistProvider();
            String playlistId = entry.getPlaylistId();
            // Both values must be non-empty; otherwise control falls through to the error bundle
            // below. A provider the factory does not recognise throws IllegalArgumentException out
            // of run rather than producing an error bundle.
            if(!TextUtils.isEmpty(providerName) && !TextUtils.isEmpty(playlistId)) {
                ServiceCommand command = VideoCommandFactory.getPlaylistCommand(
                        context,
                        providerName, playlistId, WeekByWeekUtils.getWeeklyContentUrl(week),
                        entry.isTrackingAllowed());
                // The weekly content URL for this week is passed as the content URI, and the
                // article's tracking flag is forwarded to the playlist command.
                Bundle output = command.call(context);
                // The article is attached only on success; a failed output is returned unchanged
                // so the caller sees the delegate's own status.
                if (Status.getStatus(output) == Status.SUCCESS) {
                    output.putParcelable(VIDEO_ARTICLE_KEY, entry);
                }

                return output;
            }
        }

        // Capacity 1 because the bundle carries only the status, set to ERROR with code 500.
        Bundle output = new Bundle(1);
        Status.ERROR.setStatus(output, 500);
        return output;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal commands hash alike; a null account is
        // handled by ObjectsCompat.
        return ObjectsCompat.hash(this.account, this.week);
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }
        // Compares exact classes rather than using instanceof, so an instance of a subclass never
        // equals an instance of this class.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        GetWeeklyPlaylistCommand other = (GetWeeklyPlaylistCommand) obj;
        return this.week == other.week && ObjectsCompat.equals(this.account, other.account);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.account, 0);
        dest.writeInt(this.week);
    }

    @Nullable
    public static NativeArticle getVideoArticle(@Nullable Bundle bundle) {
        // Returns null both for a null bundle and for a bundle without the article key.
        return bundle == null ? null : (NativeArticle) bundle.getParcelable(VIDEO_ARTICLE_KEY);
    }

    @Nullable
    public static ArrayList<PregnancyFeed.VideoEntry> getVideos(@Nullable Bundle entry) {
        // Reads the list stored under VideoCommandFactory.VIDEOS_KEY, returning null for a null
        // bundle.
        return VideoCommandFactory.getVideos(entry);
    }


}
