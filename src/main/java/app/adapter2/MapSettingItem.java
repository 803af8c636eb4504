/*
 * Presents a Profile as a toggleable setting whose title is the profile id and whose subtitle is
 * the first name. The toggle state lives in the attached EmailSubscriptionStatus, keyed by profile
 * id; with no status attached, reading gives null and writing does nothing.
 */
package app.adapter2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

import app.ads2.EmailSubscriptionStatus;
import app.ads2.Profile;

public final class MapSettingItem extends SettingItem {
    public final Profile key;
    public EmailSubscriptionStatus map;

    public MapSettingItem(@NonNull Profile key) {
        this.key = key;
    }

    @Override
    public final Object getData() {
        return key;
    }

    @Override
    public final String getTitle() {
        return key.id;
    }

    @Nullable
    @Override
    public final String getSubtitle() {
        return key.firstName;
    }

    @Nullable
    @Override
    public final Boolean getValue() {
        if (this.map == null) {
            return null;
        }
        final String id = this.key.id;
        HashMap<String, Boolean> map = this.map.statuses;

        // An id that is absent from the map, or mapped to null, reads as false.
        return map.containsKey(id) ? Boolean.TRUE.equals(map.get(id)) : false;
    }

    @Override
    public final void setValue(Boolean value) {
        if (this.map != null) {
            final String id = this.key.id;

            this.map.statuses.put(id, value);
        }
    }
}
