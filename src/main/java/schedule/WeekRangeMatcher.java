/*
 * Passes a message whose app-version rule includes this app's version code. The field named week
 * holds the value from CommonUtils.getAppVersionCode.
 */
package schedule;

import android.content.Context;

import com.zennezo.utils.CommonUtils;

import consent.webview.BootstrapHelper;

import app.inappmessage.Message;
import app.inappmessage.AppVersionRange;

public final class WeekRangeMatcher extends BootstrapHelper {
    public final int week;

    public WeekRangeMatcher(Context context) {
        super(21);
        int week = CommonUtils.getAppVersionCode(context);
        this.week = week;
    }

    @Override
    public final boolean matches(Object o) {
        Message message = (Message) o;

        AppVersionRange subject = message.getRules().getAppVersion();
        // A missing range passes every message. Both bounds are inclusive: with min 100 and max
        // 200, a code of 200 passes and 201 fails.
        if (subject != null) {
            if (this.week < subject.min || this.week > subject.max) {
                return false;
            }
        }
        return true;
    }
}
