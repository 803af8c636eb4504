/*
 * Extends the baby sizes loader so each background load first runs a WeekByWeekLoader task with
 * the loader's context, then returns the parent loader's outcome.
 */
package com.zennezo.ui.fragment;

import android.content.Context;

import com.zennezo.utils.Outcome;

import app.loaders2.BabySizesLoader;
import app.community.WeekByWeekLoader;

public final class PrefetchLoader extends BabySizesLoader {

    public PrefetchLoader(Context context, int maxWeek, boolean currentBaby, boolean localeAware) {
        super(context, maxWeek, currentBaby, localeAware);
    }

    @Override
    public final Outcome loadInBackground() {
        // Runs the prefetch task before the sizes are loaded
        new WeekByWeekLoader().execute(getContext(), null);
        return super.loadInBackgroundOutcome();
    }
}
