/*
 * Drives a playlist share load through a LoaderManager. startLoad packs the provider, playlist id,
 * share URL and force-refresh flag into a Bundle under the EXTRA_ keys and passes it to load. If
 * the provider or playlist id is missing, it destroys this helper's loader instead. Loader
 * callbacks come from one Delegate built with this helper, and subclasses get results through
 * onItemsLoaded.
 */
package app.loaders;

import app.consent.util.IntentActions;
import app.delegate2.Delegate;

import com.zennezo.ui.NavigationUtils;
import com.zennezo.utils.BaseLoaderHelper;

import loader2.LoaderCallbacks;
import androidx.loader.app.LoaderManager;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

public abstract class PlaylistShareLoader extends BaseLoaderHelper {

    public static final String EXTRA_PLAYLIST_ID =
            PlaylistShareLoader.class.getName() + ".PLAYLIST_ID";
    public static final String EXTRA_PROVIDER =
            PlaylistShareLoader.class.getName() + ".PROVIDER";
    public static final String EXTRA_SHARE_URL =
            PlaylistShareLoader.class.getName() + ".SHARE_URL";

    /**
     * Created once per helper and returned on every request, so the loader always talks to the
     * same callback object.
     */
    public final Delegate callback = new Delegate(this, 20);

    public PlaylistShareLoader(Context context, LoaderManager loaderManager, int loaderId) {
        super(context, loaderManager, loaderId);
    }

    public final void startLoad(String provider, String playlistId, String shareUrl, boolean init, boolean forceRefresh) {
        int loaderId = getLoaderId();
        LoaderManager loaderManager = getLoaderManager();
        // TextUtils.isEmpty is true for both null and empty strings. shareUrl is not checked and
        // may be null.
        if(TextUtils.isEmpty(provider) || TextUtils.isEmpty(playlistId)) {
            // Destroy any running loader with this loaderId
            NavigationUtils.destroyLoader(loaderManager, loaderId);
            return;
        }
        // Capacity 4 matches the four entries put below.
        Bundle args = new Bundle(4);
        args.putString(EXTRA_PROVIDER, provider);
        args.putString(EXTRA_PLAYLIST_ID, playlistId);
        args.putString(EXTRA_SHARE_URL, shareUrl);
        args.putBoolean(IntentActions.EXTRA_FORCE_REFRESH, forceRefresh);
        this.load(args, init);
    }

    public abstract void onItemsLoaded(ArrayList items);

    @Override
    public final LoaderCallbacks onCreateLoaderCallback() {
        return this.callback;
    }
}
