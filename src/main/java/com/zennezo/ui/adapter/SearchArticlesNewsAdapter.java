/*
 * Lists article search results on top of SearchProgressAdapter, which owns the entries and the
 * other row types. onCreateDataBlock wraps each Article in an ArticleBlock with view type 6. This
 * class creates and binds only that type, plus a search_progress row for view type 1, and leaves
 * every other type to the superclass.
 */
package com.zennezo.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.model.Article;
import com.zennezo.ui.adapter.viewholder.EmptyViewHolder;
import com.zennezo.ui.adapter.viewholder.SearchArticleEntryViewHolder;
import com.qualalia.view.R;

public class SearchArticlesNewsAdapter extends SearchProgressAdapter<Article> {

	private static final int TYPE_ARTICLE_ENTRY = 6;

	/**
	 * The stable id is the hash of the article link. Content equality uses Article.equals, but
	 * diffing counts two blocks as the same item only when both the link and the position match,
	 * so the same link at a new position is a different item. hashCode follows the data to stay
	 * consistent with equals.
	 */
	public static class ArticleBlock extends DataBlockItemComparable<Article> {

		public ArticleBlock(Article data) {
			super(data);
		}

		@Override
		public long getId() {
			return getData().getLink().hashCode();
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			ArticleBlock that = (ArticleBlock)o;
			return getData().equals(that.getData());
		}

		@Override
		public boolean areItemsTheSame(DataBlock<?> item) {
			if (this == item) return true;
			if (item == null || getClass() != item.getClass()) return false;
			Article my = getData();
			Article that = ((ArticleBlock)item).getData();
			return my.getLink().equals(that.getLink()) &&
					my.getPosition() == that.getPosition();
		}

		@Override
		public int getItemViewType() {
			return TYPE_ARTICLE_ENTRY;
		}

		@Override
		public int hashCode() {
			return getData().hashCode();
		}
	}

    public SearchArticlesNewsAdapter(Context context) {
		super(context);
    }

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// getEntry resolves the position in the superclass's list; only article rows are cast and
		// bound here.
		if (holder.getItemViewType() == TYPE_ARTICLE_ENTRY) {
			((SearchArticleEntryViewHolder)holder).bindView((Article)getEntry(position).getData());
		} else {
			super.onBindViewHolder(holder, position);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
		RecyclerView.ViewHolder holder;
		switch (type) {
			case TYPE_ARTICLE_ENTRY: {
				View v = mInflater.inflate(R.layout.view_search_article_entry, parent, false);
				holder = new SearchArticleEntryViewHolder(v, this);
				break;
			}
			case 1: {
				View v = mInflater.inflate(R.layout.search_progress, parent, false);
				holder = new EmptyViewHolder(v);
				break;
			}
			default:
				holder = super.onCreateViewHolder(parent, type);
				break;
		}
		return holder;
	}

	public boolean isEntry(int position) {
		return position == TYPE_ARTICLE_ENTRY;
	}

	@NonNull
	@Override
	public DataBlockItemComparable<Article> onCreateDataBlock(@NonNull Article item) {
		return new ArticleBlock(item);
	}
}
