/*
 * Click handler, held through WeakClickListener, that bookmarks or records a timed content entry
 * in whichever fragment it was built for.
 */
package com.zennezo.ui.fragment;

import android.view.View;

import androidx.annotation.NonNull;

import app.ads2.TimedEntry;

import com.zennezo.R;
import com.zennezo.ui.WeakClickListener;

public final class ItemBindAction extends WeakClickListener {
    public final TimedEntry slot;
    /**
     * 0 treats the fragment as a PregnancySummaryFragment. Any other value treats it as a
     * ParentingFeedFragment.
     */
    public final int kind;

    public ItemBindAction(BaseCallbackFragment fragment, TimedEntry slot, int kind) {
        super(fragment);
        this.kind = kind;
        this.slot = slot;
    }

    @Override
    public final void onViewClicked(View v, @NonNull Object fragment) {
        switch (kind) {
            case 0: {
                final PregnancySummaryFragment frag = (PregnancySummaryFragment) fragment;
                // Acts only while the fragment is attached to a host. The view is tagged as
                // tracking-processed before the entry's content and start are passed on.
                if (frag.getHost() != null) {
                    v.setTag(R.id.tracking_processed, Boolean.TRUE);
                    PregnancySummaryFragment.addBookmark(frag, slot.content, slot.start);
                }
                break;
            }
            default: {
                final ParentingFeedFragment frag = (ParentingFeedFragment) fragment;
                if (frag.getHost() != null) {
                    v.setTag(R.id.tracking_processed, Boolean.TRUE);
                    ParentingFeedFragment.sendRecordCommand(frag, slot.content, slot.start);
                }
                break;
            }
        }
    }
}
