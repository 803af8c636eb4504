package com.zennezo.content.model;

/**
 * Deprecated constants stay declared; removing or reordering any entry shifts ordinal values.
 */
public enum ContentType {

    DAILY_TIP,
    WEB_ARTICLE, // Web Article
    @Deprecated
    VIDEO_BRIGHTCOVE, // Brightcove Video
    @Deprecated
    VIDEO_IGN, // IGN Video
    VIDEO_JW, // JW Video
    TEST_SCREENING, // Test Screening
    DFP_ADS, // DFP Ad
    UNKNOWN
}
