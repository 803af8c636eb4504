/*
 * Static helpers for the daily-reads list. They build view holders, choosing between large and
 * small image or video holder classes and layouts by a test17 flag, either inflated alone or
 * inside a card wrapper. They load cover images with a placeholder fallback and read the
 * remote-config flag and position rules that decide which rows use the test variant. The class is
 * abstract and has only static members, so it is used without an instance.
 */
package com.zennezo.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.zennezo.abtest.RemoteConfigReader;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;
import com.zennezo.ui.adapter.viewholder.CommunityEntryViewHolder;
import com.zennezo.ui.adapter.viewholder.GenericLargeImageViewHolder;
import com.zennezo.ui.adapter.viewholder.GenericLargeVideoViewHolder;
import com.zennezo.ui.adapter.viewholder.GenericSmallImageViewHolder;
import com.zennezo.ui.adapter.viewholder.GenericSmallVideoViewHolder;
import com.zennezo.utils.PicassoRoundedCornersTransformation;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

public abstract class DailyReadsTestUtil {

    public static RecyclerView.ViewHolder createImageViewHolder(WeekByWeekBuilder.Callback callback,
                                                                boolean test17,
                                                                View view) {
        // With test17 an image row gets the large holder; otherwise it gets the small one. Both
        // are tagged "Daily_reads".
        return test17
                ? new GenericLargeImageViewHolder(view, "Daily_reads", callback)
                : new GenericSmallImageViewHolder(view, "Daily_reads", callback);
    }

    @NonNull
    public static RecyclerView.ViewHolder createVideoViewHolder(WeekByWeekBuilder.Callback callback,
                                                                boolean test17,
                                                                View view) {
        // The video mapping is the reverse of the image one: test17 gives the small video holder,
        // otherwise the large one.
        return test17
                ? new GenericSmallVideoViewHolder(view, "Daily_reads", callback)
                : new GenericLargeVideoViewHolder(view, "Daily_reads", callback);
    }

    public static RecyclerView.ViewHolder getDailyReadsGenericTestItemViewHolder(LayoutInflater inflater,
                                                                                 ViewGroup viewGroup,
                                                                                 WeekByWeekBuilder.Callback callback,
                                                                                 boolean test17) {
        // The layout choice follows the same test17 flag as the holder choice, so each holder
        // class receives the layout of its own size; the view is inflated without being attached
        // to viewGroup.
        return createImageViewHolder(callback, test17,
                inflater.inflate(test17 ? R.layout.view_entry_test_item_large
                                : R.layout.view_entry3_item,
                        viewGroup, false));
    }

    public static RecyclerView.ViewHolder getDailyReadsGenericTestVideoViewHolder(LayoutInflater inflater,
                                                                                  ViewGroup viewGroup,
                                                                                  WeekByWeekBuilder.Callback callback,
                                                                                  boolean test17) {
        return createVideoViewHolder(callback, test17,
                inflater.inflate(test17 ? R.layout.view_entry_test_video_item_small
                                : R.layout.view_entry4_video_item,
                        viewGroup, false));
    }

    public static RecyclerView.ViewHolder getGenericDailyReadsEntryTestViewHolder(LayoutInflater inflater,
                                                                                  ViewGroup viewGroup,
                                                                                  WeekByWeekBuilder.Callback callback,
                                                                                  boolean test17) {
        // Same layouts as getDailyReadsGenericTestItemViewHolder, but passed to
        // UIUtils.inflateWrapped together with the card wrapper layout and the R.id.wrapper id.
        return createImageViewHolder(callback, test17,
                UIUtils.inflateWrapped(inflater, viewGroup, R.layout.view_entry2_card_item_wrapper,
                        R.id.wrapper, test17 ? R.layout.view_entry_test_item_large
                                : R.layout.view_entry3_item));
    }

