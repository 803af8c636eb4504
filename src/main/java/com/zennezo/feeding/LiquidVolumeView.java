/*
 * Draws a vertical level gauge: a fill image split at a horizontal marker line, tick marks from a
 * TickMarksDrawable, and a marker made of a line and a circle whose height stands for volume out
 * of maxVolume. onSizeChanged lays out the content area inside the padding, renders the images to
 * bitmaps and places the marker. setVolume and updateLevel move the marker from code, while
 * dragging it in onTouchEvent changes volume and reports it to the VolumeChangeListener observers
 * in volumeEvents. valueRect is the state they share: its centre is the line's y in onDraw and the
 * drag origin in onTouchEvent.
 */
package com.zennezo.feeding;

import app.analytics.events.DelegatingHandler;

import app.breastfeeding.VolumeChangeListener;
import app.breastfeeding.TickMarksDrawable;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import attrs.AspectRatioStyleable;

import com.zennezo.R;
import com.zennezo.ui.view.ContainerDrawable;
import com.zennezo.utils.ObserverRegistry;
import com.zennezo.utils.CommonUtils;

public class LiquidVolumeView extends View {

    /**
     * The horizontal side comes from XML; FILL_VERTICAL makes Gravity.apply stretch the images and
     * tick marks to the full content height.
     */
    public int gravity = Gravity.START | Gravity.FILL_VERTICAL;
    public final Paint linePaint;
    public double volume;
    public double maxVolume;
    public int lineLength;
    public float lineStartX;
    public float circleX;
    public final float circleRadius;
    public int rectGravity = Gravity.START;
    /**
     * Marker bounds; its centre y is where the line and the circle are drawn.
     */
    public final RectF valueRect = new RectF();
    public Drawable primaryDrawable;
    public Drawable secondaryDrawable;
    public Bitmap primaryBitmap;
    public Bitmap secondaryBitmap;
    public Paint bitmapPaint;
    /**
     * INVALID_POINTER_ID while no drag is in progress; any other value makes setVolume ignore
     * outside updates.
     */
    public int activePointerId = MotionEvent.INVALID_POINTER_ID;
    public float touchStartY;
    /**
     * A 20 dp margin around valueRect that still counts as touching the marker.
     */
    public final float touchSlop;
    public final Rect contentBounds = new Rect();
    public final Rect gravityBounds = new Rect();
    public final ObserverRegistry volumeEvents = new ObserverRegistry(VolumeChangeListener.class);
    public final DelegatingHandler volumeCallback = new DelegatingHandler(this, 6);
    public final TickMarksDrawable liquidDrawable;

    public static final int defaultState = 0;

    public LiquidVolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //Read in the custom attribute values from XML
        if (attrs != null) {
            // Attribute indices: 0 is the image drawable, 1 the marker side, 2 the line length and
            // 3 the image side. For both sides 1 means END and any other value START.
            TypedArray a = context.obtainStyledAttributes(attrs, AspectRatioStyleable.LiquidVolumeView, 0, 0);
            try {
                rectGravity = a.getInt(1, 0) == 1 ? Gravity.END : Gravity.START;
                gravity = (a.getInt(3, 0) == 1 ? Gravity.END : Gravity.START)
                        | Gravity.FILL_VERTICAL;
                primaryDrawable = a.getDrawable(0);
                if (primaryDrawable != null) {
                    // bitmapPaint exists only together with an image, and onDraw uses it only when
                    // primaryBitmap, rendered from that image, is present.
                    bitmapPaint = new Paint();
                }
                lineLength = a.getDimensionPixelSize(2, 0);
            } finally {
                a.recycle();
            }
        }

        final Resources resources = context.getResources();
        float circleRadius = this.circleRadius = resources.getDimension(R.dimen.marker_circle_radius);
        float lineWidth = resources.getDimension(R.dimen.marker_line_width);
        touchSlop = CommonUtils.dpToPx(context, 20);

        // The marker is as wide as the line plus one radius and as tall as the larger of line
        // width and radius; a 40 px line with a 6 px radius gives 46 px.
        valueRect.set(0, 0, lineLength + circleRadius, Math.max(lineWidth, circleRadius));

        int color = ContextCompat.getColor(context, 2131099971);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(color);
        linePaint.setStrokeWidth(lineWidth);

        liquidDrawable = new TickMarksDrawable(context);
        // The tick marks face the image side: 1 for START, -1 for END; the drawable is invalidated
        // only when the side changes.
        int liquidDrawableSide = (gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == Gravity.START
                ? 1
                : -1;
        if (liquidDrawable.side != liquidDrawableSide) {
            liquidDrawable.side = liquidDrawableSide;
            liquidDrawable.invalidateSelf();
        }

        // Sample values, 100 of 280, so the layout preview shows a marker part way up.
        if (isInEditMode()) {
            this.volume = 100d;
            this.maxVolume = 280d;
        }
    }

