/*
 * Loader helper base that passes 4 to BaseLoaderHelper and always returns one shared
 * ViewCallbacks, built with this helper and 23, as its loader callbacks.
 */
package app.loaders;

import android.content.Context;

import com.zennezo.utils.BaseLoaderHelper;

import app.delegate2.ViewCallbacks;
import loader2.LoaderCallbacks;
import androidx.loader.app.LoaderManager;

public abstract class ModeBaseLoaderFragment extends BaseLoaderHelper {
    /**
     * Resolves to this class's full name followed by ".MODE".
     */
    public final static String MODE_KEY = ModeBaseLoaderFragment.class.getName() + ".MODE";

    public final ViewCallbacks loaderCallbacks = new ViewCallbacks(this, 23);

    public ModeBaseLoaderFragment(Context context, LoaderManager loaderManager) {
        super(context, loaderManager, 4);
    }

    @Override
    public final LoaderCallbacks onCreateLoaderCallback() {
        return loaderCallbacks;
    }
}
