/*
 * Maps each daily feed mode to the provider that builds its Daily Reads view holders, returning a
 * new provider instance on every call.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;

import androidx.annotation.NonNull;

import com.zennezo.content.model.DailyFeedMode;

public final class DailyReadsEntryViewHolderProviderFactory {
    @NonNull
    public static DailyReadsEntryViewHolderProvider getLayoutProvider(@NonNull Context context, @NonNull DailyFeedMode dailyFeedMode) {

        // PREGNANCY, TWINS and CHILD all get a PregnancyReadsProvider. A null mode throws
        // NullPointerException at the switch.
        switch (dailyFeedMode) {
            case PREGNANCY:
                return new PregnancyReadsProvider();
            case TWINS:
            case CHILD:
                return new PregnancyReadsProvider();
            case HEALING:
                return new HealingReadsProvider();
            case TRYING_TO_CONCEIVE:
                return new TryingToConceiveReadsProvider();
            case SUBLANDING:
                return new SublandingReadsProvider();

        }
        // Reached for any mode without a case above, including constants that the switch does not
        // list.
        throw new IllegalArgumentException("Unsupported DailyFeedMode: " + dailyFeedMode);
    }
}
