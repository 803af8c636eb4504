/*
 * Draws a horizontal row of filled circles in one colour, spreading out symmetrically from the
 * centre of its width. The constructors read the colour and the dot sizes once; onMeasure asks for
 * one dot diameter plus padding in height, and onDraw fills whatever width it gets.
 */
package com.zennezo.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.widget.attrs.Res;
import com.qualalia.view.R;

public class DotsView extends View {
	
	private Paint paint;
	private float spacing;
	private float radius;
	private float centerY;

	public DotsView(Context context) {
		super(context);
		readAttributes(null, 0);
	}
	
	public DotsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs, 0);
	}
	
	public DotsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(attrs, defStyle);
	}
	
	private void readAttributes(AttributeSet attrs, int defStyle) {
		final TypedArray a = getContext().obtainStyledAttributes(
				attrs, Res.Styleables.DotsView, defStyle, 0);
		
		// Index 0 of the styleable is the colour, which falls back to opaque black when unset.
		final int color = a.getColor(0, 0xff000000);

        // The radius keeps fractional pixels, while the spacing is rounded to whole pixels.
        this.radius = getResources().getDimension(R.dimen.dot_radius); 
        this.spacing = getResources().getDimensionPixelSize(R.dimen.distance_between_dots);
        // The dot row sits at the radius plus half of each vertical padding: radius 4, top 10 and
        // bottom 6 give 4 + 5 + 3 = 12.
        this.centerY = radius;
        if (getPaddingTop() != 0) {
        	this.centerY += (getPaddingTop() / 2.f);
        }
        
        if (getPaddingBottom() != 0) {
        	this.centerY += (getPaddingBottom() / 2.f);
        }
        
        // We have to free TypedArray
 		a.recycle();

 		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
	}
	
	/**
	 * The new colour shows on the next draw, since nothing here invalidates the view.
	 */
	public void setColor(int color) {
		paint.setColor(color);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

        float centerX = getWidth() / 2.f;
        // Dots per side is half the width divided by the spacing, truncated: width 100 and spacing
        // 12 give 4, at offsets 0, 12, 24 and 36, so 7 distinct positions because the centre dot
        // is drawn twice.
        int dotsNumber = (int)(centerX / spacing);
        for (int i=0; i < dotsNumber; i++) {
            float offset = spacing * i;

        	canvas.drawCircle(centerX + offset, centerY, radius, paint);
        	canvas.drawCircle(centerX - offset, centerY, radius, paint);
        }
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int desiredWidth = (int)(radius) + getPaddingLeft() + getPaddingRight();
		int desiredHeight = (int)(2 * radius) + getPaddingTop() + getPaddingBottom();
		
		int measuredWidth = resolveSize(desiredWidth, widthMeasureSpec);
		int measuredHeight = resolveSize(desiredHeight, heightMeasureSpec);
		
		setMeasuredDimension(measuredWidth, measuredHeight);
	}
}
