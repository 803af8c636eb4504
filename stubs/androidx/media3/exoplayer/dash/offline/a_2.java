// Stand-in for the renamed executor a_2 (a library name no served artifact holds): kind 0 runs each
// task at once on the calling thread, as a direct executor does; other kinds post it to the main
// thread.
package androidx.media3.exoplayer.dash.offline;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class a_2 implements Executor {
    public final int kind;

    public a_2(int kind) {
        this.kind = kind;
    }

    @Override
    public void execute(Runnable command) {
        if (kind == 0) {
            command.run();
        } else {
            new Handler(Looper.getMainLooper()).post(command);
        }
    }
}
