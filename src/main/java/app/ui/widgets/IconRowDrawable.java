/*
 * Lays out a horizontal row of small reaction icons, one per badge, and draws each one with a
 * shared ring indicator around it. create looks up each badge's reaction by the Integer in the
 * pair's first slot, positions the icons, configures the ring from the padding dimension and sizes
 * the whole drawable to the last icon plus padding. Alpha and color filter changes go to every
 * icon and to the ring.
 */
package app.ui.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.List;

import kotlin.Pair;

import app.reactions.ReactionUtils;
import com.zennezo.utils.CommonUtils;

/**
 * A collection of small icons
 */
public final class IconRowDrawable extends Drawable {

    /**
     * Icon bounds are fixed by create and are not moved when this drawable's own bounds change.
     */
    public final Drawable[] drawables;
    public final RingDrawable indicator;

    public IconRowDrawable(Drawable[] drawables, RingDrawable indicator) {
        this.drawables = drawables;
        this.indicator = indicator;
    }

    public static IconRowDrawable create(Context context,
            List badges) {
        Resources resources = context.getResources();
        final int iconSide = resources.getDimensionPixelSize(2131165376);
        final int iconMargin = resources.getDimensionPixelSize(2131165375);
        final int paddings = resources.getDimensionPixelSize(2131165377);
        final int length = badges.size();
        Drawable[] drawables = new Drawable[length];
        for (int i = 0; i < length; i++) {
            Pair entry = (Pair) badges.get(i);
            app.feed.model.Reaction rules = ReactionUtils.findReaction((Integer) entry.getFirst());
            Drawable drawable = CommonUtils.getDrawableCompat(context,
                    rules.iconSmallRes);
            drawable.setBounds(0, 0, iconSide, iconSide);
            Rect bounds = drawable.getBounds();
            // Icon i starts at (iconSide + iconMargin) * i + paddings; with side 20, margin 4 and
            // padding 2, icon 0 spans x 2 to 22 and icon 1 spans x 26 to 46, both at y 2 to 22.
            bounds.offset((iconSide + iconMargin) * i + paddings, paddings);
            drawables[i] = drawable;
        }
        RingDrawable indicator = new RingDrawable(androidx.core.content.ContextCompat.getColor(context,
                2131099846));
        indicator.padding = paddings;
        indicator.extraRadius = paddings / 2f;
        indicator.paint.setStrokeWidth(paddings);
        IconRowDrawable collection = new IconRowDrawable(drawables, indicator);
        // The list must be non-empty, because the overall size comes from the last icon; in the
        // example above, two icons give bounds 0,0 to 48,24.
        Drawable drawable = drawables[length - 1];
        final Rect bounds = drawable.getBounds();
        collection.setBounds(0, 0, bounds.right + paddings, bounds.bottom + paddings);
        return collection;
    }

    @Override
    public final void draw(Canvas canvas) {
        Drawable[] drawables = this.drawables;
        // Drawn from last to first, so each earlier icon and its ring paint over the next one; the
        // single ring is moved to each icon's bounds before it is drawn.
        for (int i = drawables.length - 1; i >= 0; i--) {
            Drawable drawable = drawables[i];
            drawable.draw(canvas);
            Rect bounds = drawable.getBounds();
            RingDrawable indicator = this.indicator;
            indicator.updateRing(bounds.left, bounds.top, bounds.right, bounds.bottom);
            indicator.draw(canvas);
        }
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final void setAlpha(int alpha) {
        Drawable[] drawables = this.drawables;
        for (Drawable d : drawables) {
            d.setAlpha(alpha);
        }
        indicator.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        Drawable[] drawables = this.drawables;
        for (Drawable d : drawables) {
            d.setColorFilter(colorFilter);
        }
        indicator.setColorFilter(colorFilter);
    }
}
