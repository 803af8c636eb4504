/*
 * Draws a play badge over RecyclerView rows whose view holders implement VideoItem. The badge
 * drawable is created once and reused for every row. For each matching child, the row's video id
 * and content id are passed to videoStateChecker.addIfUnique, and the badge is drawn at a fixed
 * offset from the child's position only when that call returns true. Nothing is drawn while
 * videoStateChecker is null.
 */
package app.decor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.ads2.StringPairArray;

import app.ui.widgets.TextBadgeDrawable;

import com.zennezo.R;

public final class VideoOverlayDecoration extends RecyclerView.ItemDecoration {

    public final TextBadgeDrawable badge;
    public final int horizontalOffset;
    public final int verticalOffset;
    /**
     * Left null by the constructor, which keeps the overlay off until it is assigned.
     */
    public StringPairArray videoStateChecker;

    public VideoOverlayDecoration(Context context, int horizontalOffset, int verticalOffset) {
        badge = new TextBadgeDrawable(context);
        this.verticalOffset = verticalOffset;
        this.horizontalOffset = horizontalOffset;
    }

    /**
     * Reads both badge offsets as pixel dimensions from resources and builds the decoration with
     * them.
     */
    public static VideoOverlayDecoration create(Context context) {
        Resources res = context.getResources();
        final int hOffset =
                res.getDimensionPixelOffset(R.dimen.views_video_play_badge_horizontal_offset);
        final int vOffset =
                res.getDimensionPixelOffset(R.dimen.views_video_play_badge_vertical_offset);
        return new VideoOverlayDecoration(context, hOffset, vOffset);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        if (videoStateChecker != null) {
            TextBadgeDrawable d = badge;
            int count = parent.getChildCount();
            for (int i = 0; i < count; ++i) {
                View child = parent.getChildAt(i);
                RecyclerView.ViewHolder h = parent.getChildViewHolder(child);
                if (h instanceof VideoItem) {
                    VideoItem item = (VideoItem) h;
                    if (videoStateChecker.addIfUnique(item.getVideoId(), item.getContentId())) {
                        // Saving and restoring keeps the translation from carrying over into the
                        // next badge or into later drawing.
                        c.save();
                        // getX and getY include translation, so the badge follows its row during
                        // animations.
                        c.translate(child.getX() + horizontalOffset,
                                child.getY() + verticalOffset);
                        d.draw(c);
                        c.restore();
                    }
                }
            }
        }
    }
}
