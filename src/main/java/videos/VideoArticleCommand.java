/*
 * Job command that loads the article for a given week. When the article carries both a
 * call-to-action URL and label, it loads a playlist command built from those values and returns
 * that result together with the article. The account and week are its identity for equals and
 * hashCode and its parcelled state; the account may be null.
 */
package videos;

import app.community.JobSchedulingCommand;
import app.community.NativeArticleLoader;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zennezo.utils.ParcelWebUriUtils;

import java.net.HttpURLConnection;
import java.util.Objects;

import content.articles.Article;

import app.media.parcel.MediaParcelCreator;
import app.bridge.status.ResultStatus;

public final class VideoArticleCommand extends JobSchedulingCommand {
    public static final String VIDEO_ARTICLE_KEY =
            VideoArticleCommand.class.getName() + ".VIDEO_ARTICLE";
    public static final Parcelable.Creator<VideoArticleCommand> CREATOR = new MediaParcelCreator(6);
    public final Account account;
    public final int week;

    public VideoArticleCommand(Account account, int week) {
        this.account = account;
        this.week = week;
    }

    public VideoArticleCommand(Parcel in) {
        // The account is read with Account's class loader as a nullable value, matching
        // writeNullableParcelable in writeToParcel.
        ClassLoader classLoader = Account.class.getClassLoader();
        account = ParcelWebUriUtils.readNullableParcelable(in, classLoader, Account.class);
        week = in.readInt();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || VideoArticleCommand.class != o.getClass()) {
            return false;
        }
        VideoArticleCommand other = (VideoArticleCommand) o;
        return week == other.week
                && Objects.equals(account, other.account);
    }

    @Override
    public int hashCode() {
        return Objects.hash(account, week);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelWebUriUtils.writeNullableParcelable(dest, account, 0);
        dest.writeInt(week);
    }

    @Override
    public Bundle buildResult() {
        Context context = this.context;
        int trimester = week;

        // Load the article for the week
        Bundle resultData = new NativeArticleLoader(ParcelWebUriUtils.getWeekArticleUrl(trimester))
                .execute(context, null);

        // A null article skips straight to the error result below.
        Article article = NativeArticleLoader.getArticle(resultData);
        if (article != null) {
            String ctaUrl = article.ctaUrl;
            String ctaLabel = article.ctaLabel;
            // Both strings must be non-empty. If either is null or empty, the loader's bundle is
            // discarded and a fresh error bundle is returned.
            if (!TextUtils.isEmpty(ctaUrl) && !TextUtils.isEmpty(ctaLabel)) {
                // Load a JW playlist
                resultData = VideoCommandFactory.newPlaylistCommand(
                        ctaUrl,
                        ctaLabel,
                        ParcelWebUriUtils.getWeekArticleUrl(trimester),
                        article.enabled)
                        .execute(context, null);
                // The article is attached only when the playlist load reports SUCCESS. Otherwise
                // the playlist command's bundle is returned as is, carrying its own status.
                if (ResultStatus.fromBundle(resultData) == ResultStatus.SUCCESS) {
                    resultData.putParcelable(VIDEO_ARTICLE_KEY, article);
                }
                return resultData;
            }
        }
        // Reached when there is no article or it lacks a URL or label.
        resultData = new Bundle(1);
        ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, resultData);
        return resultData;
    }
}
