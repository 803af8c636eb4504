package app.tracking4;

import android.content.Context;

import com.zennezo.content.commands.TrackSurveyViewed;

/**
 * Records that a survey card stayed on screen: after a 2 s delay (cancelled when the card leaves
 * the screen first) one survey-view row is inserted for the user. The survey filter counts these
 * rows to hide a survey once it has been seen its maximum number of times in a week.
 */
public final class SurveyViewEvent implements ModuleFeature {
    public final long userId;
    public final long surveyId;

    public SurveyViewEvent(long userId, long surveyId) {
        this.userId = userId;
        this.surveyId = surveyId;
    }

    @Override
    public boolean isSupported() {
        // A survey id of -1 means no survey and is not tracked.
        return surveyId != -1L;
    }

    @Override
    public void setup(Context context, TrackingManager manager) {
        // The view time is taken when the command runs, not when it was built.
        TrackSurveyViewed.from(userId, surveyId, System.currentTimeMillis()).submit(context, null);
    }

    /** Views are delayed by getPriority() ms, so a card scrolled past at once is not counted. */
    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getType() {
        return 8;
    }

    @Override
    public String getId() {
        // For example "7:8:42" for user 7 and survey 42.
        return userId + ":" + getType() + ":" + surveyId;
    }

    @Override
    public String getGroupId() {
        return "view";
    }

    @Override
    public long getPriority() {
        return 2000L;
    }

    @Override
    public String toString() {
        return "SURVEY_VIEW[" + getId() + "]";
    }
}
