/*
 * Wraps doLoad so that an IllegalStateException is logged under the concrete class's name and
 * becomes null instead of propagating. Other exceptions still reach LoadTask.call, which also
 * returns null for them.
 */
package app.widget;

import android.content.Context;
import android.util.Log;

import java.util.List;

public abstract class SafeLoadTask extends LoadTask {

    public SafeLoadTask(int resultType, Context context) {
        super(resultType, context);
    }

    public abstract List doLoad(Context context);

    @Override
    public final List loadItems(Context context) {
        try {
            return doLoad(context);
        } catch (IllegalStateException e) {
            Log.e(getClass().getName(), "", e);
            return null;
        }
    }
}
