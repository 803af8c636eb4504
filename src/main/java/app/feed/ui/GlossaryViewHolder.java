/*
 * Feed holder for glossary items. Its openLink override sends one tracking event with the tapped
 * title, and only when isMissingOrInactive accepts the listener's ad slot article.
 */
package app.feed.ui;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.ui.fragment.ItemCallback;

import content.articles.Article;
import app.delegate.DelegatingListener;
import app.imageloader.ImageLoader;
import app.tracking4.TrackingHelper;
import app.tracking4.TrackingManager;

import java.util.Map;

public final class GlossaryViewHolder extends AbstractFeedHolder {
	public GlossaryViewHolder(View root,
			@NonNull ImageLoader imageLoader,
			@Nullable DelegatingListener delegatingListener,
			@Nullable ItemCallback itemCallback) {
		super(root, imageLoader, delegatingListener, itemCallback);
	}

	@Override
	public final void openLink(@NonNull DelegatingListener delegatingListener, String title) {
		TrackingManager tm = TrackingManager.getInstance(itemView.getContext());
		Article source = delegatingListener.getAdSlot();
		String screenName = delegatingListener.getLabel2();
		if (TrackingManager.isMissingOrInactive(source)) {
			// Screen params pair the fixed Healing section with the listener's getLabel2 value.
			// The title fills the ^1 slot of the event name template.
			java.util.HashMap<String, String> params = tm.buildScreenParams("Healing", screenName);
			tm.dispatchEvent(null, TrackingHelper.formatTemplate(
					"Glossary_^1_tap",
					title),
					params);
		}
	}
}
