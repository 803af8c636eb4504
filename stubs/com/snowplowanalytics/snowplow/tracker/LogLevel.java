package com.snowplowanalytics.snowplow.tracker;

/** Stand-in for the Snowplow tracker's log levels. */
public enum LogLevel {
    OFF,
    ERROR,
    DEBUG,
    VERBOSE
}
