/*
 * Loads video state under loader id 163 for a community group detail screen and hands the result
 * to that fragment's section decoration. It then has the RecyclerView redraw its decorations so
 * the overlays reflect the result. If the fragment has no decoration, the loaded result is
 * dropped.
 */
package com.zennezo.ui.fragment;

import androidx.loader.app.LoaderManager;

import android.content.Context;

import app.decor.VideoOverlayDecoration;
import app.loaders2.AbstractVideoLoader;
import app.ads2.StringPairArray;

public final class DecorationLoader extends AbstractVideoLoader {

    public final CommunityGroupDetailFragment fragment;

    public DecorationLoader(CommunityGroupDetailFragment fragment, Context context, LoaderManager loaderManager) {
        super(context, loaderManager, 163);
        this.fragment = fragment;
    }

    @Override
    public final void onVideosLoaded(StringPairArray videos) {
        CommunityGroupDetailFragment fragment = this.fragment;
        VideoOverlayDecoration decoration = fragment.sectionDecoration;
        if (decoration != null) {
            decoration.videoStateChecker = videos;
            fragment.recyclerView.invalidateItemDecorations();
        }
    }
}
