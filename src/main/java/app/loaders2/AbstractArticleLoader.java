/*
 * Base for article loaders: it passes a fixed loader id of 260 to the BaseLoaderHelper and returns
 * the same ConsentCallbacks, built around this object, every time callbacks are requested.
 */
package app.loaders2;

import android.content.Context;

import app.consent3.ConsentCallbacks;

import com.zennezo.utils.BaseLoaderHelper;

import loader2.LoaderCallbacks;
import androidx.loader.app.LoaderManager;

public abstract class AbstractArticleLoader extends BaseLoaderHelper {
    /**
     * The class name is joined to article_id with no dot between them.
     */
    public static final String ARTICLE_ID_KEY = AbstractArticleLoader.class.getName() + "article_id";

    public final ConsentCallbacks loaderCallbacks = new ConsentCallbacks(this);

    public AbstractArticleLoader(Context context, LoaderManager loaderManager) {
        super(context, loaderManager, 260);
    }

    @Override
    public final LoaderCallbacks onCreateLoaderCallback() {
        return loaderCallbacks;
    }
}
