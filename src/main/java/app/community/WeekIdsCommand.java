/*
 * Lists the surveys of one week. buildUrl appends week/<n> and a clientVersion of 1 to the base
 * URI. processJsonResponse reads the survey list with ResponseParsers.readSurveyList and copies
 * each id and display cap into two parallel arrays, so index i of IDS_KEY and VAX_VIEWS_KEY
 * describes the same survey. The reader is closed whether parsing succeeds or throws, and
 * IOException from reading propagates to the caller. The week number is the command's own state in
 * equals, hashCode and the parcel.
 */
package app.community;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import app.bridge.status.ResultStatus;

import com.zennezo.ui.survey.Survey;
import com.zennezo.utils.CommonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads the survey ids of a given week.
 */
public final class WeekIdsCommand extends HttpErrorCommand {
    public static final String IDS_KEY =
            WeekIdsCommand.class.getName() + ".IDS";
    /**
     * Holds an int array parallel to the one under IDS_KEY, with the same length and order.
     */
    public static final String VAX_VIEWS_KEY =
            WeekIdsCommand.class.getName() + ".VAX_VIEWS";

    @Override
    public final void buildUrl(Uri.Builder builder, Request.Builder requestBuilder) {
        // Example: week 7 turns base "/surveys" into "/surveys/week/7?clientVersion=1".
        String url = builder
                .appendEncodedPath("week")
                .appendPath(String.valueOf(this.week))
                .appendQueryParameter("clientVersion",
                        String.valueOf(1))
                .toString();
        requestBuilder.url(url);
    }

    @Override
    public final void processJsonResponse(
            int statusCode, Response request, ResponseBody response, Bundle result)
            throws IOException {
        JsonReader reader = null;
        try {
            reader = JsonCommand.openJsonReader(response);
            ArrayList<Survey> list =
                    ResponseParsers.readSurveyList(reader);
            int listSize = list.size();
            // Both arrays are sized from the list, so an empty list yields two empty arrays and
            // still writes SUCCESS.
            long[] ids = new long[listSize];
            int[] vaxViews = new int[listSize];
            int i = 0;
            for (Survey s : list) {
                // One shared index fills both arrays in list order, which keeps them aligned.
                ids[i] = s.id;
                // The survey's display cap, the count the list parser reads ("DisplayCap").
                vaxViews[i] = s.displayCap;
                ++i;
            }
            // Both arrays are stored before SUCCESS is written, so a failure while reading leaves
            // neither key set.
            result.putLongArray(IDS_KEY, ids);
            result.putIntArray(VAX_VIEWS_KEY, vaxViews);
            ResultStatus.SUCCESS.writeToBundle(statusCode, result);
        } finally {
            CommonUtils.closeQuietly(reader);
        }
    }

    // Packable
    /////////////////////////////////////////////////////////

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the superclass state as an int, matching readInt in the Parcel
        // constructor.
        dest.writeInt(this.week);
    }

    public static final Parcelable.Creator<WeekIdsCommand> CREATOR =
            new TypedParcelCreator(8);

    public WeekIdsCommand(Account account, int week) {
        super(account);
        this.week = week;
    }

    public WeekIdsCommand(Parcel in) {
        super(in);
        this.week = in.readInt();
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        WeekIdsCommand that = (WeekIdsCommand) o;
        return this.week == that.week;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(super.hashCode(), this.week);
    }

    public final int week;
}
