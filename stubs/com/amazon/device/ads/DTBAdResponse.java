// Stand-in for the Amazon Publisher Services SDK (com.amazon.device.ads, not served): a bid, with the
// custom targeting that the app adds to its ad server request. The stand-in's bids are plain: one
// display bid per slot asked for, whose targeting names the slot's size and a bid id.
package com.amazon.device.ads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DTBAdResponse {
    private final List<DTBAdSize> ads = new ArrayList<>();
    private final String bidId;

    protected DTBAdResponse() {
        this(Collections.emptyList(), "");
    }

    DTBAdResponse(List<DTBAdSize> sizes, String bidId) {
        ads.addAll(sizes);
        this.bidId = bidId;
    }

    public List<DTBAdSize> getDTBAds() {
        return ads;
    }

    public Map<String, List<String>> getDefaultDisplayAdsRequestCustomParams() {
        Map<String, List<String>> params = new LinkedHashMap<>();
        if (!ads.isEmpty()) {
            List<String> slots = new ArrayList<>();
            for (DTBAdSize size : ads) {
                slots.add(size.getWidth() + "x" + size.getHeight());
            }
            params.put("amzn_b", Collections.singletonList(bidId));
            params.put("amznslots", slots);
        }
        return params;
    }

    public Map<String, String> getDefaultVideoAdsRequestCustomParams() {
        Map<String, String> params = new LinkedHashMap<>();
        if (!ads.isEmpty()) {
            params.put("amzn_b", bidId);
            params.put("amznslots", ads.get(0).getWidth() + "x" + ads.get(0).getHeight());
        }
        return params;
    }
}
