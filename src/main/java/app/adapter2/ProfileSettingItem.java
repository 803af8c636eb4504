/*
 * Exposes a Report's label, note and enabled flag as a setting, and writes the toggle straight
 * back into the report.
 */
package app.adapter2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.feed.model.Report;

/**
 *  Implementation for the {@link app.feed.model.Report}
 */
public final class ProfileSettingItem extends SettingItem {
    public final Report profile;

    public ProfileSettingItem(@NonNull Report profile) {
        this.profile = profile;
    }

    @Override
    public final Object getData() {
        return profile;
    }

    @Override
    public final String getTitle() {
        return profile.label;
    }

    @Nullable
    @Override
    public final String getSubtitle() {
        return profile.note;
    }

    @Nullable
    @Override
    public final Boolean getValue() {
        return profile.enabled;
    }

    @Override
    public final void setValue(Boolean value) {
        // Unboxing makes a null value throw NullPointerException before the report changes.
        this.profile.enabled = value.booleanValue();
    }
}
