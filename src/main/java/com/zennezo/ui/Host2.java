/*
 * Sizes grid cells for the activity adapter's AvatarItem list. An item with view type 3 takes one
 * span, and every other item takes the layout's full spanCount, which fills a whole row.
 */
package com.zennezo.ui;

import avatar.AvatarItem;
import app.feed.ui.BaseHolder;
import app.dialog2.AutoFitGridLayoutManager;

import java.util.ArrayList;

public final class Host2 extends BaseHolder {

    public final UpdateAvatarActivity activity;
    public final AutoFitGridLayoutManager layout;

    public Host2(UpdateAvatarActivity activity, AutoFitGridLayoutManager m) {
        this.activity = activity;
        this.layout = m;
    }

    @Override
    public final int getItemSize(int position) {
        return ((AvatarItem) ((ArrayList) this.activity.adapter.items).get(position)).getViewType() == 3 ?
                1 : this.layout.spanCount;
    }
}
