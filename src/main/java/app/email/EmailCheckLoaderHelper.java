package app.email;

import android.content.Context;

import androidx.loader.app.LoaderManager;

import app.delegate2.Delegate;
import app.ui.widgets.EmailSuggestionHelper;

import com.zennezo.utils.BaseLoaderHelper;

/**
 * Runs the e-mail check (a suggested spelling of the typed address, from the server) on one
 * loader id for the sign-up screen's e-mail field. The loader is a TokenLoader made and answered
 * by {@link #loaderCallbacks} (Delegate kind 2), which hands the suggestion to the field's
 * {@link EmailSuggestionHelper}.
 */
public final class EmailCheckLoaderHelper extends BaseLoaderHelper {

    /** The address to check (loader arguments). */
    public static final String ARG_EMAIL = EmailCheckLoaderHelper.class.getName() + ".EMAIL";

    /**
     * True when the check was asked for by the form itself (not on leaving the field): an empty
     * suggestion, or one equal to the address, then counts as the address being accepted.
     */
    public static final String ARG_ASYNC = EmailCheckLoaderHelper.class.getName() + ".ASYNC";

    /** The same instance serves every load of this helper. */
    public final Delegate loaderCallbacks = new Delegate(this, 2);

    /** The field's helper; it registers itself here when it is made. */
    public EmailSuggestionHelper suggestionHelper;

    public EmailCheckLoaderHelper(Context context, LoaderManager loaderManager, int loaderId) {
        super(context, loaderManager, loaderId);
    }

    @Override
    public LoaderManager.LoaderCallbacks<?> onCreateLoaderCallback() {
        return loaderCallbacks;
    }
}
