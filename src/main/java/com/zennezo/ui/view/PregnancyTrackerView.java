/*
 * Lays out and draws four circular image views (baby science, body, baby and baby size) inside a
 * 1.33:1 box, placing each one by the fractional offsets and scale of a ColorPalette. The
 * constructor builds the children from defaultState. Later, setAnimationProgress blends startState
 * toward defaultState into targetState, and measuring, layout, drawing and hit-testing all read
 * targetState once it exists. bindData stores the week data and profile, then either loads each
 * circle's image through imageLoader or shows a loading drawable, so setImageLoader must run
 * before any non-loading bind. This view intercepts every touch, and circle clicks reach
 * registered listeners only when the matching data is bound.
 */
package com.zennezo.ui.view;

import reveal.AdParams;

import androidx.core.content.ContextCompat;
import app.feeding.tooltip.TooltipAnchors;

import app.breastfeeding.FeedingGestureListener;

import app.color2.ColorPalette;
import app.color2.ThemeColors;
import app.color2.HsvColor;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.d_2;
import androidx.core.view.ViewCompat;

import com.zennezo.R;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.ParcelWebUriUtils;
import com.zennezo.utils.PregnancyWeek;

import app.ui.widgets.CachedImageTarget;
import app.ui.widgets.TrackedImageTarget;
import app.ui.widgets.CircleRippleDrawable;
import app.ui.widgets.ItemClickListener;

import java.util.HashSet;
import java.util.Objects;

import app.imageloader.ImageLoader;
import app.imageloader.ImageRequest;
import app.imageloader.ImageLoaderImpl;

import app.sync2.PTrackerImagesContract;

import app.ads2.WeekItem;
import app.ads2.PageState;
import app.ads2.SkinToneImage;

import models.Section;
import models.Item;

import app.background.ConsentSyncHandler;

public class PregnancyTrackerView extends ViewGroup implements View.OnClickListener, TooltipAnchors {
    public static final int DEFAULT_INDEX = 0;

    /**
     * Creates fresh palettes: the default layout in the constructor and, on the first animation
     * tick, targetState.
     */
    public final ThemeColors stateFactory;
    public final GestureDetector gestureDetector;
    public final ConsentSyncHandler viewFactory;
    public final ColorPalette defaultState;
    /**
     * Wraps the drawing of each palette child in drawChild through beforeDraw and afterDraw.
     */
    public final AdParams revealHelper;
    /**
     * Padding-inset area computed in onMeasure; imageRect is the centred 1.33:1 box inside it that
     * children are positioned against.
     */
    public final Rect contentRect = new Rect();
    public final Rect imageRect = new Rect();
    /**
     * Width used only when neither measure spec constrains the view.
     */
    public final int defaultSize;
    /**
     * Notified by onClick; a HashSet ignores duplicate registrations and gives no guaranteed
     * notification order.
     */
    public final HashSet<ItemClickListener> listeners = new HashSet<>();

    /**
     * Palette the animation starts from; it must be set before the first setAnimationProgress
     * call, which reads its colors.
     */
    public ColorPalette startState;
    /**
     * Null until the first animation tick; afterwards getCurrentState returns it, so layout keeps
     * the last blended positions.
     */
    public ColorPalette targetState;
    public ImageLoader imageLoader;
    public CachedImageTarget sizeTarget;
    public TrackedImageTarget bodyTarget;
    public TrackedImageTarget babyTarget;
    public TrackedImageTarget scienceTarget;
    public ImageView sizeView;
    public ImageView babyView;
    public ImageView bodyView;
    public ImageView scienceView;
    public CircleRippleDrawable circleRevealBackground;
    /**
     * Last bound data; bindData compares new arguments with these fields and skips all work when
     * nothing changed.
     */
    public PageState weekInfo;
    public Section userProfile;
    public String bodyKey = "";
    public String babyKey = "";
    public String sizeKey;
    public boolean loading;
    /**
     * When true, onClick returns early and onTouchEvent stops feeding the gesture detector, though
     * touches are still consumed.
     */
    public boolean inputLocked;
    public ObjectAnimator animator;

