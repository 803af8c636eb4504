/*
 * Prompt of type 12 whose completion check also triggers it: isComplete calls show when shouldShow
 * allows, and reports true only in that case.
 */
package app.tasks;

public final class SyncTask extends Prompt {
    @Override // app.tasks.Prompt
    public final int getType() {
        return 12;
    }

    @Override // app.tasks.Prompt
    public final boolean isComplete() {
        if (shouldShow()) {
            show();
            return true;
        }
        return false;
    }
}
