/*
 * Draws a TextView's text along a straight line in one of four orientations, picked by an integer
 * direction. The direction comes from the layout attributes, defaulting to 1, or from
 * setDirection. onMeasure stores the text's bounding box in textBounds and swaps width and height
 * for the two vertical directions. onDraw reads those same bounds to build a centred line for
 * drawTextOnPath, so drawing depends on an earlier measure of the current text.
 */
package com.zennezo.ui.adapter.viewholder.weekly;

import attrs.AspectRatioStyleable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class VerticalTextView extends AppCompatTextView {

    /**
     * Filled in onMeasure and read in onDraw; kept as fields so each draw allocates nothing new.
     */
    public final Rect textBounds = new Rect();
    public final Path textPath = new Path();

    /**
     * 0 and 1 lay the text out vertically, 2 and 3 horizontally.
     */
    public int direction;

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, AspectRatioStyleable.VERTICAL_TEXT_VIEW);
        try {
            // Index 0 of the styleable array; 1 is used when the attribute is absent.
            direction = ta.getInt(0, 1);
        } finally {
            ta.recycle();
        }
    }

    public void setDirection(int direction) {
        this.direction = direction;
        // Orientation decides which text dimension lies on which axis, so the view needs both a
        // new measure and a redraw.
        requestLayout();
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // super.onDraw is never called, so only this path text is drawn; save and restore bracket
        // the canvas state.
        Path path = textPath;
        path.reset();
        canvas.save();

        int w = getWidth();
        int h = getHeight();
        Rect r = textBounds;
        if (direction == 0) {
            // Direction 0 runs downward along the left edge of the centred text box, so glyphs
            // extend to the right of the line; e.g. w=100, h=200 and text 80x20 give a line from
            // (40,60) to (40,140).
            path.moveTo((w - r.height()) >> 1, (h - r.width()) >> 1);
            path.lineTo((w - r.height()) >> 1, (h + r.width()) >> 1);
        } else if (direction == 1) {
            // Direction 1 runs upward along the right edge, so glyphs extend to the left; with the
            // same numbers the line goes from (60,140) to (60,60).
            path.moveTo((w + r.height()) >> 1, (h + r.width()) >> 1);
            path.lineTo((w + r.height()) >> 1, (h - r.width()) >> 1);
        } else if (direction == 2) {
            // Direction 2 is ordinary left-to-right text with its baseline on the lower edge of
            // the centred box.
            path.moveTo((w - r.width()) >> 1, (h + r.height()) >> 1);
            path.lineTo((w + r.width()) >> 1, (h + r.height()) >> 1);
        } else if (direction == 3) {
            // Direction 3 runs right to left along the upper edge, so the glyphs hang below the
            // line and the text reads upside down.
            path.moveTo((w + r.width()) >> 1, (h - r.height()) >> 1);
            path.lineTo((w - r.width()) >> 1, (h - r.height()) >> 1);
        }

        // drawTextOnPath uses the raw paint, so the current text colour, which can change with
        // view state, is copied in first.
        getPaint().setColor(getCurrentTextColor());
        canvas.drawTextOnPath(getText().toString(), path, 0, 0, getPaint());
        canvas.restore();
    }

    /**
     * EXACTLY returns the spec size; otherwise the result is text width plus horizontal padding,
     * capped under AT_MOST. E.g. text 80 and padding 8+8 give 90 under AT_MOST 90 and 96 when
     * UNSPECIFIED.
     */
    public final int measureWidth(int widthMeasureSpec) {
        final int specMode = MeasureSpec.getMode(widthMeasureSpec);
        final int specSize = MeasureSpec.getSize(widthMeasureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            return specSize;
        }

        final int desired = textBounds.width() + getPaddingLeft() + getPaddingRight();
        return specMode == MeasureSpec.AT_MOST ? Math.min(desired, specSize) : desired;
    }

    /**
     * Same rules as measureWidth, using the text height and the vertical padding.
     */
    public final int measureHeight(int heightMeasureSpec) {
        final int specMode = MeasureSpec.getMode(heightMeasureSpec);
        final int specSize = MeasureSpec.getSize(heightMeasureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            return specSize;
        }

        final int desired = textBounds.height() + getPaddingTop() + getPaddingBottom();
        return specMode == MeasureSpec.AT_MOST ? Math.min(desired, specSize) : desired;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        getPaint().getTextBounds(getText().toString(), 0, getText().length(), textBounds);

        // Vertical directions measure the width spec with text height and the height spec with
        // text width, swapping the padding pairs too; e.g. text 80x20, no padding and UNSPECIFIED
        // specs give a view 20 wide and 80 tall.
        if (direction == 0 || direction == 1) {
            final int newWidth = measureHeight(widthMeasureSpec);
            final int newHeight = measureWidth(heightMeasureSpec);
            setMeasuredDimension(newWidth, newHeight);
        } else if (direction == 2 || direction == 3) {
            final int newWidth = measureWidth(widthMeasureSpec);
            final int newHeight = measureHeight(heightMeasureSpec);
            setMeasuredDimension(newWidth, newHeight);
        }
    }
}
