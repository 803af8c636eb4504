/*
 * Loads the summary article for one pregnancy week from the weekly content URL that
 * WeekByWeekUtils builds for that week. The week is stamped onto the parsed article's pregnancy
 * week summary in onEntry, takes part in equals and hashCode, and travels through the parcel after
 * the base state. getAuthenticator wraps the base authenticator in a ChildWeekAuthenticator. run
 * rewrites an error status with code 0 to 408. onNewInstance ignores the url it receives and
 * rebuilds the command from the week.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.net.Status;
import com.zennezo.net.commands.auth.ServiceCommandAuthenticator;
import com.zennezo.utils.WeekByWeekUtils;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;

public class GetPregnancyWeekSummaryCommand2 extends GetArticleCommand {

    public static final Parcelable.Creator<GetPregnancyWeekSummaryCommand2> CREATOR =
            new Parcelable.Creator<GetPregnancyWeekSummaryCommand2>() {

        @Override
        public GetPregnancyWeekSummaryCommand2 createFromParcel(Parcel source) {
            return new GetPregnancyWeekSummaryCommand2(source);
        }

        @Override
        public GetPregnancyWeekSummaryCommand2[] newArray(int size) {
            return new GetPregnancyWeekSummaryCommand2[size];
        }
    };

    public final int week;

    /**
     * The log tag with the week appended, e.g. week 12 adds "12"; rebuilt from week in both
     * constructors rather than parcelled.
     */
    public final String weekTag;

    public GetPregnancyWeekSummaryCommand2(@Nullable Account account, int week) {
        // The URL depends on week alone, so commands for the same week request the same address.
        super(account, new WeeklyContentUrl(WeekByWeekUtils.getWeeklyContentUrl(week)));
        this.week = week;
        this.weekTag = buildWeekTag(week);
    }

    public int getWeek() {
        return week;
    }

    @Override
    public int hashCode() {
        // Combines the base hash with week, matching equals, which compares base state and week;
        // weekTag is left out because it derives from week.
        return ObjectsCompat.hash(
                super.hashCode(),
                week);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // Requires exactly the same class, so an instance of a subclass is never equal to this
        // one.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        if (!super.equals(obj)) {
            return false;
        }

        GetPregnancyWeekSummaryCommand2 other = (GetPregnancyWeekSummaryCommand2) obj;

        return week == other.week;
    }

    @NonNull
    @Override
    public ServiceCommandAuthenticator getAuthenticator() {
        ServiceCommandAuthenticator delegate = super.getAuthenticator();
        // Wraps the base authenticator as the delegate instead of replacing it.
        return new ChildWeekAuthenticator(delegate);
    }

    @Override
    public void onEntry(@Nullable NativeArticle entry, int httpCode, @NonNull Bundle result) {
        if (entry != null) {
            // Sets the week before handing the entry to the base onEntry; a null entry skips this
            // and still reaches the base.
            entry.getPregnancyWeekSummary().setWeek(week);
        }
        super.onEntry(entry, httpCode, result);
    }

    @Override
    public void onProcessHttpResponse(
            int httpCode,
            @NonNull Response response,
            @NonNull ResponseBody body,
            @NonNull Bundle result) throws JSONException, IOException {
        // Only delegates to the base parsing.
        super.onProcessHttpResponse(httpCode, response, body, result);
    }

    @NonNull
    @Override
    public Bundle run() {
        Bundle result = super.run();
        // Only an error with code 0 is rewritten, e.g. ERROR/0 becomes ERROR/408 while ERROR/500
        // stays as it is.
        if (Status.getStatus(result) == Status.ERROR) {
            if (Status.getStatusCode(result) == 0) {
                Status.ERROR.setStatus(result, 408);
            }
        }
        return result;
    }

    @Override
    public boolean isOnline(@NonNull Context context) {
        // We can retrieve data from cache if network is not accessible
        return true;
    }

    @Override
    @NonNull
    public GetArticleCommand onNewInstance(@NonNull String url) {
        // The url argument is ignored; the week rebuilds the same weekly URL.
        return new GetPregnancyWeekSummaryCommand2(getAccount(), week);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Written after the base state, in the order the Parcel constructor reads it.
        out.writeInt(week);
    }

    public GetPregnancyWeekSummaryCommand2(Parcel in) {
        super(in);
        this.week = in.readInt();
        // weekTag is rebuilt from the week just read, so it is not part of the parcel.
        this.weekTag = buildWeekTag(this.week);
    }

    @NonNull
    public final String buildWeekTag(int week) {
        return getLogTag() + week;
    }
}
