// Stand-in for the consent SDK's network request handler (not served). Only the members the app's
// copy of the SDK calls: the context it was made with (a) and whether the consent record being
// migrated to the CMP flow is anonymous (j).
package com.lansano.otpublishers.headless.Internal.Network;

import android.content.Context;
import android.content.SharedPreferences;

import com.lansano.otpublishers.headless.Public.DataModel.OTSdkParams;

public final class g_2 {

    public final Context a;

    public g_2(Context context) {
        this.a = context;
    }

    /**
     * Whether the consent of {@code preferences} belongs to an anonymous data subject: its
     * identifier is the one the SDK generated (identifier type 1; an absent type counts as 1, as
     * the SDK's upgrade step reads it) rather than one the app set.
     */
    public boolean j(OTSdkParams sdkParams, SharedPreferences preferences) {
        return preferences.getInt("OTT_DATA_SUBJECT_IDENTIFIER_TYPE", 1) == 1;
    }
}
