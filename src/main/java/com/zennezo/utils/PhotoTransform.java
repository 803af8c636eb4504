/*
 * Serves several roles chosen by kind. As a PregnancyProgress it reports no progress, with zeros,
 * false and an LMP of Long.MIN_VALUE; as an IntListener it ignores calls. As an ImageTransform,
 * kind 3 draws a cropped image under a coloured header with text, and every other kind draws a
 * fitted, framed image. As a CaptureUriProvider it makes FileProvider Uris for new photo files.
 * CalendarUtils uses the shared TYPE_ONE when no LMP is known.
 */
package com.zennezo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

public final class PhotoTransform
        implements PregnancyProgress, IntListener, ImageTransform, CaptureUriProvider {

    public static final PhotoTransform TYPE_ZERO = new PhotoTransform(0);
    public static final PhotoTransform TYPE_ONE = new PhotoTransform(1);

    public final int kind;

    public PhotoTransform(int kind) {
        this.kind = kind;
    }

    @Override
    public int getWeeksSinceDueDate() {
        return 0;
    }

    @Override
    public boolean isMonthValid(boolean isStrict) {
        return false;
    }

    @Override
    public int getCurrentMonth() {
        return 0;
    }

    @Override
    public boolean isWeekValid(boolean isStrict) {
        return false;
    }

    @Override
    public int getCurrentWeek() {
        return 0;
    }

    @Override
    public int getWeekAt(long timeInMillis) {
        return 0;
    }

    /**
     * Matches the no-LMP marker that CalendarUtils.computeVisibleDays checks.
     */
    @Override
    public long getLmpMillis() {
        return Long.MIN_VALUE;
    }

    @Override
    public void onProgress(int type) {
    }

    @Override
    public Bitmap transform(Bitmap source, TransformParams t) {
        Bitmap result;
        switch (kind) {
            case 3:
                int width = source.getWidth();
                int height = source.getHeight();
                int canvasW = t.width;
                int canvasH = t.height;
                int topBarH = t.headerHeight;
                int bottomBarH = t.footerHeight;
                // The image area is the canvas minus the header, the footer and the bottom
                // padding.
                int imgH = canvasH - topBarH - bottomBarH - t.bottomPadding;
                float scale;
                float dy = 0;
                float dx = 0;
                Bitmap bitmap = Bitmap.createBitmap(canvasW, canvasH, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bitmap);
                // draw background
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(t.color);
                // Only the header bar is filled with the colour.
                c.drawRect(0, 0, canvasW, topBarH, paint);
                // transform the image
                if (width * imgH > canvasW * height) {
                    scale = (float) imgH / (float) height;
                    dx = .5f * (canvasW - width * scale);
                } else {
                    scale = (float) canvasW / (float) width;
                    dy = .5f * (imgH - height * scale);
                }
                Matrix matrix = new Matrix();
                matrix.setScale(scale, scale);
                matrix.postTranslate(Math.round(dx), Math.round(dy));
                int layerSave = c.save();
                // The clip and the translation place the image area directly under the header.
                c.clipRect(0, topBarH, canvasW,  topBarH + imgH);
                c.translate(0, topBarH);
                c.drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
                // Restore the clip from earlier
                c.restoreToCount(layerSave);
                if (t.showLabel) {
                    int margin = t.labelMargin;
                    float ypos = canvasH - t.labelOffset;
                    // maxWidth first gives the right-aligned start and is then reset to the space
                    // from xpos to the right edge. Example: canvas 500, labelWidth 120 and margin
                    // 16 put the label at x 364 with 136 pixels to draw in.
                    float maxWidth = canvasW - t.labelWidth;
                    // keep the label at least the margin away from the left edge
                    float xpos = Math.max(margin, maxWidth - margin);
                    // With a caption shown, the label moves up by the footer height to make room.
                    if (t.showCaption) {
                        ypos -= t.footerHeight;
                    }
                    maxWidth = c.getWidth() - xpos;
                    ImageTransformation.drawLabel(c, t.label, xpos, ypos, maxWidth, t.labelPaint);
                }
                if (t.showCaption) {
                    int margin = t.captionMargin;
                    float ypos = canvasH - t.captionOffset;
                    float maxWidth = canvasW - t.captionWidth;
                    // keep the caption at least the margin away from the left edge
                    float xpos = Math.max(margin, maxWidth - margin);
                    if (t.showLabel) {
                        ypos -= t.captionShift;
                    }
                    maxWidth = c.getWidth() - xpos;
                    ImageTransformation.drawLabel(c, t.caption, xpos, ypos, maxWidth, t.captionPaint);
                }
                result = bitmap;
                break;
            default:
                width = source.getWidth();
                height = source.getHeight();
                canvasW = t.width;
                canvasH = t.height;
                int border = t.border;
                bottomBarH = t.footerHeight;
                // The framed layout reserves the border above the image and the footer below it.
                imgH = canvasH - border - bottomBarH;
                Bitmap result1 = source;
                bitmap = Bitmap.createBitmap(canvasW, canvasH, source.getConfig());
                c = new Canvas(bitmap);
                RectF original = new RectF(0, 0, width, height);
                RectF target = new RectF(0, 0, canvasW, imgH);
                matrix = new Matrix();
                // CENTER scales the whole source to fit inside canvasW by imgH with its aspect
                // ratio kept, rather than covering the area as kind 3 does. scaledBounds then
                // becomes the drawn image's rectangle.
                matrix.setRectToRect(original, target, Matrix.ScaleToFit.CENTER);
                RectF scaledBounds = new RectF(original);
                matrix.mapRect(scaledBounds);
                // shift scaled bounds to the thumbnail by half thumbnail border and thumbnail
                // border
                scaledBounds.offset(border * 0.5F, border);
                // Pulling the bottom edge up by half the stroke width, at least 1 pixel, keeps the
                // centred stroke from reaching past the image's bottom.
                float halfWidth = Math.max(1F, (float) t.strokeWidth * 0.5F);
                scaledBounds.bottom -= halfWidth;
                paint = new Paint();
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(t.strokeWidth);
                paint.setColor(t.color);
                c.drawRect(scaledBounds, paint);
                c.save();
                c.clipRect(0, 0, canvasW, imgH);
                // The clip, set before this shift, keeps the image within the top imgH rows, above
                // the footer.
                c.translate(-border * 0.5F, 0);
                c.drawBitmap(result1, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
                c.restore();
                if (t.showCaption) {
                    // The caption is right-aligned to the frame's truncated right edge and placed
                    // half the captionOffset below the footer's top.
                    float xpos = (int) scaledBounds.right - t.captionWidth;
                    float ypos = canvasH - (bottomBarH - 0.5F * t.captionOffset);
                    float maxWidth = c.getWidth() - xpos;
                    ImageTransformation.drawLabel(c, t.caption, xpos, ypos, maxWidth, t.captionPaint);
                }
                result = bitmap;
                break;
        }
        return result;
    }

    @Override
    public Uri createCaptureUri(Context context) throws IOException {
        Uri dest;
        // Kind 5 uses a browser-photos folder in the external pictures directory when that storage
        // is mounted, else in the cache, with the community authority. Every other kind uses a
        // private-media cache folder with the feeding authority. FileProvider.getUriForFile throws
        // IllegalArgumentException unless the authority and folder are declared for a provider.
        switch(kind) {
            case 5:
                // Get the directory for the app's private pictures directory.
                File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir));
                if (mounted) {
                    // Use the app's external pictures directory instead of the cache.
                    File browserPhotos = new File(dir.getAbsolutePath() + File.separator + "browser-photos");
                    browserPhotos.mkdirs();
                    // createTempFile creates an empty file with a unique time-based name and may
                    // throw the declared IOException. The other branches only name a file from the
                    // time without creating it.
                    File createdDest = File.createTempFile(String.valueOf(System.currentTimeMillis()),
                            ".jpg", browserPhotos);
                    String pendingRequestKey = FileChooserHandler.PENDING_REQUEST_KEY;
                    createdDest.getAbsolutePath();
                    dest = FileProvider.getUriForFile(context,
                            "com.zennezo.community.fileprovider", createdDest);
                } else {
                    // The external storage is unmounted or doesn't exist, use the internal cache
                    File browserPhotos = new File(context.getCacheDir().getAbsolutePath() + File
                            .separator + "browser-photos");
                    browserPhotos.mkdirs();
                    dest = FileProvider.getUriForFile(context,
                            "com.zennezo.community.fileprovider", new File(browserPhotos
                            .getAbsolutePath() + File.separator + System.currentTimeMillis() +
                            ".jpg"));
                }
                break;
            default:
                File privateCache = context.getCacheDir();
                File privateMedia = new File(privateCache.getAbsolutePath() + File
                        .separator + "private-media");
                privateMedia.mkdirs();
                File dstFile = new File(privateMedia.getAbsolutePath() + File.separator
                        + System.currentTimeMillis() + ".jpg");
                dest = FileProvider.getUriForFile(context,
                        "com.zennezo.feeding.fileprovider", dstFile);
                break;
        }
        return dest;
    }
}
