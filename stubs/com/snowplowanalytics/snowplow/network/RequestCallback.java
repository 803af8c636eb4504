package com.snowplowanalytics.snowplow.network;

/** Stand-in for the Snowplow tracker: told how many events of a batch reached the collector. */
public interface RequestCallback {
    void onSuccess(int successCount);

    void onFailure(int successCount, int failureCount);
}
