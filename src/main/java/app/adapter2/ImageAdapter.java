/*
 * Shows one row per Section of a Catalog, built from the section's first item or, for an empty
 * section, the shared placeholder item. Each bind loads an image for that item into the row's icon
 * with a fallback URI and sets a title from the section type. It also fills subtitle and badge
 * text whose sources switch with showDetails.
 */
package app.adapter2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.feed.ui.ImageLoadingTarget;
import app.feed.ui.TitleSubtitleViewHolder2;
import app.imageloader.ImageLoader;
import app.imageloader.ImageLoaderImpl;
import app.imageloader.ImageRequest;
import app.sync2.ProviderUtils;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.ParcelWebUriUtils;
import models.Catalog;
import models.Item;
import models.Section;

import java.util.Iterator;

public final class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // Used for sections that have no items
    public static final Item placeholder;

    static {
        final Item item = new Item();
        item.id = "fruits";
        placeholder = item;
    }

    @NonNull
    public final LayoutInflater inflater;
    @NonNull
    public final ImageLoader imageLoader;
    @Nullable
    public Catalog data;
    /**
     * Read once per bind to choose which item and section fields feed the badge, so rows already
     * on screen change only when rebound.
     */
    public boolean showDetails;

    public ImageAdapter(@NonNull Context context, @NonNull ImageLoader listener) {
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = listener;
    }

    @Override
    public int getItemCount() {
        // A null catalog gives zero rows, so onBindViewHolder is only reached with data set.
        return data == null ? 0 : data.sections.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TitleSubtitleViewHolder2(inflater.inflate(2131624536, parent, false), imageLoader);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final TitleSubtitleViewHolder2 viewHolder = (TitleSubtitleViewHolder2) holder;
        final Section section = data.sections.get(position);
        final Iterator iterator = section.items.iterator();
        final Item item;
        if (iterator.hasNext()) {
            item = (Item) iterator.next();
        } else {
            item = placeholder;
        }
        final boolean showDetails = this.showDetails;
        // item.size is the primary image URL, and the URI built from section type and item id is
        // its fallback. When size is empty, the built URI takes its place and no fallback is left.
        // For example, size "" loads the built URI with fallback null.
        String imageUrl = item.size;
        String fallbackUrl = ParcelWebUriUtils.buildImageUri(section.type, item.id).toString();
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = fallbackUrl;
            fallbackUrl = null;
        }
        final ImageView imageView = viewHolder.icon;
        final ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // Throws NullPointerException if the icon has no layout params yet, since their width and
        // height size the request.
        java.util.Objects.requireNonNull(layoutParams);
        final ImageLoader loader = viewHolder.listener;
        // The holder's loader is cast to ImageLoaderImpl, so it must be that implementation.
        final ImageRequest request = ((ImageLoaderImpl) loader).loadUrl(imageUrl);
        request.resize(layoutParams.width, layoutParams.height);
        request.centerCrop();
        request.placeholder(2131231843);
        request.into(imageView, new ImageLoadingTarget(imageView, loader, fallbackUrl, 0));
        final TextView titleView = viewHolder.title;
        titleView.setText(titleView.getContext().getString(2132018695, Integer.valueOf(section.type)));
        TitleSubtitleViewHolder2.setTextOrHide(viewHolder.subtitle, item.title);
        final String firstText;
        // With showDetails, the badge uses sku or code and price or name; otherwise it uses
        // summary or description and currency or label. ProviderUtils.firstNonEmpty resolves each
        // pair.
        if (showDetails) {
            firstText = ProviderUtils.firstNonEmpty(item.sku, section.code);
        } else {
            firstText = ProviderUtils.firstNonEmpty(item.summary, section.description);
        }
        final String secondText;
        if (showDetails) {
            secondText = ProviderUtils.firstNonEmpty(item.price, section.name);
        } else {
            secondText = ProviderUtils.firstNonEmpty(item.currency, section.label);
        }
        final TextView detailsView = viewHolder.badge;
        // An empty second text selects the one-argument format string; otherwise both texts go
        // into the two-argument format.
        if (TextUtils.isEmpty(secondText)) {
            TitleSubtitleViewHolder2.setTextOrHide(detailsView, detailsView.getContext().getString(2132017295, firstText));
            return;
        }
        TitleSubtitleViewHolder2.setTextOrHide(detailsView, detailsView.getContext().getString(2132017296, firstText, secondText));
    }
}
