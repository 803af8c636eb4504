package app.community;

import android.os.Bundle;
import android.os.Parcelable;

import app.bridge.status.ResultStatus;

import java.net.HttpURLConnection;

/**
 * The status step for an account that cannot ask the server (no auth token): it succeeds without a
 * request and holds no status, so the readers see the flags as unknown.
 */
public final class DefaultUserStatusCommand extends JobSchedulingCommand {

    public static final Parcelable.Creator<DefaultUserStatusCommand> CREATOR = new TypedParcelCreator(14);

    @Override
    public final Bundle buildResult() {
        Bundle result = new Bundle(2);
        ResultStatus.SUCCESS.writeToBundle(HttpURLConnection.HTTP_OK, result);
        return result;
    }

    @Override
    public final void writeToParcel(android.os.Parcel dest, int flags) {
    }

    @Override
    public final boolean equals(Object o) {
        return o != null && o.getClass() == DefaultUserStatusCommand.class;
    }

    @Override
    public final int hashCode() {
        return DefaultUserStatusCommand.class.hashCode();
    }
}
