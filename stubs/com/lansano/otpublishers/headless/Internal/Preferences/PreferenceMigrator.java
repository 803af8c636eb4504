// Stand-in for the consent SDK's profile preferences pair (not served): the default user's file and
// the active profile's file, built in multi-profile mode (CmpDataManager, VendorListTvFragment; the
// same step as Helper.b_2.y). Every caller throws it away and reads neither file through it, so it
// only holds the two files; nothing is copied between them.
package com.lansano.otpublishers.headless.Internal.Preferences;

import android.content.SharedPreferences;

public final class PreferenceMigrator {

    public final SharedPreferences from;
    public final SharedPreferences profile;

    public PreferenceMigrator(SharedPreferences from, SharedPreferences profile) {
        this.from = from;
        this.profile = profile;
    }
}
