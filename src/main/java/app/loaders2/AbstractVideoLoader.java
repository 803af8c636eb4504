/*
 * Base for video loaders that takes a user id and parallel provider and video id arrays.
 * requestLoad packs them into a Bundle and asks the BaseLoaderHelper to load. It forces a reload
 * only when the loader already registered under this id was built with different values.
 * Subclasses receive results through onVideosLoaded, and the callbacks object is a BannerDelegate
 * built with this object and 7.
 */
package app.loaders2;

import android.content.Context;
import android.os.Bundle;

import java.util.Arrays;

import app.ads2.StringPairArray;

import app.consent.util.IntentActions;

import com.zennezo.utils.BaseLoaderHelper;

import app.stories.BannerDelegate;

import loader2.LoaderCallbacks;
import androidx.loader.app.LoaderManager;

public abstract class AbstractVideoLoader extends BaseLoaderHelper {
    public static final String VIDEO_IDS_KEY = AbstractVideoLoader.class.getName() + ".VIDEO_IDS";
    public static final String PROVIDERS_KEY = AbstractVideoLoader.class.getName() + ".PROVIDERS";

    public final BannerDelegate loaderCallbacks = new BannerDelegate(this, 7);

    public abstract void onVideosLoaded(StringPairArray videos);

    public AbstractVideoLoader(Context context, LoaderManager lm, int loaderId) {
        super(context, lm, loaderId);
    }

    public final void requestLoad(long userId, String[] providers,
                                  String[] videoIds) {
        // Check that parallel arrays are non-empty and have the same dimension.
        if (videoIds.length > 0 && videoIds.length == providers.length) {
            Bundle args = new Bundle(3);
            args.putLong(IntentActions.EXTRA_USER_ID, userId);
            args.putStringArray(VIDEO_IDS_KEY, videoIds);
            args.putStringArray(PROVIDERS_KEY, providers);
            // The loader under getLoaderId() must be a VideoProvidersLoader, or this cast throws.
            // Null means none exists yet, and then forceLoad stays false.
            VideoProvidersLoader loaderInstance = (VideoProvidersLoader)
                    getLoaderManager().getLoader(getLoaderId());
            // Arrays.equals is order-sensitive, so the same ids in another order also force a
            // reload.
            boolean forceLoad = loaderInstance != null && (
                    userId != loaderInstance.userId ||
                            !Arrays.equals(videoIds, loaderInstance.videoIds) ||
                            !Arrays.equals(providers, loaderInstance.providers));
            load(args, forceLoad);
        }
    }

    @Override
    public final LoaderManager.LoaderCallbacks<Object> onCreateLoaderCallback() {
        return loaderCallbacks;
    }
}
