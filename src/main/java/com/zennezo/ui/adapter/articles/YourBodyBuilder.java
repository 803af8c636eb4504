/*
 * Lets a builder receive a week's symptoms list, the card's callback and its saved state, any of
 * which may be null.
 */
package com.zennezo.ui.adapter.articles;

import androidx.annotation.Nullable;

import com.zennezo.content.model.PregnancyWeekSummary;
import com.zennezo.ui.adapter.MyPregnancyAdapterState;

public interface YourBodyBuilder {

	void setSymptoms(@Nullable PregnancyWeekSummary.ListArticle symptoms, @Nullable WeekByWeekBuilder.Callback callback, @Nullable MyPregnancyAdapterState symptomsState);
}
