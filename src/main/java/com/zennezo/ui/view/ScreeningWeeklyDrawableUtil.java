package com.zennezo.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.ui.adapter.viewholder.CommunityEntryViewHolder;
import com.qualalia.view.R;

import java.util.HashSet;
import java.util.Set;

/**
 * Builds screening images: a remote picture loaded through Picasso, wrapped with top and bottom
 * text.
 */
public final class ScreeningWeeklyDrawableUtil {

    // Picasso holds targets weakly, so pending targets are kept here until their load ends.
    private static final Set<Target> PENDING_TARGETS = new HashSet<>();

    public interface LoadDrawableListener {
        void onDrawableLoaded(Drawable drawable);
    }

    /**
     * Load circle drawable image
     *
     * @param ctx      Context
     * @param picasso  Picasso load helper
     * @param url      network url
     * @param defLp    default layout parameters
     * @param listener output callback
     */
    public static void loadCircleImage(final Context ctx, Picasso picasso, String url,
                                       @NonNull ViewGroup.LayoutParams defLp,
                                       final LoadDrawableListener listener) {
        // The returned params give the target width and height for resize.
        final ViewGroup.LayoutParams currentVhLp = CommunityEntryViewHolder.validate(defLp);
        // Placeholder and error share one circle drawable. onlyScaleDown keeps smaller images at
        // their own size.
        final Target target = new SimpleTarget() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        PENDING_TARGETS.remove(this);
                        Drawable drawable = new BitmapDrawable(ctx.getResources(), bitmap);
                        // The bitmap is wrapped with the context's resources so it is scaled for
                        // screen density.
                        listener.onDrawableLoaded(drawable);
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        PENDING_TARGETS.remove(this);
                    }
                };
        PENDING_TARGETS.add(target);
        picasso.load(url)
                .placeholder(R.drawable.placeholder_circle)
                .resize(currentVhLp.width, currentVhLp.height)
                .centerCrop()
                .onlyScaleDown()
                .error(R.drawable.placeholder_circle)
                .into(target);
    }

    /**
     * Choose an item from string array resource by the hash of both parameters,
     * or the first item if either parameter is empty
     *
     * @param ctx        Context
     * @param param1     parameter 1
     * @param param2     parameter 2
     * @param arrayResId Array resource id
     * @return Element of array resource
     */
    public static String pickArrayString(Context ctx, String param1, String param2, int arrayResId) {
        String[] imageUrlList = ctx.getResources().getStringArray(arrayResId);
        int imageUrlIndex = 0;
        if (!TextUtils.isEmpty(param1) && !TextUtils.isEmpty(param2)) {
            // The same title and description always map to the same item. For example, a hash sum
            // of 19 over 5 items gives index 4.
            imageUrlIndex = Math.abs(param1.hashCode() + param2.hashCode()) % imageUrlList.length;
        }
        return imageUrlList[imageUrlIndex];
    }

    /**
     * Load backend drawable image
     *
     * @param ctx      Context
     * @param p        Picasso
     * @param entry    {@link PregnancyFeed.TestScreeningEntry}
     * @param defLp    default layout parameters
     * @param listener output callback
     */
    public static void loadImage(@NonNull Context ctx, PregnancyFeed.TestScreeningEntry entry,
                                 @NonNull ViewGroup.LayoutParams defLp, Picasso p,
                                 LoadDrawableListener listener) {
        String imageUrl;
        String topText;
        // Only the weekly type keeps the entry's icon text. The other types replace it with a
        // fixed string.
        String bottomText = entry.getIconText();
        String param1 = entry.getTitle();
        String param2 = entry.getDescription();
        // Only icon types 0, 1 and 2 are handled. Any other type throws before loading starts.
        switch (entry.getIconType()) {
            case 0: // first visit
                topText = ctx.getString(R.string.my_pregnancy_tests_image_top_text_1st_visit);
                bottomText = ctx.getString(R.string.my_pregnancy_tests_image_bottom_text_1st_visit);
                imageUrl = pickArrayString(ctx, param1, param2, R.array.first_visit);
                break;
            case 2: // weekly
                topText = ctx.getString(R.string.my_pregnancy_tests_image_top_text_weekly);
                imageUrl = pickArrayString(ctx, param1, param2, R.array.weekly_visits);
                break;
            case 1: // all visits
                topText = ctx.getString(R.string.my_pregnancy_tests_image_top_text_all_visits);
                bottomText = ctx.getString(R.string.my_pregnancy_tests_image_bottom_text_all_visits);
                imageUrl = pickArrayString(ctx, param1, param2, R.array.all_visits);
                break;
            default:
                throw new IllegalStateException("Unknown icon type for: " + entry.getIconType());
        }

        // Copied so the lambda captures effectively final values.
        final String fTopText = topText;
        final String fBottomText = bottomText;

        // The listener receives the composed drawable only after the image has loaded.
        ScreeningWeeklyDrawableUtil.loadCircleImage(ctx, p, imageUrl, defLp,
                drawable -> {
                    Drawable drawable1 = new ScreeningWeeklyDrawable2(ctx, fTopText, fBottomText,
                            drawable);
                    listener.onDrawableLoaded(drawable1);
                });
    }
}
