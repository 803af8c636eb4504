/*
 * Builds and binds a feed for an article whose settings carry milestone data, adding rows after
 * the normal body. addAllSpans first lets the superclass add the body spans. When settings exist,
 * it then appends a glance row, the lead and trail sections with their own span arrays, fixed rows
 * of types 28 and 29, and a milestones row when hasMilestoneInfo holds. Types 31, 32 and 33 get
 * custom holders only when embedController is non-null, and types 31 and 33 bind from
 * milestoneItems and milestoneData. milestoneHelper, threadPool and milestoneData are not
 * constructor arguments, so they must be assigned before holders are created or bound.
 */
package app.article.adapter;

import app.adapter2.ItemListener;
import app.adapter2.SectionItem2;
import app.adapter2.SelectionState;
import app.ads2.AdSection;
import app.ads2.ContentGroup;
import app.ads2.PageState;
import app.feed.ui.GlanceContentAdapter;
import app.feed.ui.TagListHolder;
import app.feed.ui.MilestonesSectionHolder;
import app.imageloader.ImageLoader;
import app.tracking4.ContentItem;
import app.tracking4.TrackableItem;
import com.google.firebase.crashlytics.internal.concurrency.b_2;
import com.zennezo.abtest.RemoteConfigReader;
import com.zennezo.ui.feeding.FeedCallbacks;
import com.zennezo.ui.fragment.CommunityPostCallbacks;
import com.zennezo.ui.fragment.ItemCallback;
import com.zennezo.ui.fragment.ProfileLoaderCallbacks;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.ViewActionListener;
import content.articles.Article;
import androidx.recyclerview.widget.RecyclerView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;

public final class MilestoneTaskFeedAdapter extends ArticleAdapter {

    /**
     * Spans added after the lead section's title; footerTexts plays the same role for the trail
     * section.
     */
    public final Spannable[] bodyTexts;
    public final Spannable[] footerTexts;
    public FeedCallbacks milestoneHelper;
    public b_2 threadPool;
    /**
     * While this is null, rows of types 31 and 33 are left unbound.
     */
    public SelectionState milestoneData;
    /**
     * Copied from settings.entries on each build and handed to the glance holder when it binds.
     */
    public ArrayList milestoneItems;
    /**
     * Holds the most recently created type 32 holder and is replaced whenever another one is
     * created.
     */
    public TagListHolder tipHolder;
    public boolean hasMilestoneInfo;

    public MilestoneTaskFeedAdapter(
        Context context,
        ImageLoader imageLoader,
        Article roundup,
        Spannable[] bodies,
        Spannable[] bodyTexts,
        Spannable[] footerTexts,
        ContentItem resources,
        ViewActionListener actionListener,
        CommunityPostCallbacks loadingCallback,
        ItemCallback embedController,
        ItemListener syncEventListener,
        TrackableItem productDelegate,
        ProfileLoaderCallbacks listener3) {
        super(
            context,
            imageLoader,
            roundup,
            bodies,
            resources,
            actionListener,
            loadingCallback,
            embedController,
            syncEventListener,
            productDelegate,
            listener3);
        this.bodyTexts = bodyTexts;
        this.footerTexts = footerTexts;
    }

    @Override
    public final void addAllSpans(ArrayList out, Spannable[] sections) {
        // hasMilestoneInfo is reset on every build. It turns true only when settings exist, the
        // child-mode modules include "Milestones", and the secondary section has items.
        final PageState settings = super.article.settings;
        final boolean hasMilestoneInfo = false;
        this.hasMilestoneInfo = hasMilestoneInfo;
        ContentGroup secondarySection;
        // When the modules lack Milestones, secondarySection stays null even if settings exist, so
        // no type 33 row is added later.
        if (settings == null || !Arrays.asList(RemoteConfigReader.getProvider(super.context).getModuleNames()).contains("Milestones")) {
            secondarySection = null;
        }
        else {
            secondarySection = settings.secondarySection;
            final boolean b = secondarySection == null || secondarySection.items.isEmpty();
            this.hasMilestoneInfo = !b;
        }
        // Body spans go in before any milestone rows, so every row added below follows the body.
        super.addAllSpans(out, sections);
        if (settings != null) {
            // settings.entries must be non-null, since isEmpty is called on it right away.
            this.milestoneItems = settings.entries;
            if (!this.milestoneItems.isEmpty()) {
                // The glance row has no payload; binding takes its list from milestoneItems
                // instead.
                final SectionItem2 glanceItem = new SectionItem2(31, null);
                glanceItem.expanded = false;
                out.add(glanceItem);
            }
            // leadItem and trailItem must be non-null, because addSectionItems reads their titles.
            this.addSectionItems(out, settings.leadItem, this.bodyTexts);
            this.addSectionItems(out, settings.trailItem, this.footerTexts);
            super.headerEnabled = hasMilestoneInfo;
            out.add(new SectionItem2(28, null));
            out.add(new SectionItem2(29, null));
            if (this.hasMilestoneInfo) {
                // This row carries secondarySection as its payload, which the type 33 bind reads
                // back through getItem and casts to ContentGroup.
                final SectionItem2 milestonesItem = new SectionItem2(33, secondarySection);
                milestonesItem.expanded = false;
                out.add(milestonesItem);
            }
        }
    }

