/*
 * Builds an article's header items in a fixed order: a video or else an image, a trimester title,
 * a date, the description, and the in-this-article block. The title and date rows hold only a view
 * type. They are inflated with the pregnancy-details layouts and skipped during binding. Their
 * text comes later through setTitle and setDate, which act on the holders saved when those rows
 * were created. A call made before the holder exists does nothing. The values 28 and 29 lie in the
 * 27 to 30 range that SublandingArticleBuilder.addViewHolder sends into its header container.
 */
package com.zennezo.ui.adapter.articles;

import android.content.Context;
import android.text.Spannable;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.tracking.AdsTrackingInfoProvider;
import com.zennezo.ui.adapter.ArticleViewTypeDataBlock;
import com.zennezo.ui.adapter.NativeProductsCallback;
import com.zennezo.ui.adapter.PromoModuleCallback;
import com.zennezo.ui.adapter.viewholder.ArticleImageViewHolder;
import com.zennezo.ui.adapter.viewholder.ArticleTextViewHolder;
import com.zennezo.ui.adapter.viewholder.PregnancyDetailsTitleViewHolder;
import com.zennezo.ui.fragment.ViewLifecycleProvider;
import com.zennezo.utils.ClickableSpanCallback;

import java.util.List;

/**
 * An adapter that prepares the article's header items:
 * 1) header video or image
 * 2) trimester title -> {@link #TRIMESTER_TITLE_VIEW_TYPE}
 * 3) date -> {@link #DATE_VIEW_TYPE}
 * 4) description
 * 5) in this article
 */
public class TrimesterArticleAdapter extends SimpleArticleAdapter implements TopTitleDateAdapter {

    /**
     * View type for the trimester title row; DATE_VIEW_TYPE below is the date row.
     */
    public static final int TRIMESTER_TITLE_VIEW_TYPE = 28;
    public static final int DATE_VIEW_TYPE = 29;

    /**
     * The last holder created for each row. Each stays null until onCreateViewHolder builds a
     * holder of that type.
     */
    public ArticleTextViewHolder titleViewHolder;
    public ArticleTextViewHolder dateViewHolder;


    public TrimesterArticleAdapter(
            @NonNull Context context,
            @NonNull NativeArticle data,
            @NonNull Spannable[] paragraphs,
            @Nullable ClickableSpanCallback callback,
            @Nullable ArticleActionListener actionListener,
            @Nullable ViewLifecycleProvider lifecycleProvider,
            @Nullable NativeProductsCallback productsCallback,
            @Nullable AdsTrackingInfoProvider adsTrackingInfoProvider,
            @Nullable PromoModuleCallback moduleCallback) {
        super(context,
                data,
                paragraphs,
                callback,
                actionListener,
                lifecycleProvider,
                productsCallback,
                adsTrackingInfoProvider,
                moduleCallback);
    }



    @Override
    public void prepareHeaderItems(List<ArticleViewTypeDataBlock> items, NativeArticle data) {
        // An image is added only when prepareVideo returns false, so an article never gets both a
        // video and an image header.
        if (!prepareVideo(items, data)) {
            prepareImage(items, data);
        }
        // The order of these calls sets the order of the rows on screen.
        this.addTitleBlock(items);
        this.addDateBlock(items);
        prepareDescription(items, data);
        prepareInThisArticle(items, data);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Runs for every holder, including the title and date rows that skip the normal bind.
        setAllowAdsFlag(holder, position);

        int viewType = holder.getItemViewType();
        switch (viewType) {

            // These blocks carry no data, so the parent bind is skipped; setTitle and setDate
            // supply their content.
            case DATE_VIEW_TYPE:
            case TRIMESTER_TITLE_VIEW_TYPE:
                break;

            default:
                super.onBindViewHolder(holder, position);
                break;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            // Uses its own header image layout for view type 9 instead of the parent's holder.
            case 9: // header image
                holder = new ArticleImageViewHolder(getInflater()
                        .inflate(com.qualalia.view.R.layout.view_native_article_image_header_2, parent, false),
                        getLifecycleProvider());
                break;

            case TRIMESTER_TITLE_VIEW_TYPE:
            case DATE_VIEW_TYPE:
                // Both rows share one holder class, and the view type picks the layout.
                holder = new PregnancyDetailsTitleViewHolder(getInflater().inflate(
                        viewType == TRIMESTER_TITLE_VIEW_TYPE ?
                                com.qualalia.view.R.layout.view_pregnancy_details_title :
                              com.qualalia.view.R.layout.view_pregnancy_details_date,
                        parent,
                        false));
                break;

            default:
                holder = super.onCreateViewHolder(parent, viewType);
                break;
        }

        if (viewType == TRIMESTER_TITLE_VIEW_TYPE) {
            // The cast relies on PregnancyDetailsTitleViewHolder being an ArticleTextViewHolder.
            // If the holder is recreated, the saved reference is replaced.
            titleViewHolder = (ArticleTextViewHolder) holder;
        } else if (viewType == DATE_VIEW_TYPE) {
            dateViewHolder = (ArticleTextViewHolder) holder;
        }

        return holder;
    }



    @Override
    public void setTitle(CharSequence title) {
        // The title is not stored, so a holder created after this call does not show it.
        if (titleViewHolder != null) {
            titleViewHolder.bind(title);
        }
    }

    @Override
    public void setDate(String date) {
        if (dateViewHolder != null) {
            dateViewHolder.bind(date);
        }
    }


    public final void addTitleBlock(List<ArticleViewTypeDataBlock> items) {
        // Adds a block with only a view type, which becomes the placeholder row for the title.
        items.add(new ArticleViewTypeDataBlock(TRIMESTER_TITLE_VIEW_TYPE));
    }

    public final void addDateBlock(List<ArticleViewTypeDataBlock> items) {
        items.add(new ArticleViewTypeDataBlock(DATE_VIEW_TYPE));
    }
}