    /**
     * Children are added in the order of defaultState.colors, so child i is the view for the i-th
     * color; the getChildAt(colorInfo.index) lookups elsewhere rely on each color's index matching
     * its position.
     */
    public PregnancyTrackerView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);

        final d_2 listener = new d_2(this, 7);

        final FeedingGestureListener detector = new FeedingGestureListener(this, 5);

        stateFactory = new ThemeColors();
        setClipToPadding(false);
        setChildrenDrawingOrderEnabled(true);
        setClickable(true);
        Resources r = getResources();
        defaultSize = r.getDimensionPixelSize(R.dimen.pregnancy_tracker_default_size);
        gestureDetector = new GestureDetector(context, detector);
        int mediumAnimTime = r.getInteger(android.R.integer.config_mediumAnimTime);
        viewFactory = new ConsentSyncHandler(context, 6);
        defaultState = stateFactory.createPalette();

        revealHelper = new AdParams(context, viewFactory);
        final boolean inEditMode = isInEditMode();
        // Layout previews skip the ripple background, so getCircleRevealBackground returns null in
        // edit mode.
        if (!inEditMode) {
            circleRevealBackground = new CircleRippleDrawable(ContextCompat.getColor(context, R.color.pregnancy_tracker_back));
            setBackground(circleRevealBackground);
        }
        for (HsvColor colorInfo : defaultState.colors) {
            String transition;
            ImageView view = new ImageView(viewFactory.context);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final int index = colorInfo.index;
            // The index gives each child its field and shared-element transition name; an unknown
            // index still adds a clickable view but sets neither.
            switch (index) {
                case 0:
                    transition = "babyscience";
                    scienceView = view;
                    break;
                case 1:
                    transition = "yourbody";
                    bodyView = view;
                    break;
                case 2:
                    transition = "yourbaby";
                    babyView = view;
                    break;
                case 3:
                    transition = "babysizes";
                    sizeView = view;
                    break;
                default:
                    transition = null;
                    break;
            }
            // Every circle routes clicks to onClick, which identifies the circle by reference
            // through getViewType.
            view.setOnClickListener(this);
            addView(view);
            if (transition != null){
                ViewCompat.setTransitionName(view, transition);
            }
        }
        if (inEditMode) {
            setDrawableVisible(sizeView, true);
            setDrawableVisible(babyView, true);
            setDrawableVisible(bodyView, true);
            setDrawableVisible(scienceView, true);
        }
    }

    @Override
    public View getSizeView() {
        return sizeView;
    }

    @Override
    public View getBabyView() {
        return babyView;
    }

    @Override
    public View getBodyView() {
        return bodyView;
    }

    @Override
    public View getScienceView() {
        return scienceView;
    }

    @Override
    @NonNull
    public PregnancyTrackerView getTrackerView() {
        return this;
    }

    @Override
    public CircleRippleDrawable getCircleRevealBackground() {
        return circleRevealBackground;
    }

    /**
     * Hit-tests the touch point against each circle, treating a child as a circle of radius
     * width/2 centred in its bounds; only the first match in palette order is clicked. For a child
     * at left 100, top 50 and width 80 the centre is (140, 90), so a touch at (170, 90) is 30 px
     * away, inside the 40 px radius, and clicks it.
     */
    public static void performCircleClick(PregnancyTrackerView view, MotionEvent e) {
        for (HsvColor colorInfo : view.getCurrentState().colors) {
            View child = view.getChildAt(colorInfo.index);
            float rad = child.getWidth() / 2f;
            float dx = e.getX() - (child.getLeft() + rad);
            float dy = e.getY() - (child.getTop() + rad);
            float distance = (float) Math.sqrt(dx * dx + dy * dy);

            if (distance <= rad) {
                child.performClick();
                break;
            }
        }
    }

    /**
     * The cast means only an ImageLoaderImpl works here; the request uses one fixed dimension
     * resource for both sides, centre crop and onlyScaleDown.
     */
    public static ImageRequest createImageRequest(ImageLoader imageLoader, String uri) {
        ImageRequest request = ((ImageLoaderImpl) imageLoader).loadUrl(uri);
        request.resizeDimen(2131166609, 2131166609);
        request.centerCrop();
        request.onlyScaleDown();
        return request;
    }

    /**
     * Returns the animated palette once one exists, otherwise the resting default.
     */
    private ColorPalette getCurrentState() {
        return targetState != null ? targetState : defaultState;
    }

    /**
     * Listeners fire only when the circle's data is bound: the size circle (type 1) needs
     * userProfile, the other three need weekInfo, and an unrecognised view (type 0) never fires.
     * Each listener gets the view, its type and the source tag "Circle".
     */
    @Override
    public final void onClick(View v) {
        if (inputLocked) {
            return;
        }

        ColorPalette state = getCurrentState();
        HsvColor[] colors = state.colors;
        int childIndex = indexOfChild(v);
        // Looks up the clicked child's state; the result is not used
        for (int i = 0; i < colors.length && colors[i].index != childIndex; i++) {
        }
        final boolean noListeners = listeners.isEmpty();
        if (!noListeners) {
            int type = getViewType(v);
            boolean hasData;
            switch (type) {
                case 1:
                    hasData = userProfile != null;
                    break;
                case 2:
                case 3:
                case 4:
                    hasData = weekInfo != null;
                    break;
                default:
                    hasData = false;
                    break;
            }
            if (hasData) {
                for (ItemClickListener l : listeners) {
                    l.onItemClick(v, type, "Circle");
                }
            }
        }
    }

    /**
     * Claims every touch, so children never receive events directly; they are clicked only when
     * performClick is called on them, as performCircleClick does.
     */
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    /**
     * Always returns true, so the whole gesture stays with this view even when input is locked or
     * the view is not clickable.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (isClickable() && !inputLocked) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Places each child at fractional offsets of imageRect and sizes it as a square whose side is
     * the imageRect width times scale, matching onMeasure. With imageRect left 0 and width 300,
     * offsetX 0.5 and scale 0.3 give left 150 and right 240, and bottom is top plus 90.
     */
    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        ColorPalette state = getCurrentState();
        for (HsvColor colorInfo : state.colors) {
            View child = getChildAt(colorInfo.index);
            if (child != null) {
                int left = imageRect.left + (int) (imageRect.width() * colorInfo.offsetX);
                int top = imageRect.top + (int) (imageRect.height() * colorInfo.offsetY);
                int right = left + (int) (imageRect.width() * colorInfo.scale);
                int bottom = top + (int) (imageRect.width() * colorInfo.scale);

                child.layout(left, top, right, bottom);
            }
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // True for both EXACTLY and AT_MOST; only UNSPECIFIED makes this side derived from the
        // other one.
        final boolean isExactlyWidth =
                MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        final boolean isExactlyHeight =
                MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED;

        int width;
        int height;
        final ColorPalette state = getCurrentState();

        if (isExactlyWidth) {
            width = MeasureSpec.getSize(widthMeasureSpec);
            if (isExactlyHeight) {
                height = MeasureSpec.getSize(heightMeasureSpec);
            } else {
                // Derives the height from the padded width at a 1.33 width-to-height ratio: 400 px
                // wide with no padding gives (int)(400 / 1.33) = 300.
                height = (int) ((width - getPaddingLeft() - getPaddingRight()) / 1.33f + getPaddingTop() + getPaddingBottom());
            }
        } else if (isExactlyHeight) {
            height = MeasureSpec.getSize(heightMeasureSpec);
            width = (int) ((height - getPaddingTop() - getPaddingBottom()) * 1.33f + getPaddingLeft() + getPaddingRight());
        } else {
            // With neither side constrained, defaultSize sets the width and the height follows the
            // same ratio.
            width = defaultSize;
            height = (int) ((width - getPaddingLeft() - getPaddingRight()) / 1.33f + getPaddingTop() + getPaddingBottom());
        }
        setMeasuredDimension(width, height);
        final Rect contentRect = this.contentRect;
        contentRect.set(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom());

        int imageWidth, imageHeight;

        // Fits the largest 1.33:1 box inside contentRect and centres it: a 400 by 200 area is too
        // wide, so the box is 266 by 200 and starts (400 - 266) / 2 = 67 px from the left.
        if (contentRect.width() >= (int) (contentRect.height() * 1.33f)) {
            imageHeight = contentRect.height();
            imageWidth = (int) (imageHeight * 1.33f);
        } else {
            imageWidth = contentRect.width();
            imageHeight = (int) (imageWidth / 1.33f);
        }
        final Rect imageRect = this.imageRect;
        imageRect.left = contentRect.left + (contentRect.width() - imageWidth) / 2;
        imageRect.top = contentRect.top + (contentRect.height() - imageHeight) / 2;
        imageRect.right = imageRect.left + imageWidth;
        imageRect.bottom = imageRect.top + imageHeight;

        // Measures each circle as an exact square whose side is the rounded box width times its
        // scale.
        for (HsvColor colorInfo : state.colors) {
            View child = getChildAt(colorInfo.index);
            if (child != null) {
                int size = MeasureSpec.makeMeasureSpec(Math.round(imageRect.width() * colorInfo.scale), MeasureSpec.EXACTLY);
                child.measure(size, size);
            }
        }
    }

    /**
     * Types used by onClick and listeners: 1 size, 2 baby, 3 body, 4 science, and 0 for any other
     * view.
     */
    public final int getViewType(View v) {
        if (v == sizeView) {
            return 1;
        } else if (v == babyView) {
            return 2;
        } else if (v == bodyView) {
            return 3;
        } else if (v == scienceView) {
            return 4;
        }
        return 0;
    }

    /**
     * Children in the current palette are drawn between revealHelper.beforeDraw and afterDraw, and
     * other children draw plainly. After child 2, if child 3 is INVISIBLE, the helper's
     * before/after pair also runs for it without the child itself being drawn.
     */
    @Override
    public final boolean drawChild(Canvas canvas, View child, long drawingTime) {
        HsvColor colorInfo = null;
        boolean res;

        ColorPalette state = getCurrentState();

        final int colorIndex = indexOfChild(child);
        for (final HsvColor childInfo : state.colors) {
            if (childInfo.index == colorIndex) {
                colorInfo = childInfo;
                break;
            }
        }
        if (colorInfo != null) {
            // The cast needs every palette child to be an ImageView, which the constructor
            // guarantees.
            revealHelper.beforeDraw(canvas, (ImageView) child);
            res = super.drawChild(canvas, child, drawingTime);
            revealHelper.afterDraw(canvas, child);

            if (colorInfo.index == 2) {
                View selectedChild = getChildAt(3);
                if (selectedChild.getVisibility() == INVISIBLE) {
                    revealHelper.beforeDraw(canvas, selectedChild);
                    revealHelper.afterDraw(canvas, selectedChild);
                }
            }
        } else {
            res = super.drawChild(canvas, child, drawingTime);
        }
        return res;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /**
     * The week is not part of the change check, so a call that differs only in week does nothing.
     * On a change, each circle shows either the loading drawable or its requested image. Image
     * targets are created once per view and reused, and currentKey is set to the fallback URI, or
     * to null when the fallback is itself the loaded URL.
     */
    public final void bindData(int week, PageState weekInfo, Section userProfile, String sizeKey, boolean loading, String bodyKey, String babyKey) {
        if (!Objects.equals(this.weekInfo, weekInfo)
                || !Objects.equals(this.userProfile, userProfile)
                || !TextUtils.equals(this.sizeKey, sizeKey)
                || this.loading != loading
                || !Objects.equals(this.bodyKey, bodyKey)
                || !Objects.equals(this.babyKey, babyKey)) {
            this.weekInfo = weekInfo;
            this.userProfile = userProfile;
            this.sizeKey = sizeKey;
            this.loading = loading;
            this.bodyKey = bodyKey;
            this.babyKey = babyKey;

            ImageView iv = sizeView;
            if (iv != null) {
                // The size circle also shows the loading drawable for an invalid week, not only
                // while loading.
                if (!loading && PregnancyWeek.isValidWeek(week)) {
                    // Looks up the profile item named by sizeKey; its image URL and enabled flag
                    // override the defaults.
                    final Item userSize = userProfile == null ? null : CommonUtils.findNamedItem(userProfile, sizeKey);
                    String itemUrl = null;
                    boolean enabled = true;
                    if (userSize != null) {
                        itemUrl = userSize.imageUrl;
                        enabled = userSize.enabled;
                    }
                    String placeholderUrl = ParcelWebUriUtils.getBabySizeImageUri(week, sizeKey).toString();
                    // In this branch the week is already valid, so animate is false exactly when
                    // sizeKey is "fruits".
                    boolean animate = !("fruits".equals(sizeKey) && PregnancyWeek.isValidWeek(week));
                    // With no profile URL, the week's size URI is loaded directly and no separate
                    // fallback key is kept.
                    if (TextUtils.isEmpty(itemUrl)) {
                        itemUrl = placeholderUrl;
                        placeholderUrl = null;
                    }
                    // Disabled items are handed to the target at 30% alpha.
                    float alpha = enabled ? 1f : 0.3f;

                    if (sizeTarget == null) {
                        sizeTarget = new CachedImageTarget(iv, imageLoader);
                    }
                    CachedImageTarget target = sizeTarget;
                    target.currentKey = placeholderUrl;
                    target.animate = animate;
                    target.alpha = alpha;
                    ((ImageLoaderImpl) imageLoader).loadUrl(itemUrl).into(sizeTarget);
                } else {
                    setLoadingDrawable(iv);
                }
            }
            iv = babyView;
            if (iv != null) {
                if (loading) {
                    setLoadingDrawable(iv);
                } else {
                    // Uses the lead item's image and falls back to the bundled your_baby.png asset
                    // when that is empty.
                    final String babyImageUrl = weekInfo == null ? null : weekInfo.leadItem.imageUrl;
                    final String babyPlaceholderUri = PTrackerImagesContract.buildImageUri(null, "your_baby.png").toString();
                    String uri = babyImageUrl;
                    String placeholderUri = babyPlaceholderUri;
                    if (TextUtils.isEmpty(uri)) {
                        placeholderUri = null;
                        uri = babyPlaceholderUri;
                    }
                    // A skin-tone image whose id equals babyKey replaces the URI, while currentKey
                    // keeps the fallback chosen above.
                    if (weekInfo != null) {
                        for (SkinToneImage image : weekInfo.leadItem.skinToneImages) {
                            if (image.getSkinToneId().equals(babyKey)) {
                                uri = image.getSkinToneUrl();
                                break;
                            }
                        }
                    }
                    if (babyTarget == null) {
                        babyTarget = new TrackedImageTarget(iv, imageLoader);
                    }
                    TrackedImageTarget target = babyTarget;
                    target.currentKey = placeholderUri;
                    createImageRequest(imageLoader, uri).into(target);
                }
            }
            iv = bodyView;
            if (iv != null) {
                if (loading) {
                    setLoadingDrawable(iv);
                } else {
                    // The body circle mirrors the baby circle, using the trail item, your_body.png
                    // and bodyKey.
                    final String bodyImageUrl = weekInfo == null ? null : weekInfo.trailItem.imageUrl;
                    final String bodyPlaceholderUri = PTrackerImagesContract.buildImageUri(null, "your_body.png").toString();
                    String uri = bodyImageUrl;
                    String placeholderUri = bodyPlaceholderUri;
                    if (TextUtils.isEmpty(uri)) {
                        placeholderUri = null;
                        uri = bodyPlaceholderUri;
                    }
                    if (weekInfo != null) {
                        for (SkinToneImage image : weekInfo.trailItem.skinToneImages) {
                            if (image.getSkinToneId().equals(bodyKey)) {
                                uri = image.getSkinToneUrl();
                                break;
                            }
                        }
                    }
                    if (bodyTarget == null) {
                        bodyTarget = new TrackedImageTarget(iv, imageLoader);
                    }
                    TrackedImageTarget target = bodyTarget;
                    target.currentKey = placeholderUri;
                    createImageRequest(imageLoader, uri).into(target);
                }
            }
            iv = scienceView;
            if (iv != null) {
                if (loading) {
                    setLoadingDrawable(iv);
                } else {
                    // The science circle uses the first entry's image; a null weekInfo or an empty
                    // entries list falls back to baby_science.png, and there is no skin-tone
                    // override.
                    final WeekItem scienceItem = weekInfo == null || weekInfo.entries.isEmpty() ? null : weekInfo.entries.get(0);
                    final String scienceUrl = scienceItem == null ? null : scienceItem.imageUrl;
                    final String babySciencePlaceholderUri = PTrackerImagesContract.buildImageUri(null, "baby_science.png").toString();
                    String uri = scienceUrl;
                    String placeholderUri = babySciencePlaceholderUri;
                    if (TextUtils.isEmpty(uri)) {
                        placeholderUri = null;
                        uri = babySciencePlaceholderUri;
                    }
                    if (scienceTarget == null) {
                        scienceTarget = new TrackedImageTarget(iv, imageLoader);
                    }
                    TrackedImageTarget target = scienceTarget;
                    target.currentKey = placeholderUri;
                    createImageRequest(imageLoader, uri).into(target);
                }
            }
        }
    }

    /**
     * Returns child 3, which is the size circle when the default palette lists its colors in index
     * order.
     */
    public View getSelectedView() {
        return getChildAt(3);
    }

    public int getSelectedViewType() {
        return getViewType(getSelectedView());
    }

    /**
     * Reuses an existing loading drawable, so repeated loading binds keep the same instance and
     * its visibility.
     */
    private void setLoadingDrawable(ImageView iv) {
        if (!(iv.getDrawable() instanceof PregnancyTrackerLoadingDrawable)) {
            final Drawable drawable = new PregnancyTrackerLoadingDrawable(getContext());
            iv.setImageDrawable(drawable);
        }
    }

    /**
     * Tolerates a null view; only a PregnancyTrackerLoadingDrawable is toggled, without restarting
     * it, and any other drawable is left alone.
     */
    public final void setDrawableVisible(View v, boolean visible) {
        final ImageView iv = (ImageView) v;
        final Drawable drawable = iv == null ? null : iv.getDrawable();
        if (drawable instanceof PregnancyTrackerLoadingDrawable) {
            drawable.setVisible(visible, false);
        }
    }

    /**
     * Kept for reflection so an ObjectAnimator can drive the animationProgress property. Each tick
     * writes the scale and offsets of all four circles from startState and defaultState into
     * targetState, creating targetState on the first tick. It then requests layout and a redraw so
     * onMeasure, onLayout and drawChild use the new values.
     */
    @Keep
    public void setAnimationProgress(float progress) {
        if (targetState == null) {
            targetState = stateFactory.createPalette();
        }
        ColorPalette current = targetState;
        ColorPalette from = startState;
        ColorPalette to = defaultState;
        // Blends each circle of the start and default states into the target state
        for (int i = 0; i < 4; i++) {
            HsvColor target = current.colors[i];
            HsvColor start = from.colors[i];
            HsvColor end = to.colors[i];
            float scale = start.scale;
            target.scale = com.lansano.otpublishers.headless.Internal.Helper.b_2.i(end.scale, scale, progress, scale);
            float offsetX = start.offsetX;
            target.offsetX = com.lansano.otpublishers.headless.Internal.Helper.b_2.i(end.offsetX, offsetX, progress, offsetX);
            float offsetY = start.offsetY;
            target.offsetY = com.lansano.otpublishers.headless.Internal.Helper.b_2.i(end.offsetY, offsetY, progress, offsetY);
        }
        Log.d("PregnancyTrackerView", "Animation TICK " + progress);
        requestLayout();
        invalidate();
    }
}
