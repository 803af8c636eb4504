/*
 * Integer constants that name survey server error codes. The final class has no methods, and
 * INTERNAL_ERROR's negative value keeps it apart from the positive codes 1 through 10.
 */
package com.zennezo.net.commands;

public final class SurveyServerErrors {
    public static final int INTERNAL_ERROR = -999;
    public static final int SURVEY_NOT_FOUND = 1;
    public static final int QUESTION_NOT_ANSWERED = 2;
    public static final int QUESTION_ID_MISMATCH = 3;
    public static final int ANSWER_ID_MISMATCH = 4;
    public static final int MULTIPLE_ANSWERS_NOT_SUPPORTED = 5;
    public static final int SURVEY_ALREADY_COMPLETED = 6;
    public static final int QUESTION_ID_DUPLICATE = 7;
    public static final int ANSWER_ID_DUPLICATE = 8;
    public static final int DATABASE_FAILURE = 9;
    public static final int INVALID_USER_ID = 10;

}
