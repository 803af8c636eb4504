package com.snowplowanalytics.snowplow.configuration;

/** Stand-in for the Snowplow tracker: the user the events are about (sent as uid). */
public class SubjectConfiguration {
    private String userId;

    public SubjectConfiguration userId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getUserId() {
        return userId;
    }
}
