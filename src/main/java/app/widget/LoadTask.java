/*
 * Base for background loads run as a Callable. call runs loadItems with the stored context and
 * pairs a non-null list with resultType in a ContributorKey. A null list or any exception gives a
 * null result, so a caller cannot tell a failure from no data.
 */
package app.widget;

import android.content.Context;

import java.util.List;
import java.util.concurrent.Callable;

import util.ContributorKey;

public abstract class LoadTask implements Callable<ContributorKey> {
    public final Context context;
    public final int resultType;

    public LoadTask(int resultType, Context context) {
        this.resultType = resultType;
        this.context = context;
    }

    public abstract List loadItems(Context context);

    @Override
    public final ContributorKey call() {
        List items;
        try {
            items = loadItems(context);
            if (items != null) {
                return new ContributorKey(resultType, items);
            }
            return null;
        } catch (Exception ignored) {
            return null;
        }
    }
}
