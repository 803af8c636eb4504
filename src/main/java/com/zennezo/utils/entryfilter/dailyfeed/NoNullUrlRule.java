/*
 * Rejects daily-feed entries whose link is null or empty. isValid writes the failure to the crash
 * log with the entry's guid. explainError returns the same guid-based text prefixed with the rule
 * name.
 */
package com.zennezo.utils.entryfilter.dailyfeed;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.utils.entryfilter.Rule;
import com.zennezo.utils.log.Log;

public class NoNullUrlRule implements Rule<PregnancyFeed.Entry> {

    @Override
    public boolean isValid(@NonNull PregnancyFeed.Entry entry) {
        if (TextUtils.isEmpty(entry.getLink())) {
            Log.crashlytics("NoNullUrlRule", "Entry without URL: " +
                    entry.getGuid());
            return false;
        }
        return true;
    }

    @Override
    public String explainError(@NonNull PregnancyFeed.Entry entry) {
        return "NoNullUrlRule. Entry without URL: " + entry.getGuid();
    }
}
