/*
 * Maps each lifecycle stage to a SectionHandler built with its own code and forwards dispatch to
 * it, so a stage can be passed around as a LifecycleHandler.
 */
package app.tracking4;

import android.content.Context;

import androidx.annotation.NonNull;

import app.consent2.CommonUtils;
import app.consent3.SectionHandler;

public enum LifecycleEvent implements LifecycleHandler {
    INIT(new SectionHandler(7)),
    ON_CREATE(new SectionHandler(8)),
    ON_START(new SectionHandler(9)),
    ON_RESUME(new SectionHandler(10)),
    ON_PAUSE(new SectionHandler(11)),
    ON_STOP(new SectionHandler(12)),
    ON_DESTROY(new SectionHandler(13));

    public final LifecycleHandler handler;

    LifecycleEvent(@NonNull LifecycleHandler handler) {
        this.handler = handler;
    }

    @Override
    public void dispatch(@NonNull Context context, @NonNull CommonUtils listener) {
        // Each call runs on the single handler created with the constant.
        handler.dispatch(context, listener);
    }
}
