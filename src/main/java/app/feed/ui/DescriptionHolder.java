/*
 * Post holder that adds an HTML description, shows the contributor as plain formatted text and
 * binds no date.
 */
package app.feed.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import content.articles.Article;
import content.articles.ArticleCategory;
import com.zennezo.R;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.ViewActionListener;
import app.imageloader.ImageLoader;
import app.article.adapter.FeedCardListener;

public final class DescriptionHolder extends PostViewHolder {

	public final TextView descriptionView;
	public final ViewActionListener linkHandler;
	
	public DescriptionHolder(
			View view,
			ImageLoader imageLoader,
			FeedCardListener callbacks,
			ViewActionListener linkHandler) {
		super(view, imageLoader, callbacks);
		this.descriptionView = view.findViewById(R.id.description);
		this.linkHandler = linkHandler;
	}
	
	@Override
	public final void bindPost(Article data) {
		// The base binding runs first, so the shared post views are filled before the description
		// is added.
		super.bindPost(data);
		// The description text is the photo's biography parsed from HTML; link handling is applied
		// only after the parsed text is in place.
		descriptionView.setText(CommonUtils.fromHtml(data.photo.biography));
		CommonUtils.applyLinkHandler(descriptionView, linkHandler);
	}
	@Override
	public final void bindAuthor(TextView contributorText, ArticleCategory articleCategory) {
		contributorText.setText(itemView.getContext().getString(
				2132018698,
				articleCategory.getName(),
				articleCategory.professionalTitle));
	}
	/**
	 * Empty override, so this holder shows no timestamp or icon and skips the base date binding.
	 */
	@Override
	public final void bindDate(TextView timestampText, ImageView iconView, Article data) {
	}
}
