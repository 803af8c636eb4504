/*
 * Watches a view's width and, each time it changes to a new positive value that is larger than the
 * activity's avatar size, posts message 0 to the activity's handler with half of the spare width
 * as its first argument.
 */
package com.zennezo.ui;

import android.view.View;

public final class AvatarLayoutChangeListener
        implements View.OnLayoutChangeListener {
    public final UpdateAvatarActivity activity;
    public int lastWidth;

    public AvatarLayoutChangeListener(UpdateAvatarActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLayoutChange(
            View v,
            int left,
            int top,
            int right,
            int bottom,
            int oldLeft,
            int oldTop,
            int oldRight,
            int oldBottom) {
        final int width = right - left;
        if (width > 0 && lastWidth != width) {
            lastWidth = width;
            final int avatarSize = activity.avatarSize;
            if (avatarSize > 0) {
                // Shift binds looser than minus, so this is (width - avatarSize) / 2 rounded down:
                // for a width of 300 and an avatar of 120, the offset is 90.
                final int offset = width - avatarSize >> 1;
                if (offset > 0) {
                    activity.handler.obtainMessage(0, offset, 0, null).sendToTarget();
                }
            }
        }
    }
}