    @Override
    public final void addExtraItem(final ArrayList list) {
        // Reads the flag left by the latest addAllSpans; while a milestones row exists, the
        // superclass's extra item is left out.
        if (!this.hasMilestoneInfo) {
            super.addExtraItem(list);
        }
    }

    @Override
    public final boolean addExpandableSection(final ArrayList list, final Article article) {
        // Adds the expandable type 32 row only for a non-empty ctaLabel. The payload is a bare
        // Object carrying no data, and the return value tells the caller whether a row was added.
        if (!TextUtils.isEmpty(article.ctaLabel)) {
            final SectionItem2 sectionItem2 = new SectionItem2(32, new Object());
            sectionItem2.expanded = false;
            list.add(sectionItem2);
            return true;
        }
        return false;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 31: {
                final SelectionState milestoneData2 = this.milestoneData;
                // Without milestoneData this row is skipped entirely, and the superclass bind is
                // not called either.
                if (milestoneData2 != null) {
                    final GlanceContentAdapter glanceContentAdapter = (GlanceContentAdapter) holder;
                    final ArrayList milestoneItems = this.milestoneItems;
                    final LayoutInflater inflater2 = this.inflater;
                    glanceContentAdapter.inflater = inflater2;
                    // Compares references, so setItems runs only when a different list object
                    // arrives, not on every rebind of the same list.
                    if (glanceContentAdapter.items != milestoneItems) {
                        glanceContentAdapter.items = milestoneItems;
                        glanceContentAdapter.setItems(milestoneItems);
                    }
                    // Expanded states come from milestoneData.booleans, the same array the type 33
                    // bind uses.
                    glanceContentAdapter.restoreExpanded(milestoneData2.booleans);
                    final Drawable drawableCompat = CommonUtils.getDrawableCompat(glanceContentAdapter.itemView.getContext(), 2131231075);
                    final LinearLayout container = glanceContentAdapter.content;
                    container.setDividerDrawable(drawableCompat);
                    // 2 is LinearLayout.SHOW_DIVIDER_MIDDLE, so dividers are drawn only between
                    // children.
                    container.setShowDividers(2);
                    final View itemView = holder.itemView;
                    // The cast requires the item view's layout params to be ViewGroup.MarginLayoutParams.
                    final ViewGroup.MarginLayoutParams a0_2 = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
                    final int dimensionPixelSize = itemView.getResources().getDimensionPixelSize(2131165440);
                    // Only the top margin is set from the dimension resource; the other three
                    // values are taken from the current params.
                    a0_2.setMargins(a0_2.getMarginStart(), dimensionPixelSize, a0_2.getMarginEnd(), a0_2.bottomMargin);
                }
                break;
            }
            case 32: {
                this.applyHolderFlag(holder, position);
                return;
            }
            case 33: {
                final ContentGroup contentGroup = (ContentGroup) this.getItem(position);
                if (this.milestoneData != null && contentGroup != null) {
                    final String title = contentGroup.title;
                    final String footer = contentGroup.footer;
                    // An empty or null title falls back to a string resource, while footer is
                    // passed through as is.
                    final String string = TextUtils.isEmpty(title) ? this.context.getString(2132019360) : title;
                    final MilestonesSectionHolder milestonesSectionHolder = (MilestonesSectionHolder) holder;
                    final LayoutInflater inflater = this.inflater;
                    final SelectionState milestoneData = this.milestoneData;
                    milestonesSectionHolder.bindMilestones(inflater, string, footer, contentGroup, milestoneData.booleans);
                    return;
                }
                // With no milestoneData or no group, the row stays unbound, as in the glance case.
                break;
            }
            default:
                super.onBindViewHolder(holder, position);
                return;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        // Without an embedController every type, including 31, 32 and 33, goes to the superclass's
        // holder creation.
        final ItemCallback embedController = this.embedController;
        if (embedController != null) {
            switch (itemType) {
                case 31:
                    return new GlanceContentAdapter(
                        this.inflater.inflate(2131624733, parent, false),
                        this.milestoneHelper,
                        embedController,
                        this.imageManager);
                case 32:
                    return tipHolder = new TagListHolder(
                        this.inflater.inflate(2131624685, parent, false),
                        this.actionListener,
                        this.threadPool,
                        this.primaryAdProvider,
                        embedController,
                        this.imageManager);
                case 33:
                    return new MilestonesSectionHolder(
                        this.inflater.inflate(2131624723, parent, false),
                        this.milestoneHelper,
                        embedController,
                        this.imageManager,
                        this.recyclerListener,
                        this.adsConfig);
                default:
                    break;
            }
        }

        return super.onCreateViewHolder(parent, itemType);
    }

    /**
     * Adds a type 13 title row when the section has a title, then the given spans. It calls
     * super.addAllSpans directly, so this class's override, with its milestone rows and flag
     * reset, is not re-entered.
     */
    public final void addSectionItems(
        final ArrayList list,
        final AdSection adSection,
        final Spannable[] array) {
        final String text = adSection.title;
        if (!TextUtils.isEmpty(text)) {
            final SectionItem2 sectionItem2 = new SectionItem2(13, new SpannableString(text));
            sectionItem2.title = adSection.title;
            list.add(sectionItem2);
        }
        super.addAllSpans(list, array);
    }
}
