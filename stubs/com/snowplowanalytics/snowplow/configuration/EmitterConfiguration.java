/*
 * Keeps only batching and the callback; the real class has far more emitter settings.
 */
package com.snowplowanalytics.snowplow.configuration;

import com.snowplowanalytics.snowplow.emitter.BufferOption;
import com.snowplowanalytics.snowplow.network.RequestCallback;

/** Stand-in for the Snowplow tracker: batching of events and the delivery callback. */
public class EmitterConfiguration {
    private BufferOption bufferOption = BufferOption.Single;
    private RequestCallback requestCallback;

    public EmitterConfiguration bufferOption(BufferOption option) {
        this.bufferOption = option;
        return this;
    }

    public EmitterConfiguration requestCallback(RequestCallback callback) {
        this.requestCallback = callback;
        return this;
    }

    public BufferOption getBufferOption() {
        return bufferOption;
    }

    public RequestCallback getRequestCallback() {
        return requestCallback;
    }
}
