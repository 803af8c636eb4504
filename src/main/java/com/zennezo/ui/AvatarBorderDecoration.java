/*
 * Draws a teal circle and a white check mark over the one visible avatar cell whose link matches
 * the selection held in the shared AccessibilityLabels state. The paint, the drawable and a
 * scratch Rect are built once in the constructor, so drawing allocates nothing per frame.
 * onDrawOver runs after the children are drawn, so the marks sit on top of the avatar images.
 */
package com.zennezo.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;
import com.zennezo.R;
import com.zennezo.utils.CommonUtils;
import app.feed.ui.AvatarViewHolder;
import app.color.AccessibilityLabels;

/**
 * Avatar view border/check mark decoration.
 */
public final class AvatarBorderDecoration extends RecyclerView.ItemDecoration {
	public final AccessibilityLabels avatarState;
	public final Paint borderPaint;
	public final Drawable checkDrawable;
	/**
	 * Scratch rectangle that each matching draw overwrites; it holds nothing between frames.
	 */
	public final Rect bounds;

	public AvatarBorderDecoration(@NonNull UpdateAvatarActivity context, @NonNull AccessibilityLabels avatarState) {
		this.avatarState = avatarState;
		this.bounds = new Rect();
		final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setColor(ContextCompat.getColor(context, R.color.colorTeal));
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(context.getResources().getDimensionPixelOffset(
				R.dimen.profile_avatar_border_width));
		this.borderPaint = borderPaint;
		final Drawable checkDrawable =  CommonUtils.getDrawableCompat(context, R.drawable.wte_check_white_s);
		// Bounds start at the origin at the intrinsic size, so drawing only needs a canvas
		// translate to place the mark.
		checkDrawable.setBounds(0, 0, checkDrawable.getIntrinsicWidth(), checkDrawable.getIntrinsicHeight());
		this.checkDrawable = checkDrawable;
	}

	@Override
	public final void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
		// Nothing is marked while an uploaded avatar is selected
		if (this.avatarState.avatarType == 2) {
			return;
		}
		final int length = parent.getChildCount();
		for (int i = 0; i < length; ++i) {
			final View childView = parent.getChildAt(i);
			final RecyclerView.ViewHolder childHolder = parent.getChildViewHolder(childView);
			if (childHolder instanceof AvatarViewHolder) {
				final String avatarUri = (String) this.avatarState.avatarUri;
				final AvatarViewHolder holder = (AvatarViewHolder) childHolder;
				// Pending holders are never marked. TextUtils.equals treats two nulls as equal, so
				// a null link matches a null selection.
				if (!holder.pending && TextUtils.equals(holder.link, avatarUri)) {
					final Rect b = this.bounds;
					// Parent coordinates: the item's offset, plus the avatar's offset inside the
					// item, plus the item's current translation (for example during an animation),
					// truncated to an int.
					b.left = holder.itemView.getLeft() + holder.avatarView.getLeft() +
							(int) holder.itemView.getTranslationX();
					b.top = holder.itemView.getTop() + holder.avatarView.getTop() +
							(int) holder.itemView.getTranslationY();
					b.right = b.left + holder.avatarView.getWidth();
					b.bottom = b.top + holder.avatarView.getHeight();
					// The radius is half the avatar height, so a square avatar gets a circle that
					// touches its edges; the stroke is centred on that edge.
					c.drawCircle(b.centerX(), b.centerY(),
							b.height() / 2f, this.borderPaint);
					// The translate puts the check mark flush with the avatar's top-right corner.
					// save and restore keep it from shifting later drawing on the same canvas.
					c.save();
					c.translate(b.right - this.checkDrawable.getBounds().width(), b.top);
					this.checkDrawable.draw(c);
					c.restore();
					// Only the first match is marked, even if several children share the link.
					break;
				}
			}
		}
	}
}
