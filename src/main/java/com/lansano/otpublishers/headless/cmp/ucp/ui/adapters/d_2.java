package com.lansano.otpublishers.headless.cmp.ucp.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.R;
import com.zennezo.ui.feeding.DailyReadRelatedContent;
import com.zennezo.ui.feeding.DailyReadStatus;
import com.zennezo.ui.feeding.FeedingItem;
import com.zennezo.ui.feeding.RelatedContentItem;
import com.zennezo.ui.feeding.RelatedContentViewHolder;
import com.zennezo.ui.feeding.RelatedItemClickListener;
import com.zennezo.utils.CommonUtils;

import java.util.List;

import app.adapter2.ItemComparator;
import app.imageloader.ImageLoader;
import app.imageloader.ImageLoaderImpl;
import app.imageloader.ImageRequest;
import app.tracking4.FeedingTrackerEvent;
import app.tracking4.Trackable;

/**
 * The related readings of a HorizontalListViewHolder, one RelatedContentViewHolder each: {@link #c}
 * the items, {@link #e} gets a tapped item, {@link #f} orders daily reads by {@link #g} (unread
 * first, ItemComparator kind 3), {@link #h} names the screen for the tracking. The holder sets the
 * items and the status itself.
 */
public final class d_2 extends RecyclerView.Adapter<RelatedContentViewHolder> {

    public final LayoutInflater a;
    public final ImageLoader b;
    public List<FeedingItem> c;
    public RelatedItemClickListener e;
    public final ItemComparator f = new ItemComparator(null, 3);
    public DailyReadStatus g;
    public Trackable h;

    public d_2(Context context, ImageLoader imageLoader) {
        this.a = LayoutInflater.from(context);
        this.b = imageLoader;
    }

    @Override
    public int getItemCount() {
        return c == null ? 0 : c.size();
    }

    @NonNull
    @Override
    public RelatedContentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RelatedContentViewHolder(a.inflate(R.layout.feeding_related_item, parent, false),
                e, b, h);
    }

    /**
     * Title and image of the item; a daily read that is a video shows the badge. The view
     * impression waits for the row to be seen.
     */
    @Override
    public void onBindViewHolder(@NonNull RelatedContentViewHolder holder, int position) {
        FeedingItem item = c.get(position);
        holder.currentItem = item;
        holder.pendingImpression = new FeedingTrackerEvent(h == null ? null : h.getSubtitle2(),
                h == null ? null : h.getLabel2(), item, 1);
        holder.titleView.setText(item.getTitle());
        String imageUrl = item instanceof RelatedContentItem ? ((RelatedContentItem) item).getImageUrl() : null;
        if (TextUtils.isEmpty(imageUrl)) {
            ((ImageLoaderImpl) b).loadInto(holder.iconView);
            holder.iconView.setImageResource(R.drawable.article_image_placeholder);
        } else {
            ViewGroup.LayoutParams lp = holder.iconView.getLayoutParams();
            CommonUtils.requirePositiveSize(lp);
            ImageRequest request = ((ImageLoaderImpl) b).loadUrl(imageUrl);
            request.resize(lp.width, lp.height);
            request.centerCrop();
            request.placeholder(R.drawable.article_image_placeholder);
            request.error(R.drawable.article_image_placeholder);
            request.into(holder.iconView);
        }
        boolean video = item instanceof DailyReadRelatedContent && ((DailyReadRelatedContent) item).isVideo();
        holder.badgeView.setVisibility(video ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onViewRecycled(@NonNull RelatedContentViewHolder holder) {
        holder.recycle();
    }
}
