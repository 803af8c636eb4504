// Stand-in for the Amazon Publisher Services SDK (com.amazon.device.ads, not served): a bid request for
// one or more slots. A load is answered, on the main thread, with a plain bid for the slots asked
// for; with fill switched off by a test (AdRegistration.setNoFill), with a NO_FILL failure; with no
// slot, with a REQUEST_ERROR. A stopped request answers nothing.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class DTBAdRequest {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final DTBAdNetworkInfo networkInfo;
    private final List<DTBAdSize> sizes = new ArrayList<>();
    private volatile boolean stopped;

    public DTBAdRequest(DTBAdNetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
    }

    public void setSizes(DTBAdSize... sizes) {
        this.sizes.clear();
        this.sizes.addAll(Arrays.asList(sizes));
    }

    public void loadAd(final DTBAdCallback callback) {
        final List<DTBAdSize> asked = new ArrayList<>(sizes);
        final boolean fill = !AdRegistration.isNoFill();
        handler.post(() -> {
            if (stopped) {
                return;
            }
            if (asked.isEmpty()) {
                callback.onFailure(new AdError(AdError.ErrorCode.REQUEST_ERROR, "No slot was set for the request."));
            } else if (!fill) {
                callback.onFailure(AdError.noFill());
            } else {
                callback.onSuccess(new DTBAdResponse(asked, UUID.randomUUID().toString()));
            }
        });
    }

    public void stop() {
        stopped = true;
        handler.removeCallbacksAndMessages(null);
    }
}