    /**
     * Only onSizeChanged sets this drawable's bounds and renders secondaryBitmap from it.
     */
    public void setBackgroundDrawableSecond(int resid) {
        this.secondaryDrawable = ContextCompat.getDrawable(getContext(), resid);
    }

    /**
     * marks lines give marks + 1 ticks, so 3 marks with max 280 give a scale step of 70. The
     * drawable is redrawn when setScale reports a change or the tick count differs.
     */
    public final void updateLevel(int marks, double volume, double max) {
        int ticks = marks + 1;
        boolean invalidate = this.liquidDrawable.setScale(volume, max / ticks)
                || liquidDrawable.majorEvery != ticks;
        if (invalidate) {
            this.liquidDrawable.majorEvery = ticks;
            this.liquidDrawable.invalidateSelf();
        }

        if (!CommonUtils.isNearlyEqual(this.maxVolume, volume)) {
            this.maxVolume = volume;
            if (getHeight() > 0) {
                final RectF r = valueRect;
                final Rect contentRect = this.contentBounds;
                final float newY = com.lansano.otpublishers.headless.Internal.Helper.b_2.i(1f,
                        (float) (Math.min(this.volume, this.maxVolume) / this.maxVolume),
                        contentRect.height(), contentRect.top) - r.height() / 2f;
                r.offsetTo(r.left, newY);
            }
            invalidate();
        }
    }

    public void setVolume(double volume) {
        // External updates are ignored during a drag, so they cannot pull the marker away from the
        // finger, and also when the value is nearly equal to the current one.
        if (this.activePointerId != MotionEvent.INVALID_POINTER_ID
                || CommonUtils.isNearlyEqual(this.volume, volume)) {
            return;
        }
        this.volume = volume;
        // Without a size the marker is placed later by onSizeChanged; Math.min keeps a volume
        // above maxVolume from pushing it past the level of maxVolume.
        if (getHeight() > 0) {
            final RectF r = valueRect;
            final Rect contentRect = this.contentBounds;
            final float newY = com.lansano.otpublishers.headless.Internal.Helper.b_2.i(1f,
                    (float) (Math.min(this.volume, this.maxVolume) / this.maxVolume),
                    contentRect.height(), contentRect.top) - r.height() / 2f;
            r.offsetTo(r.left, newY);
        }
        invalidate();
    }

