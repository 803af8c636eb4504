package com.zennezo.ad.executors;

import static org.junit.Assert.assertEquals;

import androidx.annotation.NonNull;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * How a feed's ad slots are asked for, one after another: a slot without an ad moves on to the
 * next, so the feed still gets the ads of the others; a cancelled batch asks for no more and hands
 * the slots it never asked for back as cancelled.
 */
public class SerialRequestExecutorTest {

    /** Answers each slot at once: "none" has no ad, others get the ad "ad:slot". */
    private static final class Slots implements RequestHandler<String, String> {
        final List<String> asked = new ArrayList<>();
        final List<String> cancelled = new ArrayList<>();
        String cancelAfter;

        @Override
        public boolean postAdRequest(@NonNull BaseRequestExecutor<String, String> executor, @NonNull String slot) {
            asked.add(slot);
            if (slot.equals(cancelAfter)) {
                executor.cancelAll();
            }
            if (slot.startsWith("none")) {
                executor.setError(3, "No fill");
            } else {
                executor.setResult("ad:" + slot);
            }
            return true;
        }

        @Override
        public void cancelAdRequests(@NonNull BaseRequestExecutor<String, String> executor, @NonNull List<String> slots) {
            cancelled.addAll(slots);
        }

        @Override
        public void onCancelResult(@NonNull BaseRequestExecutor<String, String> executor, @NonNull String ad) {
        }
    }

    @Test
    public void slotWithoutAdLeavesTheOthersTheirAds() {
        Slots slots = new Slots();
        List<String> ads = NativeAdExecutorFactory.serialRequestExecutor(3, slots)
                .execute(Arrays.asList("top", "none-middle", "bottom"));
        assertEquals(Arrays.asList("top", "none-middle", "bottom"), slots.asked);
        assertEquals(Arrays.asList("ad:top", "ad:bottom"), ads);
    }

    @Test
    public void cancelledBatchStopsAndReturnsTheSlotsNotAskedFor() {
        Slots slots = new Slots();
        slots.cancelAfter = "second";
        List<String> ads = NativeAdExecutorFactory.serialRequestExecutor(4, slots)
                .execute(Arrays.asList("first", "second", "third", "fourth"));
        assertEquals(Arrays.asList("first", "second"), slots.asked);
        // The ad that arrives after the cancel is not handed out.
        assertEquals(Arrays.asList("ad:first"), ads);
        assertEquals(Arrays.asList("third", "fourth"), slots.cancelled);
    }
}
