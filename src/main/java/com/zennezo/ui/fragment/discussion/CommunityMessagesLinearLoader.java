/*
 * Video loader with id 172 for the linear messages screen. When video states arrive, it stores
 * them on the fragment's VideoOverlayDecoration and invalidates the RecyclerView's decorations so
 * the overlays are redrawn. If the decoration does not exist yet, the result is dropped.
 */
package com.zennezo.ui.fragment.discussion;

import android.content.Context;

import app.ads2.StringPairArray;
import app.decor.VideoOverlayDecoration;
import androidx.loader.app.LoaderManager;
import app.loaders2.AbstractVideoLoader;

public final class CommunityMessagesLinearLoader extends AbstractVideoLoader {
    public final CommunityMessagesLinearFragment fragment;

    public CommunityMessagesLinearLoader(
            CommunityMessagesLinearFragment fragment,
            Context context,
            LoaderManager loaderManager) {
        super(context, loaderManager, 172);
        this.fragment = fragment;
    }

    @Override
    public final void onVideosLoaded(StringPairArray result) {
        final CommunityMessagesLinearFragment fragment = this.fragment;
        final VideoOverlayDecoration decoration = fragment.itemDecoration;
        if (decoration != null) {
            decoration.videoStateChecker = result;
            fragment.recyclerView.invalidateItemDecorations();
        }
    }
}
