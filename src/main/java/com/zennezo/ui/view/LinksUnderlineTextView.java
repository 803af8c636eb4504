/*
 * Text view that paints an underline drawable on top of its text, through an
 * InstallerLoaderCallbacks helper that keeps the drawable as its target. The drawable and optional
 * tint come from styled attributes, with theme defaults and app resources as fallbacks.
 * setUnderlineDrawable replaces the drawable later and redraws.
 */
package com.zennezo.ui.view;

import J8.AspectRatioStyleable;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.zennezo.utils.CommonUtils;

import app.ui.widgets.BaseImageDrawable;

import app.stories.InstallerLoaderCallbacks;

import androidx.core.content.ContextCompat;
public class LinksUnderlineTextView extends AppCompatTextView {
    /**
     * Owns the underline drawable, which is drawn by passing the canvas and this view on every
     * draw.
     */
    public final InstallerLoaderCallbacks underline = new InstallerLoaderCallbacks();

    public LinksUnderlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing a default style attribute and style resource lets themes provide the underline
        // when the layout sets none.
        final TypedArray a =
                context.getTheme().obtainStyledAttributes(attrs, AspectRatioStyleable.LinksUnderlineTextView,
                        2130969503,
                        2132084062);
        try {
            Drawable ud = a.getDrawable(0);
            if (ud == null) {
                // With no drawable in the attributes, a drawable from app resources is used.
                ud = CommonUtils.getDrawableCompat(context, 2131231696);
            }
            // Tinting happens only for a present, non-null attribute; otherwise the drawable's own
            // colors stay.
            if (a.hasValue(1) && a.getType(1) != TypedValue.TYPE_NULL) {
                final ColorStateList tint = a.getColorStateList(1);
                if (tint != null) {
                    // mutate stops the tint from spreading to other drawables loaded from the same
                    // resource.
                    ud.mutate();
                    ud.setTintList(tint);
                } else {
                    // Used when the attribute yields no color state list: one color is applied,
                    // defaulting to a color resource.
                    CommonUtils.tintDrawable(ud, a.getColor(1, ContextCompat.getColor
                            (context, 2131101289)));
                }
            }
            underline.setTarget(ud);
        } finally {
            a.recycle();
        }
    }

    @Override
    public final void scrollTo(int x, int y) {
        // Scrolling is disabled.
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Text is drawn first, so the underline ends up above it.
        super.onDraw(canvas);
        underline.drawSpanDrawables(canvas, this);
    }

    public void setUnderlineDrawable(BaseImageDrawable d) {
        underline.setTarget(d);
        // Triggers a redraw so the replacement appears at once.
        invalidate();
    }
}
