/*
 * Base loader for commands whose outcomes are tagged with this loader's offset. A subclass turns
 * the result bundle into a FeedPage in parseEntity. The final parseSuccess and buildErrorResult
 * wrap both successes and failures in a CodedResult, so callers handle either kind the same way.
 */
package app.loaders;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.feed.model.FeedPage;

import com.zennezo.utils.CodedResult;
import com.zennezo.utils.CommandLoader;
import com.zennezo.utils.Outcome;

/**
 * A loader that wraps a {@link FeedPage} result in a {@link CodedResult} with its offset.
 */
public abstract class AbstractIndexedLoader extends CommandLoader {
    public final int offset;
    public final int count;

    public AbstractIndexedLoader(Context context, int offset, int count) {
        super(context);
        this.offset = offset;
        this.count = count;
    }

    /**
     * Wraps the page from parseEntity in an Outcome, then in a CodedResult with offset and a fixed
     * 1. parseEntity must not return null, because the page's hasMore field is read.
     */
    @Override
    public final Outcome parseSuccess(@NonNull Bundle source) {
        FeedPage res = parseEntity(source);
        Outcome r = new Outcome(res);
        boolean hasMore = res.hasMore;
        return new CodedResult(r, offset, 1);
    }

    public abstract FeedPage parseEntity(@NonNull Bundle source);

    /**
     * The base error outcome gets the same offset and 1, so an error can be matched to its offset
     * just like a success.
     */
    @Override
    public final Outcome buildErrorResult(@NonNull Bundle source) {
        Outcome r = super.buildErrorResult(source);
        return new CodedResult(r, offset, 1);
    }
}
