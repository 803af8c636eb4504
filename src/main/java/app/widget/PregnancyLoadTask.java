/*
 * Loads feed entries for a date range as result type 2. It runs a DailyFeedCommand for the
 * pregnancy placement with the start, end and reference dates and reads the list stored under
 * EXTRA_FEED. SafeLoadTask turns an IllegalStateException raised here into a null result.
 */
package app.widget;

import app.community.DailyFeedCommand;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

import app.ads2.ContentEntry;
import app.ads2.AdPlacement;
import com.zennezo.utils.CommonUtils;

public final class PregnancyLoadTask extends SafeLoadTask {
    public final long referenceDate;
    public final long endDate;
    public final long startDate;

    public PregnancyLoadTask(Context context, long referenceDate, long startDate, long endDate) {
        super(2, context);
        // The arguments arrive as reference, start, end, but the command below takes start, end,
        // reference.
        this.referenceDate = referenceDate;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    public final List doLoad(Context context) {
        DailyFeedCommand command = new DailyFeedCommand(AdPlacement.PREGNANCY, startDate, endDate, referenceDate, true);
        Bundle response = command.execute(context, null);
        return CommonUtils.getParcelableArrayListCompat(response, DailyFeedCommand.EXTRA_FEED, ContentEntry.class);
    }
}
