/*
 * Exercises MultiResolver, which collects one EntryResolver per entry and reports every outcome in
 * a single onResolved call on its Callback2. The batch helper wires each resolver to the
 * MultiResolver's own callback. It picks a VideoEntryResolver for video entries and a
 * GenericResolver otherwise. It also gives them positions 3, 5, 7 and so on, so reported positions
 * can't be mistaken for array indexes. Each test calls resolve with an error code and reads back
 * what Result captured.
 */
package com.zennezo.ui.video.resolver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;

import com.zennezo.content.model.ContentType;
import com.zennezo.content.model.PregnancyFeed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The video player's batch of entries to resolve before its playlist is set up: videos stay in
 * place, an entry without a video is reported by position and code, and the batch ends once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MultiResolverTest {

    /**
     * Keeps the arguments of the last onResolved call and counts the calls, so a test can prove
     * the batch reported exactly once.
     */
    private static final class Result implements VideoResolver.Callback2 {
        int calls;
        int[] positions;
        PregnancyFeed.Entry[] entries;
        int[] errorPositions;
        int[] errors;

        @Override
        public void startResolving() {
        }

        @Override
        public void onResolved(int[] positions, @NonNull PregnancyFeed.Entry[] entries,
                               int[] errorPositions, int[] errors) {
            // Counted before storing, so a second report would show as calls of 2 even though the
            // arrays hold only the latest.
            calls++;
            this.positions = positions;
            this.entries = entries;
            this.errorPositions = errorPositions;
            this.errors = errors;
        }

        @NonNull
        @Override
        public LoaderManager getLoaderManager() {
            // Any request for a loader fails the test, which shows that these entries resolve
            // without one.
            throw new AssertionError("no loader needed");
        }

        @NonNull
        @Override
        public Context requireContext() {
            // The application context serves whenever a resolver asks for a context.
            return RuntimeEnvironment.getApplication();
        }
    }

    private static MultiResolver batch(Result result, PregnancyFeed.Entry... entries) {
        MultiResolver mr = new MultiResolver(result);
        EntryResolver[] resolvers = new EntryResolver[entries.length];
        for (int i = 0; i < entries.length; i++) {
            // For entries 0, 1 and 2 this gives 3, 5 and 7, none equal to an index.
            int position = 3 + i * 2;
            resolvers[i] = entries[i] instanceof PregnancyFeed.VideoEntry
                    ? new VideoEntryResolver(mr.getCallback(), (PregnancyFeed.VideoEntry) entries[i], position)
                    : new GenericResolver(mr.getCallback(), entries[i], position);
        }
        // Resolvers are set after construction because each one needs mr.getCallback(), which only
        // exists once mr does.
        mr.setResolvers(resolvers);
        return mr;
    }

    @Test
    public void videosStayAndAnEntryWithoutVideoIsReportedByPosition() {
        PregnancyFeed.VideoEntry first = new PregnancyFeed.VideoEntry(ContentType.VIDEO_JW);
        PregnancyFeed.Entry tip = new PregnancyFeed.Entry(ContentType.DAILY_TIP);
        PregnancyFeed.VideoEntry last = new PregnancyFeed.VideoEntry(ContentType.VIDEO_JW);
        Result result = new Result();

        // With NO_ERROR, each resolver decides its own entry's outcome.
        batch(result, first, tip, last).resolve(VideoResolver.NO_ERROR);

        assertEquals(1, result.calls);
        // One position per entry, in resolver order, including the entry that failed.
        assertArrayEquals(new int[]{3, 5, 7}, result.positions);
        // assertSame: the batch hands back the very entry objects it was given.
        assertSame(first, result.entries[0]);
        assertSame(tip, result.entries[1]);
        assertSame(last, result.entries[2]);
        // Only the tip (index 1, so position 3 + 1 * 2 = 5) lacks a video and is reported as
        // ERROR_UNSUPPORTED.
        assertArrayEquals(new int[]{5}, result.errorPositions);
        assertArrayEquals(new int[]{VideoResolver.ERROR_UNSUPPORTED}, result.errors);
    }

    @Test
    public void anErrorGivenToTheBatchIsReportedForEveryEntry() {
        Result result = new Result();

        // Two entries get positions 3 and 5.
        batch(result, new PregnancyFeed.VideoEntry(ContentType.VIDEO_JW),
                new PregnancyFeed.VideoEntry(ContentType.VIDEO_JW))
                .resolve(VideoResolver.ERROR_NO_CONNECTION);

        assertEquals(1, result.calls);
        // The error passed to resolve is reported for both entries, even though both are videos
        // that would otherwise resolve.
        assertArrayEquals(new int[]{3, 5}, result.errorPositions);
        assertArrayEquals(new int[]{VideoResolver.ERROR_NO_CONNECTION, VideoResolver.ERROR_NO_CONNECTION},
                result.errors);
    }
}
