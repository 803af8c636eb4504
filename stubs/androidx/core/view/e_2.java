// Stand-in for the renamed shared helper e_2 (the core library holds no such class): an owner
// reference b with the kind of role it plays for that owner. DeepDailyTipsActivity hands it to
// its loader manager as the callbacks of its tip loader (kind 16); no loader of a tip from its
// link is in this version, so creating one fails.
package androidx.core.view;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

public class e_2 implements LoaderManager.LoaderCallbacks<Object> {
    public final Object b;
    public final int kind;

    public e_2(Object owner, int kind) {
        this.b = owner;
        this.kind = kind;
    }

    @NonNull
    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        throw new UnsupportedOperationException("No loader of kind " + kind);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Object> loader, Object data) {
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Object> loader) {
    }
}
