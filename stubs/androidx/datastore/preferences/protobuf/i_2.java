// Stand-in for the renamed class i_2 (a library-package name no served artifact holds): the host of
// an account authorization flow (app.account.AuthFlow) - an activity or a fragment that owns the
// loader with id a, named b in logs.
package androidx.datastore.preferences.protobuf;

import android.content.Context;

import app.background.AuthLoaderCallbacks;
import loader2.LoaderManager2;

public abstract class i_2 {
    public final int a;
    public final String b;

    public i_2(int loaderId, String name) {
        this.a = loaderId;
        this.b = name;
    }

    /** The host's context. */
    public abstract Context b();

    /** The host's loader manager. */
    public abstract LoaderManager2 c();

    /** Whether the host is attached. */
    public abstract boolean f();

    /** Whether the host may start a request now. */
    public abstract boolean g();

    /** The callbacks of the authorization loader with the given id and request code. */
    public abstract AuthLoaderCallbacks h(int loaderId, int requestCode);
}
