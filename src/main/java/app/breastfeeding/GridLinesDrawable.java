/*
 * A Drawable that draws evenly spaced horizontal marks from the bottom of its padded content area
 * upward, leaving each mark's look to drawSegment. setScale sets the spacing as dataValue/dataMax
 * of the content height and setInsets sets the padding. Both invalidate only when a value changed.
 */
package app.breastfeeding;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.zennezo.utils.CommonUtils;

public abstract class GridLinesDrawable extends Drawable {

	public final Rect contentBounds;
	public int paddingLeft;
	public int paddingTop;
	public int paddingRight;
	public int paddingBottom;
	public double dataMax;
	public double dataValue;

	public GridLinesDrawable() {
		contentBounds = new Rect();
	}

	public abstract void drawSegment(@NonNull Canvas canvas,
			float lineRight, float lineY, int segmentIndex);

	public final void setInsets(int l, int t, int r, int b) {
		if (paddingLeft != l || paddingTop != t || paddingRight != r || paddingBottom != b) {
			paddingLeft = l;
			paddingTop = t;
			paddingRight = r;
			paddingBottom = b;
			invalidateSelf();
		}
	}

	public final boolean setScale(double dataMax, double dataValue) {
		if (CommonUtils.isNearlyEqual(this.dataMax, dataMax)
				&& CommonUtils.isNearlyEqual(this.dataValue, dataValue)) {
			return false;
		}
		this.dataMax = dataMax;
		this.dataValue = dataValue;
		invalidateSelf();
		return true;
	}

	@Override
	public final void draw(@NonNull Canvas canvas) {
		double dataMax = this.dataMax;
		// Written as !(x > 0) so that NaN, zero and negative values all skip drawing, as does a
		// zero-height content area below.
		if (!(dataMax > 0.0D)) {
			return;
		}
		double dataValue = this.dataValue;
		if (!(dataValue > 0.0D)) {
			return;
		}
		Rect contentBounds = this.contentBounds;
		float dataStepY = (float) (dataValue / dataMax) * contentBounds.height();
		if (!(dataStepY > 0.0F)) {
			return;
		}
		int segmentIndex = 0;
		// Example: height 200, dataMax 100 and dataValue 25 give a step of 50. Lines fall at the
		// bottom, then 50, 100 and 150 above it, and at the top itself, which the near-equal test
		// keeps despite float drift. That makes five segments, indexes 0 to 4.
		for (float lineY = contentBounds.bottom; lineY > contentBounds.top
				|| CommonUtils.isNearlyEqualFloat(lineY, contentBounds.top); lineY -= dataStepY) {
			drawSegment(canvas, contentBounds.right, lineY, segmentIndex++);
		}
	}

	@Override
	public void onBoundsChange(@NonNull Rect bounds) {
		super.onBoundsChange(bounds);
		int paddingLeft = this.paddingLeft;
		int paddingTop = this.paddingTop;
		int paddingRight = this.paddingRight;
		int paddingBottom = this.paddingBottom;
		// Insets are read only here, so values passed to setInsets reach contentBounds at the next
		// bounds change.
		contentBounds.set(bounds.left + paddingLeft, bounds.top + paddingTop,
				bounds.right - paddingRight, bounds.bottom - paddingBottom);
	}

}
