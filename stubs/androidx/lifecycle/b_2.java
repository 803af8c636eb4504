// Stand-in for the lifecycle library's reflective callback info under its renamed name b_2: the
// @OnLifecycleEvent methods of an observer class by event (a), and their invocation. The real
// ClassesInfoCache of lifecycle-common finds and calls them.
package androidx.lifecycle;

import java.util.List;
import java.util.Map;

public final class b_2 {
    public final Map<Lifecycle.Event, ?> a;

    b_2(ClassesInfoCache.CallbackInfo info) {
        this.a = info.mEventToHandlers;
    }

    /** Calls each handler for the event on target, last registered first. */
    public static void a(List<?> handlers, LifecycleOwner source, Lifecycle.Event event, Object target) {
        if (handlers != null) {
            for (int i = handlers.size() - 1; i >= 0; i--) {
                ((ClassesInfoCache.MethodReference) handlers.get(i)).invokeCallback(source, event, target);
            }
        }
    }
}
