/*
 * Rejects daily-feed entries whose title is null or empty. isValid writes its own error log naming
 * the entry's guid. explainError returns the same text prefixed with the rule name.
 */
package com.zennezo.utils.entryfilter.dailyfeed;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.utils.entryfilter.Rule;
import com.zennezo.utils.log.Log;

public class NoTitleEntryRule implements Rule<PregnancyFeed.Entry> {

    @Override
    public boolean isValid(@NonNull PregnancyFeed.Entry entry) {
        if (TextUtils.isEmpty(entry.getTitle())) {
            Log.e("NoTitleEntryRule", "Entry without title: " +
                    entry.getGuid());
            return false;
        }
        return true;
    }

    @Override
    public String explainError(@NonNull PregnancyFeed.Entry entry) {
        return "NoTitleEntryRule. Entry without title: " + entry.getGuid();
    }
}
