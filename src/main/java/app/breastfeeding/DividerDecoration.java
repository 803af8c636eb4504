/*
 * Holds a divider's drawing state: the drawable, an offset, a listener, a Paint set to the given
 * color and two reusable Rects. The constructor does not set spacing or rect, so they start at 0
 * and null.
 */
package app.breastfeeding;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public final class DividerDecoration {
	public final Drawable divider;
	public final float offset;
	public final PositionListener listener;
	public final Paint paint;
	public int spacing;
	public final Rect bounds;
	public final Rect tempBounds;
	public RectF rect;

	public DividerDecoration(PositionListener listener, Drawable divider, int color, float offset) {
		this.listener = listener;
		this.divider = divider;
		this.offset = offset;
		this.paint = new Paint();
		this.paint.setColor(color);
		this.bounds = new Rect();
		this.tempBounds = new Rect();
	}
}
