package com.zennezo.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * What the survey screen ({@link SurveyActivity}) offers the steps it hosts: a step's result or
 * its no-op, messages to the screen's handler, leaving the survey, going back a question, and the
 * screen-tracking names the steps report under. The screen's ActivityMessageHandler (kind 0)
 * delivers the messages posted with sendToHandler to {@link MessageListener#onMessage}.
 */
public interface SurveyScreenCallbacks extends MessageListener {

    /** A step finished with a result (as the answers to sync); the screen moves on from it. */
    void onStepResult(int step, @Nullable Bundle result);

    /** A step ended without anything to do. */
    void onStepNoOp(int stepId, @Nullable Bundle args);

    /** Posts a message to the screen's handler; dropped while the screen has none. */
    void sendToHandler(int what, @Nullable Bundle args);

    /** Leaves the survey with a result code, returning its id and state to the caller. */
    void onSurveyExit(int result, @Nullable Bundle args);

    /** Goes back one question; false when there is none to go back to. */
    boolean moveToPreviousQuestion();

    String getScreenName();

    String getScreenCategory();

    void trackScreenHidden();

    /** The screen the survey was opened from. */
    @Nullable
    String getScreenReferrer();

    boolean isScreenTrackingAllowed();
}
