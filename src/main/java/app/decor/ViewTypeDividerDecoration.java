/*
 * Highlights the first list item when its view type is in a given set. onDraw fills that row with
 * a grey background, and onDrawOver decorates the top of the row at adapter position 1 with a
 * divider drawable and two small squares at its corners. Both passes test the type of adapter item
 * 0, so the fill and the divider appear together. Both loops stop one short of the child count, so
 * the last attached child is never examined and a single attached child gets nothing.
 */
package app.decor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.R;
import com.zennezo.utils.CommonUtils;

import androidx.core.content.ContextCompat;
public final class ViewTypeDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * The view types that trigger the decoration, kept as the varargs array passed in.
     */
    public final int[] viewTypes;
    public final Paint fillPaint;
    public final Drawable divider;
    public final float dividerHeight;

    public ViewTypeDividerDecoration(Context context, int... viewTypes) {
        this.viewTypes = viewTypes;

        Paint fp =  new Paint();

        Drawable d = CommonUtils.getDrawableCompat(context, R.drawable.homescreen_headline_divider);
        // The drawable's intrinsic height sets both the divider thickness and the size of the
        // corner squares; the initial 1-pixel-wide bounds are replaced in onDrawOver before every
        // draw.
        int hh = d.getIntrinsicHeight();
        d.setBounds(0, 0, 1, hh);
        divider = d;

        dividerHeight = hh;

        int c = ContextCompat.getColor(context, R.color.material_grey_300);

        fp.setStyle(Paint.Style.FILL);
        fp.setColor(c);

        fillPaint = fp;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount - 1; ++i) {
            View child = parent.getChildAt(i);
            RecyclerView.ViewHolder holder = parent.getChildViewHolder(child);
            int viewType = holder.getItemViewType();
            // Only the row bound to adapter position 0 is filled, and only when its type is
            // listed.
            if (holder.getBindingAdapterPosition() == 0) {
                for (int type : viewTypes) {
                    if (type == viewType) {
                        // Translation is added so the fill follows the row during animations.
                        float left = child.getLeft() + child.getTranslationX();
                        float right = child.getRight() + child.getTranslationX();
                        float top = child.getTop() + child.getTranslationY();
                        float bottom = child.getBottom() + child.getTranslationY();
                        c.drawRect(left, top, right, bottom, fillPaint);
                        // The break stops after the first match, so a type listed twice still
                        // fills the row once.
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount - 1; ++i) {
            View child = parent.getChildAt(i);
            int pos = parent.getChildAdapterPosition(child);
            // The divider goes on the row at position 1, but the check uses item 0's type, so it
            // marks the boundary below the highlighted first row.
            if (pos == 1) {
                int vt = parent.getAdapter().getItemViewType(0);
                for (int type : viewTypes) {
                    if (type == vt) {
                        float left = child.getLeft() + child.getTranslationX();
                        float right = child.getRight() + child.getTranslationX();
                        float top = child.getTop() + child.getTranslationY();
                        float bottom = top + dividerHeight;
                        // Squares dividerHeight wide cover both top corners; a height of 4 and a
                        // row from 0 to 320 give squares spanning 0–4 and 316–320.
                        c.drawRect(left, top, left + dividerHeight, bottom, fillPaint);
                        c.drawRect(right - dividerHeight, top, right, bottom, fillPaint);

                        // The bounds are cast to int, which drops any fractional translation.
                        divider.setBounds((int) left, (int) top, (int) right, (int) bottom);
                        divider.draw(c);
                        break;
                    }
                }
            }
        }
    }
}