    public double getVolume() {
        return volume;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Bitmap left = this.primaryBitmap;
        float lineY;
        // Without a usable image bitmap, only the tick marks and the marker are drawn.
        if (left == null || left.isRecycled()) {
            lineY = valueRect.centerY();
        } else {
            lineY = valueRect.centerY();
            Rect drawableRect = this.primaryDrawable.getBounds();
            final int ll = drawableRect.left;
            final int lt = drawableRect.top;
            final int lr = drawableRect.right;
            final int lb = drawableRect.bottom;
            Bitmap right = this.secondaryBitmap;
            if (this.secondaryDrawable == null) {
                // Transparency
                this.bitmapPaint.setAlpha(128);
            }
            // Above the line the image is clipped to end at lineY, and it is half transparent when
            // there is no second image.
            int c = canvas.save();
            canvas.clipRect(ll, lt, lr, lineY);
            canvas.drawBitmap(left, ll, lt, bitmapPaint);
            canvas.restoreToCount(c);
            // Below the line it is drawn at full opacity, either the second image or the same one
            // again, so the level shows as the boundary between the two looks.
            this.bitmapPaint.setAlpha(255);
            c = canvas.save();
            canvas.clipRect(ll, lineY, lr, lb);
            if (this.secondaryDrawable != null) {
                // Drawn at its own origin; both images are placed with the same gravity
                // inside the same bounds.
                final Rect secondaryRect = this.secondaryDrawable.getBounds();
                canvas.drawBitmap(right, secondaryRect.left, secondaryRect.top, bitmapPaint);
            } else {
                canvas.drawBitmap(left, ll, lt, bitmapPaint);
            }
            canvas.restoreToCount(c);
        }

        // Tick marks are drawn over the image, and the marker over both.
        liquidDrawable.draw(canvas);

        final float startX = this.lineStartX;
        // FILL_AND_STROKE draws the line with the stroke width, and FILL then draws a solid
        // circle.
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawLine(startX, lineY, startX + lineLength, lineY, linePaint);
        linePaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(circleX, lineY, circleRadius, linePaint);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The content area is the view minus its padding; the images, the tick marks and the
        // marker's travel all use it.
        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();
        final int paddingRight = w - getPaddingRight();
        final int paddingBottom = h - getPaddingBottom();
        final Rect bounds = this.contentBounds;
        bounds.set(paddingLeft, paddingTop, paddingRight, paddingBottom);
        final Drawable left = this.primaryDrawable;
        // gr is reused as the output of each Gravity.apply and copied into each drawable's bounds
        // before the next call overwrites it.
        final Rect gr = this.gravityBounds;
        if (left != null) {
            Gravity.apply(this.gravity, ContainerDrawable.getDrawableWidth(left),
                    ContainerDrawable.getDrawableHeight(left), bounds, gr);
            left.setBounds(gr);
            Bitmap leftBitmap = this.primaryBitmap;
            // The old bitmap is recycled before a new one is rendered at the new bounds.
            if (leftBitmap != null) {
                leftBitmap.recycle();
            }
            this.primaryBitmap = CommonUtils.drawableToBitmap(left);
        }
        final Drawable right = this.secondaryDrawable;
        if (right != null) {
            Gravity.apply(this.gravity, ContainerDrawable.getDrawableWidth(right),
                    ContainerDrawable.getDrawableHeight(right), bounds, gr);
            right.setBounds(gr);
            this.secondaryBitmap = CommonUtils.drawableToBitmap(right);
        }
        Gravity.apply(this.gravity, ContainerDrawable.getDrawableWidth(this.liquidDrawable),
                ContainerDrawable.getDrawableHeight(this.liquidDrawable), bounds, gr);
        this.liquidDrawable.setBounds(gr);
        // rectGravity sets the marker's horizontal place, and its top is the value from b_2.i
        // minus half its height, so the line runs through its centre.
        Gravity.apply(this.rectGravity, (int) valueRect.width(), (int) valueRect.height(), bounds, gr);
        float newY = com.lansano.otpublishers.headless.Internal.Helper.b_2.i(1f,
                (float) (Math.min(volume, maxVolume) / maxVolume),
                bounds.height(), bounds.top) - valueRect.height() / 2f;
        valueRect.offsetTo(gr.left, newY);
        if ((this.rectGravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == Gravity.START) {
            lineStartX = valueRect.left;
            circleX = valueRect.right - circleRadius;
        } else {
            circleX = lineStartX = valueRect.left + circleRadius;
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        boolean touchHandled = false;
        boolean consumed = true;
        final int action = event.getActionMasked();
        final RectF r = this.valueRect;
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // A touch inside valueRect grown by touchSlop on every side starts a drag and
                // remembers pointer 0's id.
                final int index = event.getActionIndex();
                final float x = event.getX(index);
                final float y = event.getY(index);
                if (!r.isEmpty()) {
                    final float ts = touchSlop;
                    if (x >= (r.left - ts) && x < (r.right + ts)
                            && y >= (r.top - ts) && y < (r.bottom + ts)) {
                        touchHandled = true;
                        this.touchStartY = y;
                        this.activePointerId = event.getPointerId(0);
                    } else {
                        // Returning false for a touch away from the marker lets the gesture go
                        // elsewhere, and this view gets no more events of it.
                        consumed = false;
                    }
                } else {
                    consumed = false;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final int index = event.findPointerIndex(this.activePointerId);
                if (index >= 0) {
                    final float y = event.getY(index);
                    // The centre moves by the finger's change since touchStartY and is clamped to
                    // the content area.
                    final float offsetY = y - touchStartY;
                    final float origin = r.centerY();
                    float newY = offsetY + origin;
                    final Rect contentRect = this.contentBounds;
                    if (newY < contentRect.top) {
                        newY = contentRect.top;
                    } else if (newY > contentRect.bottom) {
                        newY = contentRect.bottom;
                    }
                    if (!CommonUtils.isNearlyEqualFloat(origin, newY)) {
                        r.offsetTo(r.left, newY - r.height() / 2f);
                        // Volume is the marker's height above the bottom as a share of maxVolume:
                        // bottom 400, height 400, centre 300 and max 280 give 100 / 400 × 280 =
                        // 70.
                        this.volume = (contentRect.bottom - newY) / contentRect.height() * maxVolume;
                        volumeEvents.notifyObservers(volumeCallback, this.volume);
                        // touchStartY advances only when the marker moved, so tiny moves add up
                        // until they are large enough to count.
                        touchStartY = y;
                    }
                    invalidate();
                    touchHandled = true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ending the drag lets setVolume move the marker again, and touchHandled stays
                // false, so the parent may intercept once more.
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                touchHandled = true;
                final int pointerIndex = event.getActionIndex();
                final int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = (pointerIndex == 0) ? 1 : 0;
                    touchStartY = event.getY(newPointerIndex);
                    activePointerId = event.getPointerId(newPointerIndex);
                }
                break;
            }
        }
        // During a drag the parent is asked not to intercept, so it cannot take over the gesture
        // to scroll.
        getParent().requestDisallowInterceptTouchEvent(touchHandled);
        return consumed;
    }
}
