/*
 * Shows a filtered list of Item entries from a Section as size-comparison rows, and can repeat
 * them endlessly. Callers set sourceData, category, selectedId and extras, then call filterItems
 * to rebuild displayItems and refresh the list. Each bind maps the adapter position back into
 * displayItems and refreshes the image and text only when the holder's item or tag has changed. It
 * always reapplies the selection state: check mark, alpha, icon scale, click target and
 * shared-element transition name.
 */
package app.adapter2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.account.AccountProfile;
import app.account.AccountUtil;
import app.consent2.CommonUtils;
import app.feed.ui.ImageLoadBinder;
import app.feed.ui.SizeComparisonViewHolder2;
import app.feed.ui.TextBinder;
import app.imageloader.ImageLoader;
import app.imageloader.ImageLoaderImpl;
import app.imageloader.ImageRequest;
import com.zennezo.R;
import com.zennezo.ui.feeding.FeedingDispatcher;
import com.zennezo.ui.fragment.NativeArticleFragment2;
import com.zennezo.utils.ParcelWebUriUtils;
import models.Item;
import models.Section;
import models.Tag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public final class FoodListAdapter extends RecyclerView.Adapter {
    public final LayoutInflater inflater;
    public final ImageLoader imageLoader;
    public final int imageSize;
    public boolean updating = true;
    public boolean infiniteScroll = true;
    /**
     * Subset of sourceData.items that filterItems keeps; every position is resolved against this
     * list, not against items.
     */
    public final ArrayList displayItems = new ArrayList();

    public List items;
    public Section sourceData;
    /**
     * Id of the checked item; filterItems keeps it even when it is disabled, and it drives the
     * check mark.
     */
    public String category = "fruits";
    /**
     * Optional Tag for each item id, passed to each holder's TextBinder; a missing key binds null.
     */
    public final HashMap extras = new HashMap();
    /**
     * Handed to each holder when it is created, so assigning it later leaves existing holders with
     * the old value.
     */
    public FeedingDispatcher listener;
    /**
     * Id of the selected item, which gets full icon opacity, an enlarged icon and the icon click
     * listener.
     */
    public String selectedId;

    public FoodListAdapter(Context context, ImageLoader imageLoader, int imageSize) {
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = imageLoader;
        this.imageSize = imageSize;
    }

    /**
     * Rebuilds displayItems from sourceData, keeping enabled items plus the item whose id equals
     * category; with no sourceData the list ends up empty. It then recomputes infiniteScroll and
     * notifies a full data change.
     */
    public void filterItems() {
        displayItems.clear();
        if (sourceData != null) {
        for (Item item : sourceData.items) {
            if ((item.enabled || item.id.equals(category))) {
                displayItems.add(item);
            }
        }
    }
        updating = false;
        // Endless scrolling is only used with at least two items
        boolean infinite = displayItems.size() >= 2;
        if (infiniteScroll != infinite) {
            infiniteScroll = infinite;
            if (updating) {
                notifyDataSetChanged();
            }
        }
        updating = true;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (infiniteScroll) {
            // With endless scrolling the huge position wraps into the list; for example, position
            // 7 over 3 items maps to index 1.
            position = position % displayItems.size();
        }
        Item item = (Item) displayItems.get(position);
        // Hidden items use view type 1, which onCreateViewHolder turns into the extra layout.
        return item.isHidden() ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // Endless scrolling reports Integer.MAX_VALUE rows, while an empty list reports 0, so the
        // modulo in getItemViewType and onBindViewHolder is not reached with a zero size.
        if (infiniteScroll && displayItems.size() > 0) {
            return Integer.MAX_VALUE;
        } else {
            return displayItems.size();
        }
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (infiniteScroll) {
            position = position % displayItems.size();
        }
        Item item = (Item) displayItems.get(position);
        // selected and checked are independent: one compares against selectedId, the other against
        // category.
        boolean selected = item != null && TextUtils.equals(item.id, selectedId);
        boolean checked = item != null && TextUtils.equals(item.id, category);
        boolean enabled = item != null && item.enabled;
        Tag tag = (item != null) ? (Tag) extras.get(item.id) : null;
        SizeComparisonViewHolder2 srh = (SizeComparisonViewHolder2) holder;
        // The costly image and text work is skipped when the holder already shows this item with
        // this tag; the state set further down is still applied every time.
        boolean unchanged = Objects.equals(srh.item, item)
                && Objects.equals(srh.itemDetails, tag);
        if (!unchanged) {
            srh.item = item;
            srh.itemDetails = tag;
            ImageView iconView = srh.icon;
            TextView subtitleView = srh.subtitleView;
            if (item == null) {
                iconView.setImageResource(R.drawable.no_photo_57x57);
            } else {
                String largeImage = item.size;
                String smallImage = ParcelWebUriUtils.getBabySizeImageUri(
                        imageSize, item.id).toString();
                // Without a size image, the generated baby-size URI is loaded directly and no
                // second image is passed to the binder.
                if (TextUtils.isEmpty(largeImage)) {
                    largeImage = smallImage;
                    smallImage = null;
                }
                // Disabled items load at 0.3 opacity.
                float alpha = item.enabled ? 1f : 0.3f;
                ImageLoader imageLoader = srh.imageLoader;
                // Requires the holder's loader to be an ImageLoaderImpl, otherwise the cast
                // throws.
                ImageRequest request = ((ImageLoaderImpl) imageLoader).loadUrl(largeImage);
                request.resizeDimen(R.dimen.body_cell_image_size,
                        R.dimen.body_cell_image_size);
                request.centerInside();
                request.into(iconView, new ImageLoadBinder(iconView,
                        imageLoader, smallImage, alpha, 1));
            }
            AppCompatCheckedTextView titleView = srh.checkBox;
            if (item == null) {
                titleView.setVisibility(View.GONE);
                srh.container.setVisibility(View.GONE);
            } else {
                titleView.setText(item.title);
                titleView.setVisibility(View.VISIBLE);
                srh.container.setVisibility(View.VISIBLE);
            }
            TextBinder helper = srh.textHelper;
            if (helper != null) {
                helper.bind(tag);
            }
            String sizeName = item == null ? null : item.category;
            String color = item == null ? null : item.color;
            // The subtitle needs both a category and a color; if either is empty, the subtitle is
            // hidden.
            if (TextUtils.isEmpty(sizeName) || TextUtils.isEmpty(color)) {
                subtitleView.setVisibility(View.GONE);
            } else {
                StringBuilder sb = new StringBuilder();
                Context context = srh.itemView.getContext();
                AccountProfile profile = AccountUtil.getProfile(context);
                // For a pregnancy profile, the category text is personalized with the baby's name
                // and gender.
                if (NativeArticleFragment2.isPregnancy(profile)) {
                    String babyName = NativeArticleFragment2.isPregnancy(profile) ?
                            profile.getBabyName() : null;
                    // Generic placeholder names are not used for personalization
                    if ("Baby-To-Be".equalsIgnoreCase(babyName) ||
                            "Baby".equalsIgnoreCase(babyName)) {
                        babyName = null;
                    }
                    sb.append(CommonUtils.personalizeWithBabyName(sizeName, babyName,
                            profile.getChildGender(), null));
                } else {
                    sb.append(sizeName);
                }
                // The color follows after one space; for example, a non-pregnancy category of
                // "apple" with color "red" yields "apple red".
                sizeName = sb.append(' ').append(color).toString();
                subtitleView.setText(sizeName);
                subtitleView.setVisibility(View.VISIBLE);
            }
        }
        // Only the selected row's icon is clickable; other rows clear any listener left behind by
        // a recycled holder.
        srh.icon.setOnClickListener(selected ? srh : null);
        srh.checkBox.setChecked(checked);
        // Text, subtitle and container are fully opaque only when the item is both enabled and
        // selected; the icon's opacity depends on selection alone.
        float alpha = enabled && selected ? 1f : 0.3f;
        float iconAlpha = selected ? 1f : 0.3f;
        srh.icon.setAlpha(iconAlpha);
        srh.checkBox.setAlpha(alpha);

        srh.subtitleView.setAlpha(alpha);

        srh.container.setAlpha(alpha);
        srh.container.setEnabled(enabled);
        if (srh.titleView != null) {
            srh.titleView.setAlpha(alpha);
        }

        // The selected icon is enlarged, animating only when the scale changes
        float scale = selected ? 1.3f : 1.0f;
        // For example, a newly selected icon at scale 1.0 animates to 1.3 over 100 ms, while an
        // icon already at its target just has any running animation cancelled and its scale set.
        if (Float.compare(scale, srh.icon.getScaleX())!= 0
                || Float.compare(scale, srh.icon.getScaleY()) != 0) {
            ViewPropertyAnimator animation = srh.icon.animate();
            animation.cancel();
            animation.scaleX(scale).scaleY(scale).setDuration(100L).start();
        } else {
            srh.icon.animate().cancel();
            srh.icon.setScaleX(scale);
            srh.icon.setScaleY(scale);
        }

        // The transition name is set only on a row that is both selected and checked, and it is
        // cleared with null on the others because recycled holders may still carry it.
        String iconTransitionName = selected && checked ? "babysizessciencedetailsimage" : null;
        ViewCompat.setTransitionName(srh.icon, iconTransitionName);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // Type 1, used for hidden items, gets the extra layout.
        int layoutId = type == 1 ?
                R.layout.baby_sizes_science_item_extra : R.layout.baby_sizes_science_item;
        return new SizeComparisonViewHolder2(
                inflater.inflate(layoutId, parent, false), imageLoader, listener);
    }
}
