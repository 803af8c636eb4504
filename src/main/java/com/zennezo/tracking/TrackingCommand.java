package com.zennezo.tracking;

import android.content.Context;

/**
 * A tracking operation that can be checked with isSupported, optionally delayed, and then
 * executed.
 */
public interface TrackingCommand {
    String GROUP_ID_IMPRESSION = "impression";
    String GROUP_ID_VIEW = "view";

    String GROUP_ID_TAP = "tap";

    String GROUP_ID_SCROLL_REACH = "scroll_reach";

    String GROUP_ID_SURVEY = "survey";

    /**
     * Type values run consecutively from 0 to 12, with TYPE_ARTICLE_FEEDBACK_TAP = 12. They appear
     * in getId strings. Inserting a constant in the middle shifts every later value, so new types
     * belong at the end.
     */
    int TYPE_ENTRY_TAP = 0;
    int TYPE_ENTRY_VIEW = 1;
    int TYPE_VIDEO_IMPRESSION = TYPE_ENTRY_VIEW + 1;
    int TYPE_SUBLANDING_TAP = TYPE_VIDEO_IMPRESSION + 1;
    int TYPE_SUBLANDING_VIEW = TYPE_SUBLANDING_TAP + 1;
    int TYPE_SCROLL_REACH = TYPE_SUBLANDING_VIEW + 1;
    int TYPE_RECOMMENDED_READING_VIEW = TYPE_SCROLL_REACH + 1;
    int TYPE_RECOMMENDED_READING_TAP = TYPE_RECOMMENDED_READING_VIEW + 1;
    int TYPE_SURVEY_VIEW =  TYPE_RECOMMENDED_READING_TAP + 1;
    int TYPE_SURVEY_START = TYPE_SURVEY_VIEW + 1;
    int TYPE_PROMO_MODULE_VIEW = TYPE_SURVEY_START + 1;
    int TYPE_PROMO_MODULE_TAP = TYPE_PROMO_MODULE_VIEW + 1;
    int TYPE_ARTICLE_FEEDBACK_TAP = TYPE_PROMO_MODULE_TAP + 1;

    // 2 seconds.
    long IMPRESSION_DELAY = 2000L;

    String getId();

    int getType();

    /**
     * Method used to make distinguishing between each command type.
     * @return group id.
     */
    String getGroupId();

    /**
     * Notifies whenever current command supports tracking operation.
     * @return {@code true} if command supported and valid to run, {@code false} otherwise.
     */
    boolean isSupported();

    /**
     * Instructs whenever current tracking command must be delayed for some time.
     * @return {@code true} if tracking cmd must be delayed, {@code false} otherwise.
     */
    boolean isDelayed();

    /**
     * Returns the time in milliseconds that this action hasn't been yet executed,
     * if this command is marked as delayed.
     * @return time to live in milliseconds, if this command is marked as delayed, {@code 0} otherwise.
     */
    long getDelay();

    /**
     * Executes tracking operation using provided {@link Context} and {@link TrackingManager2}.
     * @param context instance of {@link Context} to be used to run tracking operation.
     * @param tm {@link TrackingManager2} used to track this command.
     */
    void execute(Context context, TrackingManager2 tm);
}
