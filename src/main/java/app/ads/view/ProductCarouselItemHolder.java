/*
 * Displays one item of a product carousel: a type tag as title, either a sponsor name or a sponsor
 * image, a description cut to whole lines, and a call-to-action button. bindItem decides what is
 * shown from the Article and the showSecondaryText flag. If the sponsor image fails to load,
 * PhotoGalleryCallback clears that flag and calls bindItem again, so the row falls back to the
 * name. The description view reports its measurements to onTextMeasured, which adjusts its line
 * limit. Taps on the CTA go to the ItemListener as a share and to the TrackingHub as a product
 * tap.
 */
package app.ads.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.R;
import com.zennezo.ui.view.TextViewWithMeasuredListener;

import app.imageloader.ImageLoader;
import app.imageloader.ImageLoaderImpl;
import app.imageloader.ImageRequest;
import app.tracking4.ItemKey;
import app.tracking4.TrackableItem;
import app.tracking4.TrackingHub;
import app.ui.widgets.MeasuredTextCallback;
import app.helper.IntValueHelper;

import content.articles.Article;
import content.articles.ImageInfo;

public final class ProductCarouselItemHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener,
        MeasuredTextCallback {

    public final View container;
    public final TextView titleView;
    public final TextView subtitleView;
    public final ImageView imageView;
    public final TextViewWithMeasuredListener descriptionView;
    public final TextView ctaView;

    public final app.adapter2.ItemListener listener;

    public final TrackableItem adItem;
    public final TrackingHub analytics;
    /**
     * Null when no TrackableItem was passed, which disables the tap tracking in onClick.
     */
    public ItemKey trackingEvent;

    public final ImageLoader imageLoader;

    /**
     * Cleared by PhotoGalleryCallback after an image failure; while false, bindItem never uses the
     * sponsor URL.
     */
    public boolean showSecondaryText = true;
    /**
     * The article that the CTA and the failure callback act on; bindItem does not assign it, so it
     * must be set separately for either to do anything.
     */
    public Article item;

    /**
     * Constructor
     *
     * @param container   the view holder container
     * @param listener    the item's listener
     * @param trackable   The trackable item. Can contains info for the analytics.
     * @param imageLoader the image loader
     */
    public ProductCarouselItemHolder(View container,
                                     app.adapter2.ItemListener listener,
                                     TrackableItem trackable,
                                     ImageLoader imageLoader) {
        super(container);
        this.listener = listener;
        this.analytics = TrackingHub.getSecondaryInstance(container.getContext());
        this.adItem = trackable;
        this.imageLoader = imageLoader;
        if (trackable != null) {
            ItemKey itemKey = new ItemKey(trackable.getSubtitle2(), trackable.getLabel2());
            itemKey.category = trackable.getTrackingName();
            itemKey.region = "Carousel";
            trackingEvent = itemKey;
        }
        TextViewWithMeasuredListener descriptionView = (TextViewWithMeasuredListener) container.findViewById(R.id.item_description);
        this.descriptionView = descriptionView;
        // Registers this holder so that onTextMeasured runs when the description is measured.
        descriptionView.setMeasuredListener(this);
        this.container = container.findViewById(R.id.ad_container);
        this.titleView = (TextView) container.findViewById(R.id.row_attr0);
        this.subtitleView = (TextView) container.findViewById(R.id.row_attr1);
        this.imageView = (ImageView) container.findViewById(R.id.row_attr2);
        this.ctaView = (TextView) container.findViewById(R.id.cta_button);
        // Only the CTA button gets a click listener; the other views in the row do not react to
        // taps here.
        this.ctaView.setOnClickListener(this);
    }

    /*
 Measure listener
  */

    @Override
    public void onTextMeasured(TextViewWithMeasuredListener view) {
        // Fits the line limit to the measured height by integer division: a height of 130 px with
        // a line height of 24 gives 5 lines. The guard avoids division by zero, and an unchanged
        // count causes no extra setText.
        final int lineHeight = view.getLineHeight();
        if (lineHeight > 0) {
            final int n = view.getMeasuredHeight() / view.getLineHeight();
            if (n != view.getMaxLines()) {
                view.setMaxLines(n);
                CharSequence text = view.getText();
                // Setting the same text again makes the view lay out with the new line limit.
                view.setText(text);
            }
        }
    }

    /**
     * Binds data to the view.
     *
     * @param article the data
     */
    public void bindItem(Article article) {
        final Context context = itemView.getContext();
        String title = null;

        if (article != null) {
            // Only type indexes 2 and 3 give a title, the video or poll tag. Any other type, or a
            // null article, leaves title null, which hides the row below.
            switch (IntValueHelper.typeIndex(article.detail.type)) {
                case 2:
                    title = context.getString(R.string.video_tag);
                    break;
                case 3:
                    title = context.getString(R.string.poll_tag);
                    break;
            }
        }

        ImageInfo sponsor = article == null ? null : article.sponsor;
        String subtitle = sponsor != null ? sponsor.name : null;
        // statement is the sponsor's URL only while secondary text is allowed, and it is also used
        // as the image URL.
        String statement = showSecondaryText && sponsor != null
                ? sponsor.url
                : null;

        // The row is hidden when there is no tag title, or when there is neither a sponsor name
        // nor a usable URL. A poll article whose sponsor has a name, with showSecondaryText false,
        // is still shown with the name.
        if (TextUtils.isEmpty(title) || (TextUtils.isEmpty(subtitle) && TextUtils.isEmpty(statement))) {
            container.setVisibility(View.GONE);
            return;
        }

        container.setVisibility(View.VISIBLE);
        this.titleView.setText(title);


        // Without a URL, the image is hidden and the sponsor name is shown; loadInto is called on
        // the image view with no URL.
        if (TextUtils.isEmpty(statement)) {
            this.imageView.setVisibility(View.GONE);
            this.subtitleView.setVisibility(View.VISIBLE);
            this.subtitleView.setText(subtitle);

            ImageLoaderImpl loader = (ImageLoaderImpl) imageLoader;
            loader.loadInto(imageView);

        } else {
            this.imageView.setVisibility(View.VISIBLE);
            this.subtitleView.setVisibility(View.GONE);

            final ImageLoaderImpl loader = (ImageLoaderImpl) imageLoader;
            // With a URL, the image replaces the subtitle; the callback holds this holder weakly
            // and rebinds without the image if loading fails.
            final ImageRequest req = loader.loadUrl(statement);
            req.intoWithCallback(imageView, new PhotoGalleryCallback(this));
        }
    }

    /*
     * Click capture
     */

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Only the CTA id reacts. The listener is asked to share the current item when both exist,
        // and a product tap with no label is tracked independently of that.
        if (id == R.id.cta_button) {
            if (listener != null && this.item != null) {
                listener.onItemShare(v, this.item);
            }
            if (trackingEvent != null) {
                analytics.trackProductTap(trackingEvent, null);
            }
        }
    }
}
