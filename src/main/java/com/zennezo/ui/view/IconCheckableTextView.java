/*
 * Checked text view that paints a week number in bold over its left compound drawable, using a
 * navigation colour and size fixed in the constructor. setWeek stores the text and invalidates,
 * and onDraw centres it over the drawable.
 */
package com.zennezo.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import com.zennezo.utils.FontUtils;
import com.qualalia.view.R;

public class IconCheckableTextView extends CheckedTextView {

    private float textSize;
    private TextPaint textPaint;
    private String week;

    public IconCheckableTextView(Context context) {
        this(context, null);
    }

    public IconCheckableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconCheckableTextView(Context context, AttributeSet attrs, int textViewStyle) {
        super(context, attrs, textViewStyle);
        textSize = getResources().getDimension(R.dimen.nav_calendar_text_size);
        Typeface tf = FontUtils.getTypeface(getContext(), "fonts/Roboto-Bold.ttf");
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(getResources().getColor(R.color.nav_background_normal));
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(tf);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable left = this.getCompoundDrawables()[0];
        // Requires setWeek to have been called and a left drawable to be set before the first
        // draw.
        final float textWidth = textPaint.measureText(week);
        // Centres horizontally over the drawable: padding 10, drawable width 40 and text width 20
        // give x = 10 + 10 = 20.
        final float x = getPaddingLeft() + (left.getBounds().width() - textWidth) / 2;
        final int textOffset = getResources().getDimensionPixelSize(R.dimen.nav_icon_magic_margin);
        // y is the text baseline; the dimension offset pushes it down from the box-centred
        // position.
        final float y = getPaddingTop() + (getHeight() - textSize) / 2 + textOffset;
        canvas.drawText(week, x, y, textPaint);
    }


    public void setWeek(int week) {
        setWeek(String.valueOf(week));
    }

    public void setWeek(String week) {
        this.week = week;
        invalidate();
    }

}
