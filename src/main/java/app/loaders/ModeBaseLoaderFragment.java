package app.loaders;

import android.content.Context;

import com.zennezo.utils.BaseLoaderHelper;

import app.delegate2.ViewCallbacks;
import loader2.LoaderCallbacks;
import loader2.LoaderManager2;

public abstract class ModeBaseLoaderFragment extends BaseLoaderHelper {
    public final static String MODE_KEY = ModeBaseLoaderFragment.class.getName() + ".MODE";

    /**
     * A single instance is created per helper, and onCreateLoaderCallback always returns it.
     */
    public final ViewCallbacks loaderCallbacks = new ViewCallbacks(this, 23);

    public ModeBaseLoaderFragment(Context context, LoaderManager2 loaderManager) {
        super(context, loaderManager, 4);
    }

    @Override
    public final LoaderCallbacks onCreateLoaderCallback() {
        return loaderCallbacks;
    }
}
