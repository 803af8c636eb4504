/*
 * A parcelable command that takes a Context and a string and returns any object.
 */
package app.bridge.status;

import android.content.Context;
import android.os.Parcelable;

public interface CommandExecutor extends Parcelable {
    Object execute(Context context, String str);
}
