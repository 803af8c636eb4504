package com.zennezo.ui;

import androidx.recyclerview.widget.GridLayoutManager;

import app.adapter2.MixedContentAdapter;

/**
 * Span sizes of the avatar grid of {@link UpdateAvatarActivity}: an avatar (view type 3, the only
 * row type its MixedContentAdapter binds) takes one cell; any other row spans the whole width.
 */
public final class AvatarSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    public final UpdateAvatarActivity activity;
    public final GridLayoutManager layoutManager;

    public AvatarSpanSizeLookup(UpdateAvatarActivity activity, GridLayoutManager layoutManager) {
        this.activity = activity;
        this.layoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        MixedContentAdapter adapter = activity.avatarAdapter;
        return adapter == null || adapter.getItemViewType(position) == 3 ? 1 : layoutManager.getSpanCount();
    }
}
