/*
 * Callback that receives the survey a user clicked.
 */
package com.zennezo.ui.adapter.viewholder;

import androidx.annotation.NonNull;

import com.zennezo.ui.survey.Survey;

public interface SurveyClickListener {
    void onSurveyClick(@NonNull Survey survey);
}
