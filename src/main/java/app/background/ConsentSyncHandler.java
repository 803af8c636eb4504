package app.background;

import android.content.Context;

/**
 * The context that PregnancyTrackerView builds its circle image views with (kind 6, the one kind
 * that is created), handed on to its reveal helper.
 */
public final class ConsentSyncHandler {
    public final Context context;
    public final int kind;

    public ConsentSyncHandler(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }
}
