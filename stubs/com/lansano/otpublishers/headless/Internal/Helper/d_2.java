// Stand-in for the consent SDK's consent-change notifier (not served): for every purpose group and
// SDK whose consent changed, the SDK broadcasts an intent whose action is the group's or SDK's id,
// with the new status (1 given, 0 denied) in the "OTT_EVENT_STATUS" extra (as the SDK stand-in's own
// saves report it), limited to the app's
// own package (the SDK's documented way to listen for one category's changes). Only the members
// the app's copy of the SDK calls (cmp.consent.a_2 after saving the CMP statuses).
package com.lansano.otpublishers.headless.Internal.Helper;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import java.util.Iterator;

public final class d_2 {

    public static final String EXTRA_CONSENT_STATUS =
            com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK.EXTRA_STATUS;

    private final Context context;

    public d_2(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Broadcasts the changed purpose groups: id -> new status. */
    public void F(JSONObject changedGroups) {
        broadcast(changedGroups);
    }

    /** Broadcasts the changed SDKs: id -> new status. */
    public void u(JSONObject changedSdks) {
        broadcast(changedSdks);
    }

    private void broadcast(JSONObject changes) {
        if (changes == null) {
            return;
        }
        Iterator<String> ids = changes.keys();
        while (ids.hasNext()) {
            String id = ids.next();
            Intent intent = new Intent(id);
            intent.putExtra(EXTRA_CONSENT_STATUS, changes.optInt(id, -1));
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }
}
