package app.feed;

import android.text.TextUtils;
import android.util.Log;

import app.ads2.ContentSource;
import app.log.CrashLog;

/**
 * One check of a daily feed entry (DailyFeedCommand's rule list; the article rules are
 * app.rules.RuleEntry kinds 4 to 15). Kinds: 0 NoDescriptionEntryRule, 1 NoNullUidRule,
 * 2 NoNullUrlRule, 3 NoTitleEntryRule. The feed reader keeps the entry's Id (GUID) in url and its
 * link in name. A failing check is logged by the rule itself: the GUID and URL checks to the crash
 * log, the others to logcat.
 */
public final class FeedFilter {
    public final int kind;

    public FeedFilter(int kind) {
        this.kind = kind;
    }

    public boolean accept(ContentSource entry) {
        switch (kind) {
            case 0:
                if (TextUtils.isEmpty(entry.description)) {
                    Log.e("NoDescriptionEntryRule", "Entry without description: " + entry.url);
                    return false;
                }
                return true;
            case 1:
                if (TextUtils.isEmpty(entry.url)) {
                    CrashLog.logError("NoNullUidRule", "Entry without GUID: " + entry.title);
                    return false;
                }
                return true;
            case 2:
                if (TextUtils.isEmpty(entry.name)) {
                    CrashLog.logError("NoNullUrlRule", "Entry without URL: " + entry.url);
                    return false;
                }
                return true;
            default:
                if (TextUtils.isEmpty(entry.title)) {
                    Log.e("NoTitleEntryRule", "Entry without title: " + entry.url);
                    return false;
                }
                return true;
        }
    }
}
