// Stand-in for the renamed loader callbacks interface a_2 of the loader library (its app package,
// here o0): creates the loader for an id and gets its results and its reset. o0.b_2 runs it on
// the project's loader manager (loader2).
package o0;

import android.os.Bundle;

public interface a_2 {
    p0.e_2 onCreateLoader(int id, Bundle args);

    void onLoadFinished(p0.e_2 loader, Object data);

    void onLoaderReset(p0.e_2 loader);
}
