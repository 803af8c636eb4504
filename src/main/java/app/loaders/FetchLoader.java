/*
 * Loads a list of ContentEntry items for an AdPlacement over a time range. The constructor fixes
 * source, start, end, interval and refresh. createCommand turns these into a DailyFeedCommand, and
 * parseSuccess reads that command's result bundle into an Outcome.
 */
package app.loaders;

import android.content.Context;
import android.os.Bundle;

import app.ads2.AdPlacement;
import app.ads2.ContentEntry;
import app.bridge.status.ResultStatus;
import app.community.DailyFeedCommand;
import app.community.JobSchedulingCommand;

import com.zennezo.utils.CommandLoader;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.Outcome;

import java.util.ArrayList;

public final class FetchLoader extends CommandLoader {

    public final AdPlacement source;
    public final long startTime;
    public final long endTime;
    public final long interval;
    public final boolean refresh;

    public FetchLoader(Context context, AdPlacement source, long startTime, long endTime, long interval,
            boolean refresh) {
        super(context);
        this.source = source;
        this.startTime = startTime;
        this.endTime = endTime;
        this.interval = interval;
        this.refresh = refresh;
    }

    @Override
    public final JobSchedulingCommand createCommand(Context context) {
        // A new command is built on each call, always from the same final fields, so a repeated
        // load requests the same range with the same refresh flag.
        return new DailyFeedCommand(source, startTime, endTime, interval, refresh);
    }

    @Override
    public final Outcome<ArrayList<ContentEntry>> parseSuccess(Bundle data) {
        ArrayList<ContentEntry> entries =
                CommonUtils.getParcelableArrayListCompat(data, DailyFeedCommand.EXTRA_FEED,
                        ContentEntry.class);
        // A bundle without the feed list still ends as a failure: the status code and message
        // stored under the ResultStatus keys become the Outcome's code, exception and message.
        if (entries != null) {
            return new Outcome<>(entries);
        } else {
            String message = data.getString(ResultStatus.MESSAGE_KEY);
            return new Outcome<>(data.getInt(ResultStatus.STATUS_CODE_KEY), new Exception(message), message);
        }
    }
}
