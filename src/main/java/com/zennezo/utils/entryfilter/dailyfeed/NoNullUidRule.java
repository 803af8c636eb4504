/*
 * Rejects daily-feed entries whose guid is null or empty. Since the guid is missing, the entry is
 * identified by its title in the crash log. explainError reports that same title.
 */
package com.zennezo.utils.entryfilter.dailyfeed;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.utils.entryfilter.Rule;
import com.zennezo.utils.log.Log;

public class NoNullUidRule implements Rule<PregnancyFeed.Entry> {

    @Override
    public boolean isValid(@NonNull PregnancyFeed.Entry entry) {
        if (TextUtils.isEmpty(entry.getGuid())) {
            Log.crashlytics("NoNullUidRule", "Entry without GUID: " +
                    entry.getTitle());
            return false;
        }
        return true;
    }

    @Override
    public String explainError(@NonNull PregnancyFeed.Entry entry) {
        return "NoNullUidRule. Entry without GUID: " + entry.getTitle();
    }
}
