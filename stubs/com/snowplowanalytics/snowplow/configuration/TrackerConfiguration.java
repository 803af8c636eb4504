/*
 * The Tracker in this stub ignores the log level and base64encoding and always sends plain ue_pr
 * and co, where the real tracker, with base64 on by default, sends ue_px and cx.
 */
package com.snowplowanalytics.snowplow.configuration;

import com.snowplowanalytics.snowplow.tracker.LogLevel;

/**
 * Stand-in for the Snowplow tracker's settings. The stand-in adds no automatic contexts or
 * automatic events whatever these say; it keeps the application id sent with each event, and
 * with user anonymisation on it sends no user id.
 */
public class TrackerConfiguration {
    private final String appId;
    private LogLevel logLevel = LogLevel.OFF;
    private boolean base64encoding = true;
    private boolean userAnonymisation;

    public TrackerConfiguration(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public boolean isBase64encoding() {
        return base64encoding;
    }

    public boolean isUserAnonymisation() {
        return userAnonymisation;
    }

    public TrackerConfiguration userAnonymisation(boolean enabled) {
        this.userAnonymisation = enabled;
        return this;
    }

    public TrackerConfiguration logLevel(LogLevel level) {
        this.logLevel = level;
        return this;
    }

    public TrackerConfiguration base64encoding(boolean enabled) {
        this.base64encoding = enabled;
        return this;
    }

    public TrackerConfiguration platformContext(boolean enabled) {
        return this;
    }

    public TrackerConfiguration applicationContext(boolean enabled) {
        return this;
    }

    public TrackerConfiguration installAutotracking(boolean enabled) {
        return this;
    }

    public TrackerConfiguration exceptionAutotracking(boolean enabled) {
        return this;
    }

    public TrackerConfiguration lifecycleAutotracking(boolean enabled) {
        return this;
    }

    public TrackerConfiguration sessionContext(boolean enabled) {
        return this;
    }

    public TrackerConfiguration geoLocationContext(boolean enabled) {
        return this;
    }

    public TrackerConfiguration screenContext(boolean enabled) {
        return this;
    }

    public TrackerConfiguration screenViewAutotracking(boolean enabled) {
        return this;
    }

    public TrackerConfiguration diagnosticAutotracking(boolean enabled) {
        return this;
    }
}
