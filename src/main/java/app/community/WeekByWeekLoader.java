/*
 * Loads the weekbyweek config entry, reads it with ResponseParsers.readSponsorsAndTracker and
 * expects a Catalog. A catalog with at least one section is handed to SaveBabySizesCommand, and
 * that command's result bundle is merged into extras; otherwise an error status is written.
 * buildResult holds SaveBabySizesCommand.lock for its whole run, so it never overlaps other code
 * that takes the same lock.
 */
package app.community;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import app.bridge.status.ResultStatus;
import models.Catalog;

import com.zennezo.content.commands.SaveBabySizesCommand;

import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Loads week by week info
 */
public final class WeekByWeekLoader extends CmsConfigRequest {

    public static final Parcelable.Creator<WeekByWeekLoader> CREATOR = new TypedParcelCreator(27);

    public WeekByWeekLoader() {
        super("weekbyweek");
    }

    @Override
    public final void deliverResult(Bundle extras, Object data) {
        // Resulting entity
        Catalog catalog = (Catalog)data;
        // A null catalog and a catalog with no sections both fall through to the error status.
        if (catalog != null && !catalog.sections.isEmpty()) {
            extras.putAll(new SaveBabySizesCommand(catalog, true).execute(context, null));
            // Returning here keeps the error status below out of the bundle that
            // SaveBabySizesCommand has just filled.
            return;
        }
        ResultStatus.ERROR.writeToBundle(500, extras);
    }

    @Override
    public final Object parseBody(JsonReader reader) throws IOException {
        return ResponseParsers.readSponsorsAndTracker(reader);
    }

    @Override
    public final Bundle buildResult() {
        final ReentrantLock l = SaveBabySizesCommand.lock;
        final Bundle result;
        try {
            l.lock();
            // The lock is released in finally even if super.buildResult throws.
            result = super.buildResult();
        } finally {
            l.unlock();
        }
        return result;
    }

    public WeekByWeekLoader(Parcel in) {
        super(in);
    }
}
