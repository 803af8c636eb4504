/*
 * Post holder that renders the contributor line as badge-styled text, and makes it a tappable link
 * only when the author has a biography.
 */
package app.feed.ui;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import content.articles.ArticleCategory;
import com.zennezo.utils.ViewActionListener;
import app.imageloader.ImageLoader;
import app.article.adapter.FeedCardListener;
import spans.BadgeSpan;
import spans.LinkSpan;

public final class AuthorBioHolder extends PostViewHolder {
	public final ViewActionListener linkHandler;
	
	public AuthorBioHolder(
			View view,
			ImageLoader imageLoader,
			FeedCardListener callbacks,
			ViewActionListener linkHandler) {
		super(view, imageLoader, callbacks);
		this.linkHandler = linkHandler;
	}

	@Override
	public final void bindAuthor(TextView contributorText, ArticleCategory ai) {
		Context c = contributorText.getContext();
		// The name and professional title are formatted into one string first, so the badge and
		// link spans below can each cover the whole result.
		SpannableString contributor = new SpannableString(c.getString(
				2132018700,
				ai.getName(),
				ai.professionalTitle));
		contributor.setSpan(new BadgeSpan(c, 2131296261),
				0, contributor.length(), Spanned.SPAN_MARK_MARK);
		
		// A null or empty biography leaves the text styled but with no link.
		boolean canOpenProfile = !TextUtils.isEmpty(ai.biography);
		
		if (canOpenProfile) {
			contributor.setSpan(new LinkSpan("#authorBio", linkHandler),
					0, contributor.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		// expandTemplate puts the span-carrying contributor into the template's ^1 placeholder and
		// keeps its spans, which plain string formatting would drop.
		SpannableStringBuilder result = SpannableStringBuilder.valueOf(TextUtils.expandTemplate(
				c.getText(2132018702), contributor));
		
		if (canOpenProfile) {
			// The LinkSpan only receives taps once LinkMovementMethod is installed, so it is set
			// only when a link was added.
			contributorText.setMovementMethod(LinkMovementMethod.getInstance());
		}
		
		contributorText.setText(result);
	}
}
