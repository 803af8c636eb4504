/*
 * Adapter for a month-by-month article list that adds glance, baby, body, milestone and video
 * blocks after the base paragraph blocks. prepareParagraphs builds the block list from the
 * article's PregnancyWeekSummary and a remote-config module list. It stores the interactive points
 * and the recommended list in fields that onBindViewHolder reads later. The three extra view types
 * are created only when a lifecycle provider exists. Callbacks and the video listener are read
 * when holders are created, and the adapter state is read at bind time. setPlayList reaches only a
 * video holder that already exists.
 */
package com.zennezo.ui.adapter.articles;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.abtest.RemoteConfigReader;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.PregnancyWeekSummary;
import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.tracking.AdsTrackingInfoProvider;
import com.zennezo.ui.adapter.ArticleViewTypeDataBlock;
import com.zennezo.ui.adapter.MyPregnancyAdapterState;
import com.zennezo.ui.adapter.NativeProductsCallback;
import com.zennezo.ui.adapter.PromoModuleCallback;
import com.zennezo.ui.adapter.viewholder.GlanceContentCardViewHolder;
import com.zennezo.ui.adapter.viewholder.MilestonesCardViewHolder;
import com.zennezo.ui.adapter.viewholder.MonthMyMonthVideoViewHolder;
import com.zennezo.ui.fragment.ViewLifecycleProvider;
import com.zennezo.utils.ClickableSpanCallback;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MonthByMonthArticleAdapter
        extends MonthByMonthSimpleArticle20Adapter
        implements com.zennezo.ui.adapter.articles.MonthByMonthVideoAdapter {

    /**
     * These are the view type ids for the three blocks this class adds. They must differ from the
     * superclass ids, because onCreateViewHolder and onBindViewHolder check these first and send
     * only other types to super.
     */
    public static final int VIEW_TYPE_GLANCE_CONTENT   = 28;
    public static final int VIEW_TYPE_VIDEO_PREVIEW    = 29;
    public static final int VIEW_TYPE_MILESTONES       = 30;

    public @NonNull Spannable[] babyParagraphs;

    /**
     * This field holds the constructor's yourBodyParagraphs, not its bodyParagraphs argument,
     * which goes only to the superclass. prepareParagraphs uses it for the body section.
     */
    public @NonNull Spannable[] bodyParagraphs;

    /**
     * Holds the last video holder created by onCreateViewHolder. It is null until then, and
     * setPlayList does nothing while it is null.
     */
    public @Nullable MonthMyMonthVideoViewHolder videoViewHolder;

    public @Nullable List<PregnancyWeekSummary.InteractivePoint> interactivePoints;

    /**
     * Assigned only when the Milestones module is enabled; otherwise it keeps its previous value,
     * which starts as null.
     */
    public @Nullable PregnancyWeekSummary.ListArticle recommendedList;

    /**
     * Passed to the glance and milestone holders when they are created, so setting it later does
     * not reach holders that already exist.
     */
    public @Nullable WeekByWeekBuilder.Callback recommendedReadingsCallback2;

    public @Nullable MyPregnancyAdapterState pregnancyAdapterState;

    public @Nullable ArticleVideoListener videoListener;

    public MonthByMonthArticleAdapter(
            @NonNull Context context,
            @NonNull NativeArticle nativeArticle,
            @NonNull Spannable[] bodyParagraphs,
            @NonNull Spannable[] yourBabyParagraphs,
            @NonNull Spannable[] yourBodyParagraphs,
            @Nullable ClickableSpanCallback linkCallback,
            @Nullable ArticleActionListener actionListener,
            @Nullable ViewLifecycleProvider lifecycleProvider,
            @Nullable NativeProductsCallback productsCallback,
            @Nullable AdsTrackingInfoProvider trackingInfoProvider,
            @Nullable PromoModuleCallback promoModuleCallback) {
        super(context,
                nativeArticle,
                bodyParagraphs,
                linkCallback,
                actionListener,
                lifecycleProvider,
                productsCallback,
                trackingInfoProvider,
                promoModuleCallback);
        babyParagraphs = yourBabyParagraphs;
        this.bodyParagraphs = yourBodyParagraphs;
    }

    @Override
    public void prepareParagraphs(@NonNull List<ArticleViewTypeDataBlock> data,
                                  @NonNull Spannable[] paragraphs) {
        // The base paragraph blocks come first. The blocks below are appended after them in this
        // order: glance card, baby title and paragraphs, body title and paragraphs, milestones
        // card.
        super.prepareParagraphs(data, paragraphs);

        PregnancyWeekSummary summary = getArticle().getPregnancyWeekSummary();
        // Without a summary only the base paragraphs are added, and the fields below keep their
        // earlier values.
        if (summary != null) {
            interactivePoints = summary.getInteractivePoints();
            if (!interactivePoints.isEmpty()) {
                ArticleViewTypeDataBlock block = new ArticleViewTypeDataBlock(VIEW_TYPE_GLANCE_CONTENT);
                // Ads are not allowed below the glance, milestone or video blocks, so each block
                // sets the flag to false before it is added.
                block.setAllowAdsBelow(false);
                data.add(block);
            }
            prepareLongTitleAndParagraphs(data, summary.getBaby(), babyParagraphs);
            prepareLongTitleAndParagraphs(data, summary.getBody(), bodyParagraphs);
            // Module names are read from remote config on every call. The milestone block needs
            // the exact name "Milestones" and a recommended list with at least one item.
            List<String> modules = Arrays.asList(RemoteConfigReader.getProvider(getContext()).getModuleNames());
            if (modules.contains("Milestones")) {
                recommendedList = summary.getRecommended();
                if ((recommendedList != null) && !recommendedList.getItems().isEmpty()) {
                    ArticleViewTypeDataBlock block = new ArticleViewTypeDataBlock(VIEW_TYPE_MILESTONES);
                    block.setAllowAdsBelow(false);
                    data.add(block);
                }
            }
        }
    }

    @Override
    public boolean prepareVideo(@NonNull List<ArticleViewTypeDataBlock> data,
                                @NonNull NativeArticle article) {
        // This reverses the parent's rule of returning false. A non-empty playlist id adds one
        // video preview block and returns true. A null or empty id adds nothing and returns false.
        if (!TextUtils.isEmpty(article.getPlaylistId())) {
            ArticleViewTypeDataBlock block = new ArticleViewTypeDataBlock(VIEW_TYPE_VIDEO_PREVIEW, new Object());
            block.setAllowAdsBelow(false);
            data.add(block);
            return true;
        }
        return false;
    }

    /**
     * Both values are stored without checks. The callback is read when holders are created and the
     * state when holders are bound, so a callback set after creation does not reach existing
     * holders.
     */
    public void setAdapterCallbacks(@Nullable WeekByWeekBuilder.Callback recommendedReadingsCallback,
                                    @Nullable MyPregnancyAdapterState pregnancyAdapterState) {
        this.recommendedReadingsCallback2 = recommendedReadingsCallback;
        this.pregnancyAdapterState = pregnancyAdapterState;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int viewType = holder.getItemViewType();
        switch (viewType) {
            case VIEW_TYPE_GLANCE_CONTENT: {
                // With no adapter state the glance holder is left unbound and no ads flag is set.
                MyPregnancyAdapterState adapterState = pregnancyAdapterState;
                if (adapterState != null) {
                    GlanceContentCardViewHolder vh = (GlanceContentCardViewHolder) holder;
                    vh.bind(getInflater(), interactivePoints, adapterState.getGlanceContentState());
                    setTopMarginFromDimen(holder.itemView, R.dimen.default_padding2);
                }
                break;
            }
            case VIEW_TYPE_MILESTONES: {
                MyPregnancyAdapterState adapterState = pregnancyAdapterState;
                if (adapterState != null) {
                    String title = recommendedList != null
                            ? recommendedList.getTitle()
                            : null;
                    String description = recommendedList != null
                            ? recommendedList.getDescription()
                            : null;
                    // An empty or missing title, including when recommendedList is null, falls
                    // back to the today_milestones string. The description may stay null.
                    if (TextUtils.isEmpty(title)) {
                        Context context = getContext();
                        title = context.getString(R.string.today_milestones);
                    }

                    MilestonesCardViewHolder vh = (MilestonesCardViewHolder) holder;
                    vh.bind(getInflater(),
                            title,
                            description,
                            recommendedList,
                            adapterState.getMilestonesState());
                    break;
                }
                // Without adapter state, falls through to the ads flag handling
            }
            // Both video preview items and, by fall-through, milestone items without adapter state
            // reach this case. Only the ads flag is set here; the video content arrives through
            // setPlayList.
            case VIEW_TYPE_VIDEO_PREVIEW: {
                setAllowAdsFlag(holder, position);
                break;
            }
            default: {
                super.onBindViewHolder(holder, position);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        ViewLifecycleProvider lifecycleProvider = getLifecycleProvider();
        // Without a lifecycle provider the three extra view types are not built here; they go to
        // the superclass like any other type.
        if (lifecycleProvider != null) {
            switch (viewType) {
                case VIEW_TYPE_GLANCE_CONTENT: {
                    View itemView = getInflater().inflate(R.layout.view_native_article_glance_content_card, parent, false);
                    holder = new GlanceContentCardViewHolder(itemView, recommendedReadingsCallback2, lifecycleProvider);
                    break;
                }
                case VIEW_TYPE_MILESTONES: {
                    View itemView = getInflater().inflate(R.layout.view_native_article_common_symptoms_card, parent, false);
                    holder = new MilestonesCardViewHolder(itemView, recommendedReadingsCallback2, lifecycleProvider);
                    break;
                }
                case VIEW_TYPE_VIDEO_PREVIEW: {
                    View itemView = getInflater().inflate(R.layout.view_month_by_month_article_video, parent, false);
                    // videoListener is read at this point, so a listener set after the holder is
                    // created does not reach it. The holder is also kept in videoViewHolder so
                    // setPlayList can find it.
                    videoViewHolder = new MonthMyMonthVideoViewHolder(itemView, getTrackingInfoProvider(),
                            videoListener, getVideoCarouselCallback(), lifecycleProvider);
                    holder = videoViewHolder;
                    break;
                }
                default: {
                    holder = super.onCreateViewHolder(parent, viewType);
                }
            }
        } else {
            holder = super.onCreateViewHolder(parent, viewType);
        }
        return holder;
    }

    @Override
    public void setPlayList(@NonNull ArrayList<PregnancyFeed.Entry> playlist) {
        // The field is copied to a local before the null check. If no video holder exists yet, the
        // playlist is dropped, not saved for later.
        final MonthMyMonthVideoViewHolder vh = videoViewHolder;
        if (vh != null) {
            vh.bind(playlist, getArticle().getPlaylistProperties(), false);
        }
    }

    @Override
    public void setVideoListener(@Nullable ArticleVideoListener listener) {
        videoListener = listener;
    }

    public final void setTopMarginFromDimen(View view, @DimenRes int dimenResId) {
        // The cast throws ClassCastException unless the view's layout params are
        // LinearLayoutCompat.LayoutParams. Only the top margin changes, set to the dimen's pixel
        // size.
        LinearLayoutCompat.LayoutParams layoutParams = (LinearLayoutCompat.LayoutParams) view.getLayoutParams();
        int topMargin = view.getResources().getDimensionPixelSize(dimenResId);
        layoutParams.setMargins(layoutParams.getMarginStart(),
                topMargin,
                layoutParams.getMarginEnd(),
                layoutParams.bottomMargin);
    }

    /**
     * When the long title is non-empty, this adds a view type 13 title block anchored to the
     * article's deep link. It then adds the paragraphs whether or not a title was added.
     */
    public final void prepareLongTitleAndParagraphs(@NonNull List<ArticleViewTypeDataBlock> data,
                                                    @NonNull PregnancyWeekSummary.Article article,
                                                    @NonNull Spannable[] paragraphs) {
        String longTitle = article.getLongTitle();
        if (!TextUtils.isEmpty(longTitle)) {
            ArticleViewTypeDataBlock<SpannableString> block = new ArticleViewTypeDataBlock<>(
                    13,
                    new SpannableString(longTitle));
            block.setAnchor(article.getDeepLink());
            data.add(block);
        }
        // This deliberately calls the superclass version. Calling this class's prepareParagraphs
        // would re-enter this method and recurse without end.
        super.prepareParagraphs(data, paragraphs);
    }
}
