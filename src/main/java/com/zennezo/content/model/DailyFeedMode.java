package com.zennezo.content.model;

/**
 * Which daily feed the content service returns: each mode has the name that the feed request
 * carries (the mode parameter).
 */
public enum DailyFeedMode {
    PREGNANCY("pregnancy"),
    CHILD("child"),
    HEALING("healing"),
    TRYING_TO_CONCEIVE("ttc"),
    SUBLANDING("sublanding"),
    TWINS("twins");

    private final String apiName;

    DailyFeedMode(String apiName) {
        this.apiName = apiName;
    }

    public String getApiName() {
        return apiName;
    }
}
