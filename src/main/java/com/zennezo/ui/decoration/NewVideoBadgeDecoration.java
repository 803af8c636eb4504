/*
 * Overlays a "new" badge on the visible list items whose video the current status reports as new.
 * The badge is drawn in onDrawOver, after the children, once for each matching child at that
 * child's position shifted by the fixed pixel offsets; no item space is reserved. Nothing is drawn
 * until setStatus has supplied a non-null status, and only view holders that implement
 * VideoIdProvider are checked.
 */
package com.zennezo.ui.decoration;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Px;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.model.VideoStatus;
import com.zennezo.ui.view.NewBadgeDrawable;
import com.qualalia.view.R;

public class NewVideoBadgeDecoration extends RecyclerView.ItemDecoration {

	/**
	 * One drawable is shared by every child; drawBadge moves the canvas instead of changing the
	 * drawable's bounds.
	 */
	public final NewBadgeDrawable badge;
	public final int verticalOffset;
	public final int horizontalOffset;
	@Nullable
	public VideoStatus status;

	public NewVideoBadgeDecoration(Context context,
	                               @Px int horizontalOffset,
	                               @Px int verticalOffset) {
		this.badge = new NewBadgeDrawable(context);
		this.verticalOffset = verticalOffset;
		this.horizontalOffset = horizontalOffset;
	}

	public static NewVideoBadgeDecoration getCarouseInstance(Context context) {
		Resources resources = context.getResources();
		int horizontalOffset = resources.getDimensionPixelOffset(R.dimen.new_badge_offset_horizontal_feeding_tools);
		int verticalOffset = resources.getDimensionPixelOffset(R.dimen.new_badge_offset_vertical_carousel);
		return new NewVideoBadgeDecoration(context, horizontalOffset, verticalOffset);
	}

	public static NewVideoBadgeDecoration getCommunityInlineVideoInstance(Context context) {
		Resources resources = context.getResources();
		int horizontalOffset = resources.getDimensionPixelOffset(R.dimen.new_badge_offset_horizontal_feeding_tools);
		int verticalOffset = resources.getDimensionPixelOffset(R.dimen.new_badge_offset_vertical_community_inline_video);
		return new NewVideoBadgeDecoration(context, horizontalOffset, verticalOffset);
	}

	/**
	 * getX and getY include the child's translation, so the badge follows an animating child; e.g.
	 * a child at x 40 with a horizontal offset of 8 gets its badge drawn from x 48. save and
	 * restore keep the translation out of later drawing.
	 */
	public final void drawBadge(Canvas c, View child) {
		c.save();
		c.translate(child.getX() + horizontalOffset, child.getY() + verticalOffset);
		badge.draw(c);
		c.restore();
	}

	public void setStatus(@Nullable VideoStatus status) {
		this.status = status;
	}

	@Override
	public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
		super.onDrawOver(c, parent, state);
		VideoStatus s;
		// Reading the field once into s means the same status is used for every child in this
		// pass.
		if ((s = this.status) != null) {
			for (int i = 0, e = parent.getChildCount(); i < e; ++i) {
				View child = parent.getChildAt(i);
				RecyclerView.ViewHolder holder = parent.getChildViewHolder(child);
				if (holder instanceof VideoIdProvider) {
					VideoIdProvider vip = (VideoIdProvider) holder;
					if (s.isNew(vip.getVideoId(), vip.getVideoProvider())) {
						drawBadge(c, child);
					}
				}
			}
		}
	}

	/**
	 * Holders report a video id and a provider, either of which may be null, and both are passed
	 * to isNew as given.
	 */
	public interface VideoIdProvider {
		@Nullable
		String getVideoId();

		@Nullable
		String getVideoProvider();
	}
}
