/*
 * Fetches the week summary article for one screen id through the GetArticleCommand path, using a
 * ChildWeekUrlHandler and a URL from MonthByMonthUtils. isOnline reports online, so the request is
 * always tried. Before the item is stored, onEntry sets each daily tip's link and guid to a URL
 * built from the screen id and that tip's sort order. run turns an ERROR with status code 0 into
 * 408. The authenticator wraps the parent's in a ChildWeekAuthenticator, and onNewInstance keeps
 * the screen id on redirects. Only screenId is parcelled beyond the superclass state; the log tag
 * is rebuilt from it.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.net.Status;
import com.zennezo.net.commands.auth.ServiceCommandAuthenticator;
import com.zennezo.utils.DailyTipUtils;
import com.zennezo.utils.MonthByMonthUtils;
import com.zennezo.utils.log.Log;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;

public class GetChildWeekSummaryCommand extends GetArticleCommand {

    public final int screenId;
    /**
     * Derived from the log tag and screenId, so it is rebuilt rather than parcelled.
     */
    public final String screenLogTag;

    public GetChildWeekSummaryCommand(@NonNull Context ctx,
                                      @Nullable Account account,
                                      int screenId) {
        this(account, screenId, MonthByMonthUtils.getContentUrl(ctx, screenId));
    }

    public GetChildWeekSummaryCommand(@Nullable Account account,
                                      int id,
                                      @NonNull String url) {
        super(account, new ChildWeekUrlHandler(url));
        this.screenId = id;
        this.screenLogTag = buildScreenLogTag(id);
    }

    @Override
    public boolean isOnline(@NonNull Context context) {
        /*
         * Always perform request.
         */
        return true;
    }

    @Override
    public void onEntry(@Nullable NativeArticle item, int statusCode, @NonNull Bundle res) {
        // Tips are visited by index through valueAt, so the SparseArray keys play no part. For
        // screen 5 a tip with sort order 3 gets generateChildUrlRemote(5, 3) as both link and
        // guid. This runs before super.onEntry so the stored item carries the new URLs, and a null
        // item or summary skips straight to the superclass.
        if (item != null && item.getPregnancyWeekSummary() != null) {
            SparseArray<PregnancyFeed.Entry> dailyTips = item.getPregnancyWeekSummary().getDailyTips();
            if (dailyTips != null) {
                for (int i = 0, count = dailyTips.size(); i < count; ++i) {
                    PregnancyFeed.Entry dailyTip = dailyTips.valueAt(i);
                    int dayOfWeek = dailyTip.getSortOrder();
                    String url = DailyTipUtils.generateChildUrlRemote(screenId, dayOfWeek);
                    dailyTip.setLink(url);
                    dailyTip.setGuid(url);
                }
            }
        }
        super.onEntry(item, statusCode, res);
    }

    @Override
    public void onProcessHttpResponse(int responseCode,
                                      @NonNull Response httpResponse,
                                      @NonNull ResponseBody body,
                                      @NonNull Bundle resultData)
            throws JSONException, IOException {
        if (httpResponse != null) {
            // Logs whether OkHttp served the reply from its cache.
            Log.d(screenLogTag,
                    "From cache: " + (httpResponse.cacheResponse() != null)
            );
        }
        super.onProcessHttpResponse(responseCode, httpResponse, body, resultData);
    }

    @NonNull
    @Override
    public Bundle run() {
        Bundle res = super.run();
        // The check sees the final result after any redirects. Only an ERROR with status code 0 is
        // rewritten to 408 HTTP_CLIENT_TIMEOUT; other error codes pass through.
        if (Status.getStatus(res) == Status.ERROR &&
                Status.getStatusCode(res) == 0) {
            Status.ERROR.setStatus(res,
                    java.net.HttpURLConnection.HTTP_CLIENT_TIMEOUT);
        }
        return res;
    }

    @NonNull
    @Override
    public ServiceCommandAuthenticator getAuthenticator() {
        return new ChildWeekAuthenticator(super.getAuthenticator());
    }

    @Override
    @NonNull
    public GetArticleCommand onNewInstance(@NonNull String url) {
        // Keeps the screen id on redirect follow-ups so their tips get the same generated URLs.
        return new GetChildWeekSummaryCommand(getAccount(), screenId, url);
    }

    public int getScreenId() {
        return screenId;
    }

    /*
     * Parcelable interface
     */

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        GetChildWeekSummaryCommand that = (GetChildWeekSummaryCommand) o;
        // Adds screenId to the superclass equality; hashCode combines the super hash with it.
        return screenId == that.screenId;
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(super.hashCode(), screenId);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the superclass state, matching the read order in the Parcel constructor.
        dest.writeInt(screenId);
    }

    public GetChildWeekSummaryCommand(Parcel in) {
        super(in);
        screenId = in.readInt();
        screenLogTag = buildScreenLogTag(screenId);
    }

    public static final Parcelable.Creator<GetChildWeekSummaryCommand> CREATOR =
            new Parcelable.Creator<GetChildWeekSummaryCommand>() {
        @Override
        public GetChildWeekSummaryCommand createFromParcel(Parcel in) {
            return new GetChildWeekSummaryCommand(in);
        }

        @Override
        public GetChildWeekSummaryCommand[] newArray(int size) {
            return new GetChildWeekSummaryCommand[size];
        }
    };

    @NonNull
    public final String buildScreenLogTag(int screenId) {
        // Appends the id to the command's log tag, for example tag "X" and screen 12 give "X12".
        return getLogTag() + screenId;
    }
}
