package app.tracking4;

import android.content.Context;

import java.util.Locale;

/**
 * Records a survey (poll) start, sent at once: the "Poll_start" event with the screen params of
 * the section and page the survey was opened from. Only the survey id keys it, so a survey
 * counts as started once per tracking session whatever screen it is opened from.
 */
public final class SurveyStartEvent implements ModuleFeature {
    public final String section;
    public final String page;
    public final long surveyId;

    public SurveyStartEvent(String section, String page, long surveyId) {
        this.section = section;
        this.page = page;
        this.surveyId = surveyId;
    }

    @Override
    public boolean isSupported() {
        // A survey id of -1 means no survey and is not tracked.
        return surveyId != -1L;
    }

    @Override
    public void setup(Context context, TrackingManager manager) {
        var params = manager.buildScreenParams(section, page);
        params.put("PollID", String.valueOf(surveyId));
        manager.dispatchEvent(null, "Poll_start", params);
    }

    /** Starts are not delayed: they are dispatched when sent. */
    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public int getType() {
        return 9;
    }

    @Override
    public String getId() {
        // Locale.US keeps the digits ASCII, for example "9:42".
        return String.format(Locale.US, "%d:%d", getType(), surveyId);
    }

    @Override
    public String getGroupId() {
        return "survey";
    }

    @Override
    public long getPriority() {
        return 0L;
    }

    @Override
    public String toString() {
        return "SURVEY_START[" + surveyId + "]";
    }
}
