/*
 * Redraws a loaded bitmap into a bitmap of fixed container size as a Picasso transformation,
 * adding a decorative frame or top bar and, when given, a caption and a credit right-aligned below
 * the image. The constructor builds a RenderOptions up front that resolves dimensions and paints
 * and pre-ellipsizes and measures the texts, so the layout classes only read numbers from it.
 * transform asks createLayout for a square or rectangular layout, chosen by type or, for
 * TYPE_UNSPECIFIED, by the source's aspect ratio. It draws with that layout and recycles the
 * source when a different bitmap comes back. Both layouts draw their text through drawTextBlock.
 */
package com.zennezo.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.annotation.ColorRes;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.squareup.picasso.Transformation;
import com.zennezo.net.loaders.NativeArticlesLoader;
import com.zennezo.ui.ClickListeners;
import com.zennezo.utils.emoji.EmojiProcessor;
import com.zennezo.utils.spans.CustomURLSpan;
import com.zennezo.utils.spans.CustomUnderlineSpan;
import com.qualalia.view.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class NativeArticleImageTransformation implements Transformation {
    public static final String CLASS_NAME = NativeArticleImageTransformation.class.getName();

    /**
     * Source-only IntDef that limits the int type arguments to the three constants below;
     * TYPE_UNSPECIFIED leaves the square-or-rectangular choice to createLayout.
     */
    @IntDef(value = {TYPE_UNSPECIFIED, TYPE_SQUARE, TYPE_RECTANGULAR})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {}
    public static final int TYPE_UNSPECIFIED = 0;
    public static final int TYPE_SQUARE = 1;
    public static final int TYPE_RECTANGULAR = 2;

    /**
     * Layout values resolved once per transformation. The credit and caption fields keep their
     * defaults (null or zero) when the matching text is empty, so creditHeight and captionHeight
     * can be subtracted from the container height unconditionally. Paints and text must only be
     * read after checking hasCredit or hasCaption.
     */
    public static class RenderOptions {
        public final int containerWidth;
        public final int containerHeight;
        public final boolean imageClickable;
        public final boolean creditClickable;

        public final int frameLineWidth;
        public final int framePadding;

        public final int rectangularLineHeight;

        public final int lineColor;

        public final boolean hasCredit;

        public CharSequence credit;
        public int creditHeight;
        public int creditHorizontalPadding;
        public int creditVerticalPadding;
        public float creditTextWidth;
        public TextPaint creditPaint;
        public int creditLineHeight;

        public final boolean hasCaption;

        public CharSequence caption;
        public int captionHorizontalPadding;
        public TextPaint captionPaint;
        public int captionHeight;
        public float captionTextWidth;
        public int captionLineHeight;

        public RenderOptions(
                Context ctx, int width, int height,
                String credit, String caption,
                boolean imageClickable, boolean creditClickable,
                @ColorRes int lineColorRes) {

            containerWidth = width;
            containerHeight = height;

            this.imageClickable = imageClickable;
            this.creditClickable = creditClickable;

            Resources res = ctx.getResources();

            rectangularLineHeight = res.getDimensionPixelSize(
                    R.dimen.native_article_rectangular_line_height);

            frameLineWidth = res.getDimensionPixelSize(
                    R.dimen.native_article_square_frame_line_width);

            framePadding = res.getDimensionPixelSize(
                    R.dimen.native_article_square_frame_padding);

            lineColor = UIUtils.getColor(ctx, lineColorRes);

            // TextUtils.isEmpty treats both null and an empty string as absent, so either one
            // skips the whole credit block.
            hasCredit = !TextUtils.isEmpty(credit);
            if (hasCredit) {
                this.credit = EmojiProcessor.process(credit);

                creditHorizontalPadding = res.getDimensionPixelSize(
                        R.dimen.native_article_credit_horizontal_padding);

                creditVerticalPadding = res.getDimensionPixelSize(
                        R.dimen.native_article_credit_vertical_padding);

                creditPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.LINEAR_TEXT_FLAG);
                creditPaint.setTypeface(
                        ResourcesCompat.getFont(ctx, R.font.montserrat_regular));
                creditPaint.setTextSize(
                        res.getDimension(R.dimen.native_article_credit_text_size));
                creditPaint.setColor(UIUtils.getColor(ctx, R.color.text_color_hint3));

                // A clickable credit becomes a SpannableString covering the whole text with a link
                // span (underline off, empty URL and callback) and a drawable-based underline
                // span. Because it is Spannable, drawTextBlock later draws it through a
                // StaticLayout so these spans take effect.
                if (creditClickable) {
                    // Underline drawable.
                    Drawable underline = NativeArticlesLoader.getUnderlineDrawable(ctx);

                    SpannableString text = new SpannableString(this.credit);

                    CustomURLSpan urlSpan = new CustomURLSpan("", ClickListeners.EMPTY_CLICKABLE_SPAN_CALLBACK);
                    urlSpan.setUnderlineEnabled(false);
                    text.setSpan(urlSpan, 0, text.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);

                    CustomUnderlineSpan underlineSpan = new CustomUnderlineSpan(underline);
                    text.setSpan(underlineSpan, 0, text.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);

                    // linkColor is set on the credit paint so the link styling has a colour to
                    // apply when the text is drawn.
                    creditPaint.linkColor = UIUtils.getColor(ctx, R.color.text_color_link3);

                    this.credit = text;
                }

                // Truncates with an ellipsis to the container width less padding on both sides,
                // e.g. width 1080 and padding 24 leave 1032 px, so the credit fits on one line.
                CharSequence credit2 = TextUtils.ellipsize(this.credit, creditPaint,
                        width - 2 * creditHorizontalPadding, TextUtils.TruncateAt.END);
                this.credit = credit2;
                // The layouts subtract the measured width of the already truncated text to
                // right-align the credit.
                creditTextWidth = creditPaint.measureText(credit2, 0, credit2.length());

                // The 10000 px width keeps the text on a single line; this layout is used only to
                // read the line height.
                StaticLayout textLayout = UIUtils.buildStaticLayout(
                        this.credit, this.creditPaint, 10000);
                int lineCount = textLayout.getLineCount();
                if (lineCount == 0) {
                    lineCount = 1;
                }
                // Per-line height is total height over line count, with the guard above preventing
                // division by zero. For example, a 42 px layout with one line gives 42, and
                // creditHeight adds the vertical padding, e.g. 42 + 12 = 54 px reserved under the
                // image.
                creditLineHeight = textLayout.getHeight() / lineCount;
                creditHeight = creditLineHeight + creditVerticalPadding;
            }

            hasCaption = !TextUtils.isEmpty(caption);
            if (hasCaption) {
                // The caption reuses the credit's horizontal padding, text size, font and colour,
                // but has its own vertical padding, which is folded only into captionHeight and
                // not stored.
                captionHorizontalPadding = res.getDimensionPixelSize(
                        R.dimen.native_article_credit_horizontal_padding);

                int verticalPadding = res.getDimensionPixelSize(
                        R.dimen.native_article_caption_vertical_padding);

                captionPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.LINEAR_TEXT_FLAG);
                captionPaint.setTypeface(
                        ResourcesCompat.getFont(ctx, R.font.montserrat_regular));
                captionPaint.setTextSize(
                        res.getDimension(R.dimen.native_article_credit_text_size));
                captionPaint.setColor(UIUtils.getColor(ctx, R.color.text_color_hint3));

                // The caption is not given link spans; it is ellipsized and measured the same way
                // as the credit.
                CharSequence ellipsizedCaption = TextUtils.ellipsize(EmojiProcessor.process(caption),
                        captionPaint, width - 2 * captionHorizontalPadding, TextUtils.TruncateAt.END);
                this.caption = ellipsizedCaption;
                captionTextWidth = captionPaint.measureText(ellipsizedCaption, 0, ellipsizedCaption.length());

                // Same single-line measuring layout as for the credit; captionHeight below is one
                // line plus the caption's vertical padding.
                StaticLayout textLayout = UIUtils.buildStaticLayout(this.caption, this.captionPaint, 10000);

                int lineCount = textLayout.getLineCount();
                if (lineCount == 0) {
                    lineCount = 1;
                }
                captionLineHeight = textLayout.getHeight() / lineCount;
                captionHeight = captionLineHeight + verticalPadding;
            }
        }

        /**
         * Feeds key(), so only the fields printed here tell cached results apart; dimensions and
         * paints resolved from resources are not part of it.
         */
        @Override
        public String toString() {
            return "Options{" +
                    "mContainerWidth=" + containerWidth +
                    ", mContainerHeight=" + containerHeight +
                    ", mIsImageClickable=" + imageClickable +
                    ", mIsCreditClickable=" + creditClickable +
                    ", mCredit=" + credit +
                    ", mCaption=" + caption +
                    ", mLineColor=" + lineColor +
                    '}';
        }
    }

    /**
     * A container that renders an image in a frame and optionally a credit.
     */
    public static class SquareTransformation implements ImageLayout {
        public SquareTransformation() { }

        @Override
        public Bitmap layout(Bitmap src, RenderOptions options) {
            int srcWidth = src.getWidth();
            int srcHeight = src.getHeight();

            int containerWidth = options.containerWidth;
            int containerHeight = options.containerHeight;

            // Height of the band the image is fitted into: the container minus the frame padding
            // and the credit band, e.g. 600 - 16 - 54 = 530. creditHeight is 0 without a credit.
            int frameHeight = containerHeight - options.framePadding - options.creditHeight;

            Bitmap dest = Bitmap.createBitmap(containerWidth, containerHeight, src.getConfig());

            Canvas canvas = new Canvas(dest);

            RectF src2 = new RectF(0.0f, 0.0f, srcWidth, srcHeight);
            RectF dstImage = new RectF(0.0f, 0.0f, containerWidth, frameHeight);

            Matrix m = new Matrix();
            // CENTER scales uniformly to fit inside containerWidth by frameHeight and centres the
            // result. For example, an 800x800 source in a 1000x530 band scales by 0.6625 to
            // 530x530 starting at x = 235.
            m.setRectToRect(src2, dstImage, Matrix.ScaleToFit.CENTER);

            // Mapping the source rectangle through the same matrix gives the area the image
            // occupies, which becomes the frame outline.
            RectF frame = new RectF(src2);
            m.mapRect(frame);

            // The frame moves half the padding right and a full padding down, while the image is
            // drawn half the padding left, so outline and picture are offset by one padding in
            // each direction.
            frame.offset(options.framePadding * 0.5f, options.framePadding);
            // The stroke is centred on the edge. When the image fills the band height, lifting the
            // bottom by half the stroke width (at least 1 px) keeps the lower half of the stroke
            // out of the credit band.
            frame.bottom -= Math.max(1.0f, options.frameLineWidth * 0.5f);

            Paint linePaint = new Paint();
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(options.frameLineWidth);
            linePaint.setColor(options.lineColor);
            // The frame is drawn before the image so the image covers whatever part of the outline
            // overlaps it.
            canvas.drawRect(frame, linePaint);

            // Draw image.
            canvas.save();
            // The clip is set before the translate, so it limits the image to the top frameHeight
            // pixels of the output regardless of the shift.
            canvas.clipRect(0, 0, containerWidth, frameHeight);
            canvas.translate(-options.framePadding * 0.5f, 0.0f);
            canvas.drawBitmap(src, m, new Paint(Paint.FILTER_BITMAP_FLAG));
            canvas.restore();

            if (options.hasCredit) {
                // The credit's right edge lines up with the frame's right edge, truncated to a
                // whole pixel. y puts the text top half a line into the credit band, e.g. 600 -
                // (54 - 21) = 567.
                float x = ((int) frame.right) - options.creditTextWidth;
                float y = containerHeight - (options.creditHeight - 0.5f * options.creditLineHeight);

                drawTextBlock(canvas, options.credit, x, y, canvas.getWidth() - x, options.creditPaint);
            }

            return dest;
        }
    }

    /**
     * Creates an image that has a horizontal line at the top and optionally a caption and/or a credit
     * at the bottom.
     */
    public static class RectangularTransformation implements ImageLayout {
        public RectangularTransformation() { }

        @Override
        public Bitmap layout(Bitmap src, RenderOptions options) {
            int srcWidth = src.getWidth();
            int srcHeight = src.getHeight();

            int containerWidth = options.containerWidth;
            int containerHeight = options.containerHeight;

            // Image band height after removing the top bar and the credit and caption bands; each
            // band is zero when absent.
            int frameHeight = containerHeight - options.rectangularLineHeight
                    - options.creditHeight - options.captionHeight;

            // Unlike the square layout, this output is always ARGB_8888 rather than the source's
            // config.
            Bitmap dest = Bitmap.createBitmap(containerWidth, containerHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(dest);

            Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            linePaint.setStyle(Paint.Style.FILL);
            linePaint.setColor(options.lineColor);
            // Solid bar of rectangularLineHeight across the full width at the top.
            canvas.drawRect(0.0f, 0.0f, containerWidth, options.rectangularLineHeight, linePaint);

            float scale, dx, dy;
            // Center-crop that compares aspect ratios by cross-multiplying. A source wider than
            // the band is scaled to the band height and centred horizontally (dx negative);
            // otherwise it is scaled to the width and centred vertically. For example, 1600x900
            // into 1000x500 gives 800000, which is not greater than 900000, so scale = 0.625, the
            // scaled height is 562.5 and dy = -31.25.
            if (srcWidth * frameHeight > containerWidth * srcHeight) {
                scale = (float) frameHeight / (float) srcHeight;
                dx = (containerWidth - srcWidth * scale) * 0.5f;
                dy = 0.0f;
            } else {
                scale = (float) containerWidth / (float) srcWidth;
                dx = 0.0f;
                dy = (frameHeight - srcHeight * scale) * 0.5f;
            }

            Matrix m = new Matrix();
            m.setScale(scale, scale);
            // Offsets are rounded to whole pixels, so the -31.25 above becomes -31.
            m.postTranslate(Math.round(dx), Math.round(dy));

            // Draw image.
            int state = canvas.save();
            // The clip covers the band just below the bar and is set before translating, so it is
            // in output coordinates; the translate then moves the image origin to the bar's bottom
            // edge.
            canvas.clipRect(0, options.rectangularLineHeight, containerWidth, options.rectangularLineHeight + frameHeight);
            canvas.translate(0.0f, options.rectangularLineHeight);
            canvas.drawBitmap(src, m, new Paint(Paint.FILTER_BITMAP_FLAG));
            canvas.restoreToCount(state);

            if (options.hasCaption) {
                // Right-aligns the caption one padding from the right edge but never left of the
                // padding. For example, 1000 - 300 - 24 = 676, while text as wide as the space
                // starts at 24.
                float x = containerWidth - options.captionTextWidth;
                x = Math.max(options.captionHorizontalPadding, x - options.captionHorizontalPadding);

                // The caption sits one line above the bottom and is raised by the whole credit
                // band when a credit goes beneath it.
                float y = containerHeight - options.captionLineHeight;
                if (options.hasCredit) {
                    y -= options.creditHeight;
                }

                drawTextBlock(canvas, options.caption, x, y,
                        canvas.getWidth() - x, options.captionPaint);
            }

            if (options.hasCredit) {
                float x = containerWidth - options.creditTextWidth;
                x = Math.max(options.creditHorizontalPadding, x - options.creditHorizontalPadding);

                // The credit takes the last line; with a caption above it, the credit is lifted by
                // its vertical padding.
                float y = containerHeight - options.creditLineHeight;
                if (options.hasCaption) {
                    y -= options.creditVerticalPadding;
                }

                drawTextBlock(canvas, options.credit, x, y,
                        canvas.getWidth() - x, options.creditPaint);
            }

            return dest;
        }
    }

    /**
     * Creates a {@link Bitmap} with the given specification.
     */
    public interface ImageLayout {
        /**
         * Implementations draw into a new container-sized bitmap and leave the input to the
         * caller; transform recycles it.
         */
        Bitmap layout(Bitmap bitmap, RenderOptions options);
    }

    public final RenderOptions options;

    public final int type;

    /**
     * Shorthand for an image with no caption and no clickable parts.
     */
    public NativeArticleImageTransformation(Context ctx, String credit,
                                            int containerWidth, int containerHeight,
                                            @Type int type,
                                            @ColorRes int lineColorRes) {
        this(ctx, credit, null, containerWidth, containerHeight, type,  false, false, lineColorRes);
    }

    /**
     * Creates a new instance.
     *
     * @param ctx context
     * @param credit the image credit
     * @param caption the caption associated with the image
     * @param containerWidth container width
     * @param containerHeight container height
     * @param type image type
     * @param lineColorRes line color
     */
    public NativeArticleImageTransformation(Context ctx,
                                            String credit, String caption,
                                            int containerWidth, int containerHeight,
                                            @Type int type,
                                            boolean imageClickable, boolean creditClickable,
                                            @ColorRes int lineColorRes) {
        // Building the options here resolves resources and measures text once, when the
        // transformation is created, rather than on every transform call.
        this.options = new RenderOptions(ctx, containerWidth, containerHeight, credit, caption,
                imageClickable, creditClickable, lineColorRes);
        this.type = type;
    }

    /**
     * Picasso caches transformed results by this key, which is built from the options' toString
     * and the type.
     */
    @Override
    public String key() {
        return CLASS_NAME + ":" + options + ", type : " + type;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // Both layouts return a fresh bitmap, so the source is recycled; the identity check
        // prevents recycling a bitmap that is being returned.
        Bitmap target = createLayout(source, type).layout(source, options);
        if (target != source) {
            source.recycle();
        }
        return target;
    }

    /**
     * In both branches y is the top of the text. Spannable text is laid out by a StaticLayout
     * wrapped at width w and drawn from the translated origin so its spans render. Plain text is
     * drawn directly at baseline y - ascent, e.g. ascent -30 and y 500 give baseline 530.
     */
    public static void drawTextBlock(
            @NonNull Canvas c, @NonNull CharSequence text, float x, float y, float w, @NonNull TextPaint p) {
        if (text instanceof Spannable) {
            int state = c.save();
            c.translate(x, y);
            StaticLayout layout = UIUtils.buildStaticLayout(text, p, (int) w);
            layout.draw(c);
            c.restoreToCount(state);
        } else {
            c.drawText(text, 0, text.length(), x, y - p.ascent(), p);
        }
    }

    /**
     * Treats a width-to-height ratio from 0.8 to 1.2 inclusive as square. For example, 900x1000
     * gives 0.9 and is square, while 1200x900 gives 1.33 and is not. A zero height counts as not
     * square.
     */
    public final boolean isSquare(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        if (height == 0) {
            return false;
        }
        float ratio = ((float) width) / (float) height;
        return ratio >= 0.8f && ratio <= 1.2f;
    }

    /**
     * Returns a new layout on every call; TYPE_UNSPECIFIED decides by isSquare, and any other
     * value throws IllegalArgumentException.
     */
    public final ImageLayout createLayout(@NonNull Bitmap source, @Type int type) {
        switch (type) {
            case TYPE_RECTANGULAR: {
                return new RectangularTransformation();
            }
            case TYPE_SQUARE: {
                return new SquareTransformation();
            }
            case TYPE_UNSPECIFIED: {
                return isSquare(source) ? new SquareTransformation() : new RectangularTransformation();
            }
        }
        throw new IllegalArgumentException("No transformation for type: " + type);
    }
}
