/*
 * Reads a user's notification settings by numeric user id and returns them in the result bundle.
 * buildUrl forms the settings path from the id, and parseResponse turns the JSON into a
 * NotificationSettings object. deliverResult then writes SUCCESS and stores that object under
 * SETTINGS_DATA_KEY. The id is the only state this class adds; it counts in equality and is
 * parceled after the superclass state.
 */
package app.community;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import app.ads2.NotificationSettings;
import app.bridge.status.ResultStatus;

import java.io.IOException;
import java.util.Objects;

import android.util.JsonReader;
import okhttp3.Request;

public final class NotificationSettingsCommand extends UserServiceCommand {

    public static final String SETTINGS_DATA_KEY = NotificationSettingsCommand.class.getName() + ".SETTINGS";

    public static final Parcelable.Creator<NotificationSettingsCommand> CREATOR = new TypedParcelCreator(12);

    public final long userId;

    public NotificationSettingsCommand(Account account, long userId) {
        super(account);
        this.userId = userId;
    }

    public NotificationSettingsCommand(@NonNull Parcel in) {
        super(in);
        // Read after the superclass fields, matching the order in writeToParcel.
        this.userId = in.readLong();
    }

    @Override
    public final void buildUrl(Uri.Builder builder, Request.Builder rb) {
        // The id is formatted in decimal, so 42 gives user/42/notification-settings.
        rb.url(builder.appendPath("user")
                .appendPath(String.valueOf(userId))
                .appendPath("notification-settings")
                .build()
                .toString());
    }

    @Override
    public final void deliverResult(int resultCode, Bundle out, @NonNull Object data) {
        // The cast relies on data coming from parseResponse; any other type throws
        // ClassCastException.
        NotificationSettings settings = (NotificationSettings) data;
        ResultStatus.SUCCESS.writeToBundle(resultCode, out);
        out.putParcelable(SETTINGS_DATA_KEY, settings);
    }

    @Override
    public final Object parseResponse(@NonNull JsonReader reader) throws IOException {
        return ResponseParsers.readSettings(reader);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        NotificationSettingsCommand that = (NotificationSettingsCommand) o;
        return userId == that.userId;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(super.hashCode(), userId);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.userId);
    }
}
