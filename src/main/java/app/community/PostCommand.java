/*
 * Variant of GetUserCommand that returns the parsed Pregnancy entry in the result bundle under
 * EXTRA_ENTRY, or an error when nothing was parsed.
 */
package app.community;

import android.accounts.Account;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.ads2.Pregnancy;
import app.bridge.status.ResultStatus;

public final class PostCommand extends GetUserCommand {
    public static final String EXTRA_ENTRY;
    public static final Parcelable.Creator<PostCommand> CREATOR = new TypedParcelCreator(2);

    public PostCommand(Parcel parcel) {
        super(parcel);
    }

    public PostCommand(int type, Account account, String id) {
        super(type, account, id);
    }

    @Override
    public final void deliverUser(Pregnancy pregnancy, int statusCode, Bundle bundle) {
        // A null entry is reported as an error that keeps the same status code.
        if (pregnancy != null) {
            bundle.putParcelable(EXTRA_ENTRY, pregnancy);
            ResultStatus.SUCCESS.writeToBundle(statusCode, bundle);
            return;
        }
        ResultStatus.ERROR.writeToBundle(statusCode, bundle);
    }

    @Override
    public final void onSuccess(int statusCode, Bundle bundle, Object obj) {
        // The parsed object is cast to Pregnancy, so any other type throws ClassCastException
        // here.
        deliverUser((Pregnancy) obj, statusCode, bundle);
    }

    static {
        String name = PostCommand.class.getName();
        // The key is the class name followed by .ENTRY.
        EXTRA_ENTRY = ".ENTRY".length() != 0 ? name.concat(".ENTRY") : new String(name);
    }
}
