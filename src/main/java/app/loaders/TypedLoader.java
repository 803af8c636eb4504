/*
 * Runs one of two commands, chosen by which constructor was used. The no-argument form sets kind 0
 * and creates a CommandBatch; the playlist form sets kind 1 and keeps the id. createCommand,
 * parseSuccess and buildErrorResult all switch on kind. For kind 0, both success and error results
 * come back as a ListResultLoaderResult carrying the batch's result bundles.
 */
package app.loaders;

import android.content.Context;
import android.os.Bundle;

import app.community.CommandBatch;
import app.community.JobSchedulingCommand;
import app.community.WeeklyContentRequest;
import app.consent.util.IntentActions;

import com.zennezo.utils.CommandLoader;
import com.zennezo.utils.Outcome;

public final class TypedLoader extends CommandLoader {

    public final int kind;
    public final Object payload;

    public TypedLoader(Context context) {
        super(context);
        this.kind = 0;
        // The same batch object is returned by every createCommand call.
        this.payload = new CommandBatch();
    }

    public TypedLoader(Context context, String playlistId) {
        super(context);
        this.kind = 1;
        this.payload = playlistId;
    }

    @Override
    public Outcome<Object> buildErrorResult(Bundle result) {
        switch (kind) {
            case 0: {
                Outcome<Object> regularOutcome = super.buildErrorResult(result);
                // The base error outcome becomes the delegate, and the batch's result bundles are
                // attached alongside it.
                return new ListResultLoaderResult(regularOutcome, CommandBatch.getResultBundles(result));
            }
            default: {
                return super.buildErrorResult(result);
            }
        }
    }

    @Override
    public final JobSchedulingCommand createCommand(Context context) {
        switch (kind) {
            case 0: {
                return (CommandBatch) payload;
            }
            default: {
                return new WeeklyContentRequest((String) payload);
            }
        }
    }

    @Override
    public final Outcome<Object> parseSuccess(Bundle result) {
        switch (kind) {
            case 0: {
                return new ListResultLoaderResult(CommandBatch.getResultBundles(result));
            }
            default: {
                String[] ad = result.getStringArray(WeeklyContentRequest.PLAYLIST_DATA_EXTRA);
                // A missing array becomes two nulls, so NameFlags still receives a length-2 array.
                if (ad == null) {
                    ad = new String[2];
                }
                // Freshness defaults to true when the extra is absent.
                boolean isFresh = result.getBoolean(IntentActions.EXTRA_IS_FRESH, true);
                // Provider and playlist id with the freshness flag, as CommunityPostCallbacks reads them.
                return new Outcome<>(new NameFlags(ad, isFresh));
            }
        }
    }
}
