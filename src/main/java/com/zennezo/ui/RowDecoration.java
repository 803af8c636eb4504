/*
 * The constructor that is called sets the mode and the paint for good. The UpdateAvatarActivity
 * overload makes an anti-aliased gray fill for mode 0, and the Context overload makes a white
 * stroke whose width comes from a dimension resource, for mode 1. onDraw acts only in mode 0, so
 * the fill lies under the item views. onDrawOver acts only in mode 1, so the outlines lie over
 * them. In its other mode, each method defers to the superclass.
 */
package com.zennezo.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;
import com.zennezo.R;
import app.feed.ui.IconTextViewHolder;

/**
 * Mode 0 fills the area behind grouped items, mode 1 outlines the icons of icon rows.
 */
public final class RowDecoration extends RecyclerView.ItemDecoration {
	public final Paint paint;
	public final int mode;

	/**
	 * Passing an UpdateAvatarActivity picks this more specific overload, which gives mode 0.
	 */
	public RowDecoration(UpdateAvatarActivity context) {
		this.mode = 0;
		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.paint.setColor(ContextCompat.getColor(context, R.color.colorGray30));
	}

	public RowDecoration(@NonNull Context context) {
		this.mode = 1;
		final Paint rectPaint = new Paint();
		rectPaint.setColor(Color.WHITE);
		rectPaint.setStrokeWidth(context.getResources().getDimension(R.dimen.v7_user_circle_stroke_width));
		rectPaint.setStyle(Paint.Style.STROKE);
		this.paint = rectPaint;
	}

	@Override
	public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
		switch (mode) {
			case 0: {
				final int length = parent.getChildCount();
				// The bounds start at opposite extremes so that the first grouped child sets them.
				// With no grouped child they stay inverted, bottom > top fails, and nothing is
				// drawn. Example: tops of 100 and 300 with bottoms of 200 and 400 give one
				// rectangle from 100 to 400.
				int top = Integer.MAX_VALUE, bottom = Integer.MIN_VALUE,
						left = Integer.MAX_VALUE, right = Integer.MIN_VALUE;
				for (int i = 0; i < length; ++i) {
					final View childView = parent.getChildAt(i);
					final RecyclerView.ViewHolder childHolder = parent.getChildViewHolder(childView);
					if (childHolder instanceof GroupedItemHolder) {
						// Layout edges ignore translation, so the fill follows layout positions,
						// not animated ones.
						left = Math.min(left, childHolder.itemView.getLeft());
						top = Math.min(top, childHolder.itemView.getTop());
						right = Math.max(right, childHolder.itemView.getRight());
						bottom = Math.max(bottom, childHolder.itemView.getBottom());
					}
				}
				if (bottom > top) {
					// Only the horizontal extent is clamped to the padded content area; the top
					// and bottom follow the children even into the padding.
					final int adjustedLeft = Math.max(left, parent.getPaddingLeft());
					final int adjustedRight = Math.min(right, parent.getWidth() - parent.getPaddingRight());
					c.drawRect(adjustedLeft, top, adjustedRight, bottom, this.paint);
				}
				break;
			}
			default: {
				super.onDraw(c, parent, state);
				break;
			}
		}
	}

	@Override
	public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
		switch (mode) {
			case 1: {
				final int length = parent.getChildCount();
				if (length > 0) {
					for (int i = 0; i < length; ++i) {
						final View childView = parent.getChildAt(i);
						final RecyclerView.ViewHolder childHolder = parent.getChildViewHolder(childView);
						if (childHolder instanceof IconTextViewHolder) {
							final View iconView = ((IconTextViewHolder) childHolder).iconView;
							// The icon centre in parent coordinates is the row's offset, plus the
							// icon's offset and translation, plus half its size. The radius is
							// half the icon height.
							final float centerX = childView.getLeft() + iconView.getLeft() +
									iconView.getTranslationX() + iconView.getWidth() / 2f;
							final float centerY = childView.getTop() + iconView.getTop() +
									iconView.getTranslationY() + iconView.getHeight() / 2f;
							c.drawCircle(centerX, centerY, iconView.getHeight() / 2f, this.paint);
						}
					}
				}
				break;
			}
			default: {
				super.onDrawOver(c, parent, state);
				break;
			}
		}
	}
}
