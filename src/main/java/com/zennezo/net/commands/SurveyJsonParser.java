package com.zennezo.net.commands;

import android.util.JsonReader;

import androidx.annotation.NonNull;

import app.community.ResponseParsers;

import com.zennezo.ui.survey.InvalidSurveyException;
import com.zennezo.ui.survey.Survey;
import com.zennezo.ui.survey.SurveyDataHolder;
import com.zennezo.ui.survey.SurveyResult;

import java.io.IOException;
import java.util.List;

/**
 * The survey responses of the survey commands, read by ResponseParsers (one survey with its
 * rollups, or the list of incomplete surveys).
 */
public final class SurveyJsonParser {

    private SurveyJsonParser() {
    }

    @NonNull
    public static SurveyDataHolder parseSurveyData(@NonNull JsonReader reader)
            throws InvalidSurveyException, IOException {
        SurveyResult result = ResponseParsers.readSurvey(reader);
        return new SurveyDataHolder(result.survey, result.result);
    }

    @NonNull
    public static List<Survey> parseSurveys(@NonNull JsonReader reader) throws IOException {
        return ResponseParsers.readSurveyList(reader);
    }
}
