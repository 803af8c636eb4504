package com.snowplowanalytics.snowplow.emitter;

/** Stand-in for the Snowplow tracker: how many events are sent in one request. */
public enum BufferOption {
    Single(1),
    DefaultGroup(10),
    HeavyGroup(25);

    private final int code;

    BufferOption(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