    public static RecyclerView.ViewHolder getGenericDailyReadsVideoTestViewHolder(LayoutInflater inflater,
                                                                                  ViewGroup viewGroup,
                                                                                  WeekByWeekBuilder.Callback callback,
                                                                                  boolean test17) {
        // Video counterpart of the wrapped image factory, pairing the small video layout with
        // test17 as createVideoViewHolder expects.
        return createVideoViewHolder(callback, test17,
                UIUtils.inflateWrapped(inflater, viewGroup, R.layout.view_entry2_card_item_wrapper,
                        R.id.wrapper, test17 ? R.layout.view_entry_test_video_item_small
                                : R.layout.view_entry4_video_item));
    }

    /**
     * Does nothing for a null entry or view. It prefers getCoverImageUrl2 and falls back to
     * getCoverImageUrl when that is empty.
     */
    public static void loadLargeImage(@Nullable PregnancyFeed.Entry entry, @Nullable ImageView imageView) {
        if (entry == null || imageView == null) {
            return;
        }
        String imageUrl = entry.getCoverImageUrl2();
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = entry.getCoverImageUrl();
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            Context context = imageView.getContext();
            Resources resources = context.getResources();
            int targetHeight =
                    resources.getDimensionPixelSize(R.dimen.my_pregnancy_entry_video_image_height);
            // In Picasso, a width of 0 with a fixed height keeps the aspect ratio, and
            // onlyScaleDown stops smaller images from being enlarged. The same drawable serves as
            // placeholder and error image.
            UIUtils.getImageLoader(context)
                    .load(imageUrl)
                    .resize(0, targetHeight)
                    .onlyScaleDown()
                    .placeholder(R.drawable.ic_placeholder_dayli_reads_large)
                    .error(R.drawable.ic_placeholder_dayli_reads_large)
                    .noFade()
                    .into(imageView);
        } else {
            // Showing a placeholder as we don't have an image
            imageView.setBackgroundResource(R.drawable.ic_placeholder_dayli_reads_large);
        }
    }

    /**
     * Uses only getCoverImageUrl and the caller's Picasso instance. The target size comes from the
     * view's layout params after CommunityEntryViewHolder.validate, and the image is
     * center-cropped with corners rounded by the image_corner_radius dimension.
     */
    public static void loadSmallImage(@Nullable PregnancyFeed.Entry entry,
                                      @NonNull Picasso picasso,
                                      @Nullable ImageView imageView) {
        if (entry == null || imageView == null) {
            return;
        }
        String imageUrl = entry.getCoverImageUrl();
        if (!TextUtils.isEmpty(imageUrl)) {
            ViewGroup.LayoutParams lp =
                    CommunityEntryViewHolder.validate(imageView.getLayoutParams());
            picasso.load(imageUrl)
                    .resize(lp.width, lp.height)
                    .centerCrop()
                    .onlyScaleDown()
                    .transform(new PicassoRoundedCornersTransformation(
                            imageView.getResources().getDimension(R.dimen.image_corner_radius)))
                    .placeholder(R.drawable.ic_placeholder_dayli_reads_small)
                    .error(R.drawable.ic_placeholder_dayli_reads_small)
                    .into(imageView);
        } else {
            // Showing a placeholder as we don't have an image
            imageView.setBackgroundResource(R.drawable.ic_placeholder_dayli_reads_small);
        }
    }

    public static boolean isDailyReadsTest(Context context) {
        // The test is on only when the remote-config layout type equals 1; any other value gives
        // the plain layouts.
        return RemoteConfigReader.getProvider(context).getDailyReadsLayoutType() == 1;
    }

    public static boolean isEntryTestCondition(boolean test17Active, int position) {
        // With the test active, positions 0, 3, 6 and so on return true; when it is inactive,
        // every position returns false.
        return test17Active && position % 3 == 0;
    }

    public static boolean isVideoTestCondition(boolean test17Active, int position) {
        // The complement of isEntryTestCondition while active: positions 1, 2, 4, 5 and so on
        // return true, so videos take the test variant off the multiples of three.
        return test17Active && position % 3 != 0;
    }
}
