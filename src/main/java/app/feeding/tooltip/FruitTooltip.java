/*
 * Shows a purple arrow-bubble tooltip under the tracker's size view and highlights only that view.
 * The manager calls createView to inflate it, positionView to place it against the anchors, and
 * shouldShow to decide whether it applies. shouldShow depends on the session item, which callers
 * must assign to the public field beforehand. dismiss changes no state, so shouldShow gives the
 * same answer after a dismiss.
 */
package app.feeding.tooltip;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import com.zennezo.R;
import com.zennezo.ui.feeding.ArrowBubbleDrawable;

import models.Item;

import java.util.Collections;
import java.util.List;

public final class FruitTooltip extends TrackerTooltip {

    public final LayoutInflater inflater;
    public final int maxWidth;

    /**
     * shouldShow compares session.id against this id; it is public, so callers can change it after
     * construction.
     */
    public String category = "fruits";

    /**
     * Stays null until assigned, and while it is null shouldShow returns false.
     */
    public Item session;

    public FruitTooltip(Context context) {
        super();
        this.inflater = LayoutInflater.from(context);
        // Read once in pixels and used as an exact width in positionView.
        this.maxWidth = context.getResources().getDimensionPixelSize(R.dimen.baby_size_tooltip_max_width);
    }

    @Override
    public final View createView(ViewGroup container) {
        View view = this.inflater.inflate(R.layout.feeding_tracker_tooltip_fruits, container, false);

        Context context = container.getContext();
        int bgColor = ContextCompat.getColor(context, R.color.button_purple_normal);
        Resources resources = context.getResources();
        int arrowLength = resources.getDimensionPixelSize(R.dimen.art_16dp);
        int arrowHeight = resources.getDimensionPixelSize(R.dimen.tracker_feed_fruits_arrow_height);
        int arrowOffset = resources.getDimensionPixelSize(R.dimen.tracker_feed_fruits_arrow_offset);
        int cornerRadius = resources.getDimensionPixelSize(R.dimen.tracker_feed_fruits_corner_radius);
        // The bubble takes the arrow geometry and corner radius in pixels and replaces the
        // inflated view's own background below.
        ArrowBubbleDrawable bg = new ArrowBubbleDrawable(bgColor, arrowLength, arrowHeight, arrowOffset, cornerRadius);

        int margin = resources.getDimensionPixelSize(R.dimen.tracker_feed_fruits_margin_left);
        int arrowMargin = resources.getDimensionPixelSize(R.dimen.tracker_feed_fruits_arrow_margin);
        // Both sides use the left-margin dimension, and top and bottom both use the arrow margin.
        bg.setMargins(margin, arrowMargin, margin, arrowMargin);
        bg.setArrowLayout(1, 2);

        view.setBackground(bg);

        return view;
    }

    @Override
    public final List<View> getHighlightViews(TooltipAnchors anchors) {
        return Collections.singletonList(anchors.getSizeView());
    }

    @Override
    public final boolean isPersistent() {
        return false;
    }

    @Override
    public final void positionView(View view, TooltipAnchors anchors) {
        final View sizeView;
        // Width is forced to maxWidth and height is left free, so the measured height reflects the
        // content before the translations are computed.
        view.measure(
                View.MeasureSpec.makeMeasureSpec(this.maxWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        sizeView = anchors.getSizeView();
        view.setTranslationY(
                sizeView.getBottom() + view.getResources().getDimensionPixelSize(R.dimen.feeding_tracker_feed_fruit_tooltip_y_offset));
        // Centers horizontally on the size view: with size left 50, size width 100 and tooltip
        // width 300, translationX = 50 + (100 - 300) / 2 = -50.
        view.setTranslationX(sizeView.getLeft() + (sizeView.getMeasuredWidth() - view.getMeasuredWidth()) / 2F);
    }

    @Override
    public final void dismiss() {
        // Do nothing
    }

    @Override
    public final boolean shouldShow() {
        // Eligible only when a session item is set, it is not enabled, and its id equals category.
        return (this.session != null) && !this.session.enabled && this.session.id.equals(category);
    }

    @Override
    public final float getRevealRadiusScale() {
        return 1.5f;
    }
}
