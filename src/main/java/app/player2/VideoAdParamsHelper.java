/*
 * Receives standard ad parameters for the video screen. It removes the loader that produced them,
 * found by this helper's loader id, and then shows the video fragment with the same arguments.
 */
package app.player2;

import android.os.Bundle;

import com.zennezo.ad.StandardAdParamsLoader;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.ui.video.VideoActivity;

public final class VideoAdParamsHelper extends StandardAdParamsLoader.Helper {

    public final VideoActivity activity;

    public VideoAdParamsHelper(VideoActivity activity, VideoActivity host, loader2.LoaderManager2 loaderManager) {
        super(host, loaderManager, 0);
        this.activity = activity;
    }

    @Override
    public final void onStandardAdParams(final Bundle args) {
        final VideoActivity activity = this.activity;
        NavigationUtils.destroyLoader(loader2.LoaderManager.getInstance(activity), getLoaderId());
        activity.showVideoFragment(args);
    }
}
