/*
 * Base for survey loaders: it gives the BaseLoaderHelper a fixed loader id of 16 and returns a
 * single InstallerLoaderCallbacks, created with this object and the value 6, whenever callbacks
 * are requested.
 */
package app.loaders2;

import android.content.Context;

import app.stories.InstallerLoaderCallbacks;

import com.zennezo.utils.BaseLoaderHelper;

import androidx.loader.app.LoaderManager;

public abstract class AbstractSurveyLoader extends BaseLoaderHelper {
    public static final String SURVEY_IDS_KEY = AbstractSurveyLoader.class.getName() + ".SURVEY_IDS";
    public static final String MAX_VIEWS_COUNT_KEY =
            AbstractSurveyLoader.class.getName() + ".MAX_VIEWS_COUNT";

    public final InstallerLoaderCallbacks loaderCallbacks = new InstallerLoaderCallbacks(this, 6);

    public AbstractSurveyLoader(Context context, LoaderManager lm) {
        super(context, lm, 16);
    }

    /**
     * Final, so subclasses cannot swap the callbacks object the helper uses.
     */
    @Override
    public final LoaderManager.LoaderCallbacks<?> onCreateLoaderCallback() {
        return loaderCallbacks;
    }



}
