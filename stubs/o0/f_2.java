// Stand-in for the renamed loader manager type f_2 of the loader library (its app package, here
// o0). o0.b_2 is the one implementation; it hands on to the project's loader2.LoaderManager2.
package o0;

import android.os.Bundle;

import app.taskloader.Loader;
import loader2.LoaderCallbacks;

public abstract class f_2 {
    /** The loader of this id, or null when there is none. */
    public abstract Loader b(int id);

    /** Starts the loader of this id, or reconnects to the one that exists (initLoader). */
    public abstract Loader c(int id, Bundle args, LoaderCallbacks callbacks);

    /** Starts a new loader of this id, dropping the one that exists (restartLoader). */
    public abstract Loader d(int id, Bundle args, LoaderCallbacks callbacks);

    /** Stops and removes the loader of this id. */
    public abstract void destroyLoader(int id);
}
