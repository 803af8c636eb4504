package com.zennezo.ad.executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.annotation.NonNull;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The feed's ad slots asked for all at once: an ad that loads after the batch has returned is
 * handed back through onCancelResult, not lost.
 */
public class ParallelRequestExecutorTest {

    @Test
    public void adLoadedAfterTheBatchEndedIsHandedBack() {
        List<String> lateAds = new ArrayList<>();
        BaseRequestExecutor<String, String> executor = NativeAdExecutorFactory.parallelRequestExecutor(1,
                new RequestHandler<String, String>() {
                    @Override
                    public boolean postAdRequest(@NonNull BaseRequestExecutor<String, String> executor, @NonNull String slot) {
                        // The screen is left while the ad still loads.
                        executor.cancelAll();
                        return true;
                    }

                    @Override
                    public void cancelAdRequests(@NonNull BaseRequestExecutor<String, String> executor, @NonNull List<String> slots) {
                    }

                    @Override
                    public void onCancelResult(@NonNull BaseRequestExecutor<String, String> executor, @NonNull String ad) {
                        lateAds.add(ad);
                    }
                });
        assertTrue(executor.execute(Collections.singletonList("top")).isEmpty());
        executor.setResult("ad:top");
        assertEquals(Collections.singletonList("ad:top"), lateAds);
    }
}
