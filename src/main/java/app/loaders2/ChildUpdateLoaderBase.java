/*
 * Base helper that runs child-update loaders through one LoaderManager, each addressed by an
 * explicit id; getLoaderId and the no-argument reconnect throw instead. startUpdate packs the
 * account, the original and updated child, and the current section, screen, consent snapshot and
 * healing mode into a Bundle, then restarts the loader under that id. Callers set those four
 * fields before calling startUpdate, because their values are read at that moment. Subclasses
 * implement onResult and onLoaderRemoved.
 */
package app.loaders2;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import app.ads2.Child;
import app.consent.util.IntentActions;
import app.taskloader.Loader;
import com.zennezo.ui.fragment.FragmentCallbacks;
import com.zennezo.utils.BaseLoaderHelper;
import androidx.loader.app.LoaderManager;
import com.zennezo.consent.inappconsent.snapshot.ConsentSnapshot;

public abstract class ChildUpdateLoaderBase extends BaseLoaderHelper {
    /**
     * The class-name prefix keeps the ORIGINAL, UPDATE, CONSENT_SNAPSHOT and HEALING_MODE keys
     * apart from other extras in the same Bundle, while the account, section and screen keys reuse
     * the shared intent extra names.
     */
    public static final String ACCOUNT_KEY = IntentActions.EXTRA_ACCOUNT;
    public static final String ORIGINAL_KEY = ChildUpdateLoaderBase.class.getName() + ".ORIGINAL";
    public static final String UPDATE_KEY = ChildUpdateLoaderBase.class.getName() + ".UPDATE";
    public static final String CONSENT_SNAPSHOT_KEY = ChildUpdateLoaderBase.class.getName() + ".CONSENT_SNAPSHOT";
    public static final String HEALING_MODE_KEY = ChildUpdateLoaderBase.class.getName() + ".HEALING_MODE";
    public static final String SECTION_KEY = IntentActions.EXTRA_SECTION;
    public static final String SCREEN_KEY = IntentActions.EXTRA_SCREEN;

    public ConsentSnapshot consentSnapshot;
    /**
     * -1 stands for no healing mode and is put into the Bundle unchanged.
     */
    public int healingMode = -1;

    public String section;
    public String screen;

    public ChildUpdateLoaderBase(Context context, LoaderManager lm) {
        super(context, lm, 0);
    }

    /**
     * True while the LoaderManager still holds a loader under id.
     */
    public final boolean hasLoader(int id) {
        return getLoaderManager().getLoader(id) != null;
    }

    /**
     * restartLoader drops any loader already registered under id and creates a new one from args,
     * so a second call with the same id replaces the pending update.
     */
    public final void startLoader(int id, Bundle args) {
        getLoaderManager().restartLoader(id, args, mLoaderCallbacks);
    }

    @Override
    public final int getLoaderId() {
        // Always throws: this helper manages several loaders, so there is no single id. Use
        // hasLoader, startLoader or restartIfActive with an explicit id.
        throw new UnsupportedOperationException();
    }

    public abstract void onResult(Loader loader, SyncResult2 data);

    public abstract void onLoaderRemoved(int id);

    /**
     * Does nothing when no loader exists for id; it never starts a new one. An existing loader is
     * reattached (initLoader keeps it), as BaseLoaderHelper.reconnect does.
     */
    public final void restartIfActive(int id) {
        if (getLoaderManager().getLoader(id) != null) {
            getLoaderManager().initLoader(id, null, mLoaderCallbacks);
        }
    }

    public final void startUpdate(int id, Account account, Child original, Child update) {
        // The capacity of 7 matches the seven entries put below. update must be non-null because
        // copy() is called on it unconditionally, while a null original is stored as null.
        Bundle params = new Bundle(7);
        params.putParcelable(ACCOUNT_KEY, account);
        params.putParcelable(ORIGINAL_KEY, original == null ? null : original.copy());
        params.putParcelable(UPDATE_KEY, update.copy());
        params.putString(SECTION_KEY, section);
        params.putString(SCREEN_KEY, screen);
        params.putParcelable(CONSENT_SNAPSHOT_KEY, consentSnapshot);
        params.putInt(HEALING_MODE_KEY, healingMode);
        startLoader(id, params);
    }

    @Override
    public final LoaderManager.LoaderCallbacks<?> onCreateLoaderCallback() {
        return mLoaderCallbacks;
    }

    /**
     * The same callbacks instance serves startLoader, restartIfActive and onCreateLoaderCallback.
     */
    public final FragmentCallbacks mLoaderCallbacks = new FragmentCallbacks(this, 20);

    @Override
    public final void reconnect() {
        // Throws so the inherited single-loader reconnect cannot be used here.
        throw new UnsupportedOperationException("Use #reconnect(int) instead");
    }
}
