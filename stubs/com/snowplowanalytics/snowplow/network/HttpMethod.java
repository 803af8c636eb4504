package com.snowplowanalytics.snowplow.network;

/** Stand-in for the Snowplow tracker (3.x API, not served): how events are sent to the collector. */
public enum HttpMethod {
    GET,
    POST
}
