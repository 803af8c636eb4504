// Stand-in for WorkManager's Logger under its renamed name s_2, with its members under their renamed
// names (d the shared logger, a its level, a/b/c debug, warning, error): the real Logger writes.
package androidx.work;

import android.util.Log;

public final class s_2 {
    private static final s_2 INSTANCE = new s_2();

    /** The lowest level logged (WorkManager's default). */
    public final int a = Log.INFO;

    private s_2() {
    }

    public static s_2 d() {
        return INSTANCE;
    }

    public void a(String tag, String message) {
        Logger.get().debug(tag, message);
    }

    public void b(String tag, String message) {
        Logger.get().warning(tag, message);
    }

    public void c(String tag, String message, Throwable throwable) {
        Logger.get().error(tag, message, throwable);
    }
}
