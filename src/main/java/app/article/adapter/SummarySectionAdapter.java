/*
 * Builds an article item list without a header: an editor note, then an expandable section or,
 * when none is added, footnotes, then the category and sources rows. buildItems records whether
 * the article body has text. onCreateViewHolder later uses that flag to pick one of two layouts
 * for image rows of view type 9. Type 1 gets a TextViewHolder2, and every other type is left to
 * the superclass.
 */
package app.article.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter2.ItemListener;
import app.feed.ui.ArticleImageHolder;
import app.feed.ui.TextViewHolder2;
import app.imageloader.ImageLoader;
import app.tracking4.ContentItem;
import app.tracking4.TrackableItem;
import com.zennezo.ui.fragment.ItemCallback;
import com.zennezo.ui.fragment.ProfileLoaderCallbacks;
import com.zennezo.utils.ViewActionListener;
import content.articles.Article;

import java.util.ArrayList;

public final class SummarySectionAdapter
    extends ArticleAdapter {

    /**
     * Set in buildItems and false until then, so it affects only holders created after the items
     * are built.
     */
    public boolean hasDescription;

    public SummarySectionAdapter(@NonNull Context context,
                                 @NonNull ImageLoader imageManager,
                                 @NonNull Article article,
                                 @NonNull Spannable[] spannables,
                                 @NonNull ContentItem resources,
                                 @Nullable ViewActionListener actionListener,
                                 @Nullable FeedCardListener cardListener,
                                 @Nullable ItemCallback infoCallback,
                                 @Nullable ItemListener embedController,
                                 @Nullable TrackableItem productDelegate,
                                 @Nullable ProfileLoaderCallbacks listener) {

        super(context,
                imageManager,
                article,
                spannables,
                resources,
                actionListener,
                cardListener,
                infoCallback,
                embedController,
                productDelegate,
                listener);
    }

    @Override
    public final void buildItems(@NonNull ArrayList out,
         @NonNull Article source) {
        // Null and empty bodies both count as having no description.
        this.hasDescription = !TextUtils.isEmpty(source.body);

        this.headerEnabled = false;
        // Rows appear in call order: editor note, expandable section or footnotes, category, then
        // sources.
        addEditorNote(out, source);
        // Footnotes only when there is no expandable section
        if (!addExpandableSection(out, source)) {
            addFootnotes(out, source);
        }
        ArticleAdapter.addCategory(out, source);
        addSourcesList(out, source);
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                            int viewType) {
        RecyclerView.ViewHolder h;
        LayoutInflater inflater = this.inflater;
        switch (viewType) {
            // The image row's layout depends on whether the article body had text when the items
            // were built.
            case 9: {
                h = new ArticleImageHolder(
                        inflater.inflate(
                                this.hasDescription ?
                                        2131624738 :
                                        2131624739, parent, false),
                        this.embedController, this.imageManager);
                break;
            }
            case 1:
                h = new TextViewHolder2(
                        inflater.inflate(2131624765, parent, false));
                break;
            default: {
                h = super.onCreateViewHolder(parent, viewType);
                break;
            }
        }
        return h;
    }
}
