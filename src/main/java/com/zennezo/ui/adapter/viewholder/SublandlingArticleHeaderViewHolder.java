/*
 * Binds the header of a native article: a title, an optional description and an optional button
 * that opens the article's topic collection. bind stores the article's collection in a field
 * first, because both the button binding and the click handler read that field later. The holder
 * is itself the button's click listener. Clicks are forwarded to the supplied listener only when
 * both the listener and a collection are present.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.comscore.R;
import com.zennezo.content.model.articles.LinkListWidget;
import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.ui.fragment.TopicCollectionClickListener;

/**
 * View holder for the header of Sublanding article.
 */
public class SublandlingArticleHeaderViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {
    public final ViewGroup topicCollectionButton;
    public final TextView topicCollectionTextView;
    public final TopicCollectionClickListener clickListener;
    public final TextView titleView;
    public final TextView descriptionView;

    /**
     * Collection of the last bound article. Null hides the button and turns clicks into no-ops.
     */
    public LinkListWidget topicCollection;

    public SublandlingArticleHeaderViewHolder(
            @NonNull View itemView, @Nullable TopicCollectionClickListener clickListener) {
        super(itemView);
        this.clickListener = clickListener;
        this.titleView = itemView.findViewById(R.id.title);
        this.descriptionView = itemView.findViewById(com.qualalia.view.R.id.desc);
        this.topicCollectionButton = itemView.findViewById(com.qualalia.view.R.id.topic_collection_bt);
        this.topicCollectionTextView = itemView.findViewById(com.qualalia.view.R.id.topic_collection_text);
    }

    public void bind(@NonNull NativeArticle article) {
        // The context comes from the topic text view and is used only to format the button label.
        Context ctx = topicCollectionTextView.getContext();
        // Stored before bindTopicCollection runs, because that method reads this field rather than
        // taking a parameter.
        topicCollection = article.getTopicCollection();

        setViewText(titleView, article.getTitle());
        bindDescription(article);
        bindTopicCollection(ctx);
    }

    /**
     * Shows the button and sets its label from the collection header only when a collection
     * exists; otherwise the button is hidden.
     */
    public final void bindTopicCollection(Context ctx) {
        if (topicCollection != null) {
            topicCollectionButton.setVisibility(View.VISIBLE);
            // The listener is this holder, so a click acts on whatever collection the latest bind
            // stored.
            topicCollectionButton.setOnClickListener(this);
            // The collection header is inserted into a formatted string resource to build the
            // button label.
            String title = ctx.getString(
                    com.qualalia.view.R.string.topic_collection_bt_fmt,
                    topicCollection.getHeader());
            topicCollectionTextView.setText(title);
        } else {
            topicCollectionButton.setVisibility(View.GONE);
        }
    }

    /**
     * Empty or null descriptions hide the view; only non-empty text makes it visible.
     */
    public final void bindDescription(@NonNull NativeArticle article) {
        String description = article.getDescription();
        if (!TextUtils.isEmpty(description)) {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(description);
        } else {
            descriptionView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // A null listener passed to the constructor turns clicks off entirely, even when a
        // collection is shown.
        if (clickListener != null && topicCollection != null) {
            clickListener.onTopicCollectionViewAllClick(topicCollection);
        }
    }

    /**
     * Sets the text with no visibility change, unlike the description binding.
     */
    public final void setViewText(TextView view, String text) {
        view.setText(text);
    }
}
