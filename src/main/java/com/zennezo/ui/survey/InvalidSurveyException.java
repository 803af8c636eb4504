/*
 * Checked exception that carries only a message describing an invalid survey.
 */
package com.zennezo.ui.survey;

public class InvalidSurveyException extends Exception {
    public InvalidSurveyException(String message) {
        super(message);
    }
}
