/*
 * Serves two roles chosen by the int type passed with an untyped data object. The getInstance
 * object (type 0) wraps one CommandQueue and sends, cancels and forgets ModuleFeature commands.
 * The getSecondaryInstance object (type 1) wraps ImpressionHandler objects and schedules, cancels
 * or sends product events through the first handler's tracker. Types 2, 3 and 4 adapt a
 * ContentEntry, Article or ApiBridge to the TrackingData getters. Each method casts data to the
 * kind it expects, so it must be called on an instance built for that kind.
 */
package app.tracking4;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedHashMap;

import app.ads2.ContentEntry;
import app.ads2.ContentSource;
import content.articles.Article;
import content.articles.ArticleMeta;
import app.analytics.ClickEventData;
import helpers.IntValueHelper;

public class TrackingHub implements TrackingData {
	/**
	 * Each singleton has its own lock, so the two are created independently.
	 */
	public static TrackingHub sInstance;
	public static final Object sInstanceLock = new Object();
	public static TrackingHub sSecondaryInstance;
	public static final Object sSecondaryInstanceLock = new Object();

	/**
	 * Returns a {@link TrackingHub} instance associated with the application context.
	 * @param context Valid context.
	 */
	public static TrackingHub getInstance(@NonNull Context context) {
		TrackingHub hub;
		synchronized (sInstanceLock) {
			if (sInstance == null) {
				// The queue receives the application context; once the instance exists, every
				// later call returns it whatever context is passed.
				CommandQueue queue = new CommandQueue(context.getApplicationContext());
				sInstance = new TrackingHub(new CommandQueue[] { queue }, 0);
			}
			hub = sInstance;
		}
		return hub;
	}

	public static TrackingHub getSecondaryInstance(@NonNull Context context) {
		synchronized (sSecondaryInstanceLock) {
			if (sSecondaryInstance == null) {
				// Type 1 marks the impression instance, whose data is an array holding one
				// ImpressionHandler.
				sSecondaryInstance = new TrackingHub(new ImpressionHandler[] {
						new ImpressionHandler(context.getApplicationContext())
				}, 1);
			}
			return sSecondaryInstance;
		}
	}

	public final Object data;
	public final int type;

	public TrackingHub(@NonNull Object data, int type) {
		this.type = type;
		this.data = data;
	}

	@Nullable
	@Override
	public String getTags() {
		switch (type) {
			case 2: {
				return null;
			}
			case 3: {
				// Joins the article detail items with commas; for example, items "x" and "y" give
				// "x,y".
				return TextUtils.join(",", ((Article) data).detail.items);
			}
			case 4: {
				return ((ApiBridge) data).tags;
			}
		}
		return null;
	}

	@Nullable
	@Override
	public String getSource() {
		switch (type) {
			case 2: {
				return null;
			}
			case 3: {
				return ((Article) data).detail.description;
			}
			case 4: {
				return ((ApiBridge) data).source;
			}
		}
		return null;
	}

	@Override
	public boolean isFeatured() {
		switch (type) {
			case 2: {
				// True only when this object is also a VideoEvent.
				return this instanceof VideoEvent;
			}
			case 3: {
				return false;
			}
			case 4: {
				return false;
			}
		}
		return false;
	}

	@Nullable
	@Override
	public String getLink() {
		switch (type) {
			case 2: {
				return null;
			}
			case 3: {
				// The link is derived from the article id through TrackingHelper, not read from a
				// stored field.
				return TrackingHelper.getArticleTypeName(((Article) data).id);
			}
			case 4: {
				return ((ApiBridge) data).link;
			}
		}
		return null;
	}

	@Nullable
	@Override
	public String getSubtitle() {
		switch (type) {
			case 2: {
				return null;
			}
			case 3: {
				return null;
			}
			case 4: {
				return null;
			}
		}
		return null;
	}

	@Nullable
	@Override
	public String getSlot() {
		switch (type) {
			case 2: {
				return null;
			}
			case 3: {
				return ((Article) data).detail.footer;
			}
			case 4: {
				return ((ApiBridge) data).slot;
			}
		}
		return null;
	}

	@Nullable
	@Override
	public String getSummary() {
		switch (type) {
			case 2: {
				return null;
			}
			case 3: {
				return ((Article) data).subtitle;
			}
			case 4: {
				return ((ApiBridge) data).summary;
			}
		}
		return null;
	}

	@Nullable
	@Override
	public String getContentType() {
		switch (type) {
			case 2: {
				return TrackingHelper.getFeedSourceLabel((ContentEntry) data);
			}
			case 3: {
				return ((Article) data).detail.header;
			}
			case 4: {
				return ((ApiBridge) data).contentType;
			}
		}
		return null;
	}

	@Nullable
	@Override
	public String getTitle() {
		switch (type) {
			case 2: {
				return ((ContentEntry) data).title;
			}
			case 3: {
				return ((Article) data).body;
			}
			case 4: {
				return ((ApiBridge) data).title;
			}
		}
		// Any type other than 2, 3 or 4 reads an ArticleMeta name, so data must be an ArticleMeta
		// there; getDescription below does the same with its value.
		return ((ArticleMeta) data).name;
	}

	@Nullable
	@Override
	public String getVideoId() {
		switch (type) {
			case 2: {
				return null;
			}
			case 3: {
				return null;
			}
			case 4: {
				return null;
			}
		}
		return null;
	}

	@Nullable
	@Override
	public String getDescription() {
		switch (type) {
			case 2: {
				return ((ContentEntry) data).name;
			}
			case 3: {
				return ((Article) data).summary;
			}
			case 4: {
				return ((ApiBridge) data).description;
			}
		}
		return ((ArticleMeta) data).value;
	}

	@Nullable
	@Override
	public String getCategory() {
		Object obj = data;
		switch (type) {
			case 2: {
				ContentEntry entry = (ContentEntry) obj;
				if (entry instanceof ContentSource) {
					// Ordinal 0 gives "curated" and 1 gives "recommended". Any other ordinal, or
					// an entry that is not a ContentSource, falls through to the feed source
					// label, or "other" when that is null.
					int ordinal = IntValueHelper.ordinal(((ContentSource) entry).sourceType);
					if (ordinal == 0) {
						return "curated";
					}
					if (ordinal == 1) {
						return "recommended";
					}
				}
				String label = TrackingHelper.getFeedSourceLabel(entry);
				if (label == null) {
					label = "other";
				}
				return label;
			}
			case 3: {
				// "curated-feed" maps to "curated" and "recommended" to itself; an empty, null or
				// other id gives "other".
				String sectionId = ((Article) obj).detail.description;
				if (!TextUtils.isEmpty(sectionId)) {
					if (sectionId.equals("curated-feed")) {
						return "curated";
					}
					if (sectionId.equals("recommended")) {
						return "recommended";
					}
				}
				return "other";
			}
			case 4: {
				return ((ApiBridge) obj).category;
			}
		}
		return null;
	}

	@Nullable
	@Override
	public String getSectionId() {
		switch (type) {
			case 2: {
				return null;
			}
			case 3: {
				return ((Article) data).detail.description;
			}
			case 4: {
				return ((ApiBridge) data).sectionId;
			}
		}
		return null;
	}

	/**
	 * Removes a command that sendCommand posted but that has not run yet, matching the command's
	 * type as what and the same object instance. A command sent without delay is not affected.
	 */
	public void cancelCommand(@NonNull ModuleFeature command) {
		((CommandQueue[]) data)[0].handler.removeMessages(command.getType(), command);
	}

	/**
	 * Forgets every id dispatched under group, so each can run again; it holds the queue lock just
	 * as dispatch does.
	 */
	public void removeGroup(@NonNull String group) {
		CommandQueue queue = ((CommandQueue[]) data)[0];
		synchronized (queue.lock) {
			queue.pendingByGroup.remove(group);
		}
	}

	/**
	 * Forgets all groups, so any command dispatched before can run again.
	 */
	public void clearAll() {
		CommandQueue queue = ((CommandQueue[]) data)[0];
		synchronized (queue.lock) {
			queue.pendingByGroup.clear();
		}
	}

	/**
	 * Unsupported commands are logged and dropped. Enabled ones are posted to the main-thread
	 * handler, with getPriority as the delay in milliseconds, and reach dispatch through
	 * handleMessage. Others dispatch at once on the calling thread. Both paths share the
	 * once-per-group-and-id check.
	 */
	public void sendCommand(@NonNull ModuleFeature command) {
		CommandQueue queue = ((CommandQueue[]) data)[0];
		if (!command.isSupported()) {
			// Don't proceed if unsupported command is sent.
			StringBuilder sb = new StringBuilder();
			sb.append("Unsupported command: ");
			sb.append(command);
			Log.e("s7.k", sb.toString());
			return;
		}
		if (command.isEnabled()) {
			// Schedule message with the command's delay if command is enabled.
			Message msg = queue.handler.obtainMessage(command.getType(), command);
			queue.handler.sendMessageDelayed(msg, command.getPriority());
		} else {
			// Dispatch without delay.
			queue.dispatch(command);
		}
	}

	// impressions interface
	public void cancelPending(@NonNull ItemKey meta) {
		// Cancels on each handler the what-1 message that scheduleDelayedTrack posted for this
		// same ItemKey instance.
		for (ImpressionHandler h : ((ImpressionHandler[]) data)) {
			h.handler.removeMessages(1, meta);
		}
	}

	/**
	 * Sends Products_tap with source "DFP" and no item source, adding Product_name through
	 * putIfNotEmpty. Nothing is sent unless isMissingOrInactive(article) returns true.
	 */
	public void trackDfpClick(@NonNull ItemKey meta) {
		final ImpressionHandler h = ((ImpressionHandler[]) data)[0];
		String id = meta.primaryId;
		String uuid = meta.secondaryId;
		String category = meta.category;
		Article article = meta.metadata;
		String name = meta.extra;
		String ref = meta.region;
		int rank = meta.rank;
		if (!TrackingManager.isMissingOrInactive(article)) {
			return;
		}
		LinkedHashMap<String, String> params = h.tracker.buildProductParams(id, uuid, category, article, null, ref, "DFP", rank);
		TrackingHelper.putIfNotEmpty("Product_name", name, params);
		h.tracker.dispatchEvent(null, "Products_tap", params);
	}

	/**
	 * Posts a what-1 message carrying meta to each handler, delivered two seconds later unless
	 * cancelPending removes it first.
	 */
	public void scheduleDelayedTrack(@NonNull ItemKey meta) {
		for (ImpressionHandler h : ((ImpressionHandler[]) data)) {
			Message msg = h.handler.obtainMessage(1, meta);
			h.handler.sendMessageDelayed(msg, 2000L);
		}
	}

	/**
	 * Sends Products_add_to_registry with source "ContentAPI" and click data built from meta and
	 * reference. Both the article and the item source must pass isMissingOrInactive, or nothing is
	 * sent.
	 */
	public void trackAddToRegistry(@NonNull ItemKey meta, @Nullable String reference) {
		final ImpressionHandler h = ((ImpressionHandler[]) data)[0];
		String id = meta.primaryId;
		String uuid = meta.secondaryId;
		String category = meta.category;
		Article article = meta.metadata;
		ContentItem2 s = meta.itemSource;
		String ref = meta.region;
		int rank = meta.rank;
		// Build event data.
		ClickEventData clickEventData = ImpressionHandler.buildEventData(meta, reference);
		if (!TrackingManager.isMissingOrInactive(article) ||
				!TrackingManager.isMissingOrInactive(s)) {
			return;
		}
		// Get provider source.
		String source = "ContentAPI";
		// Build params.
		LinkedHashMap<String, String> params = h.tracker.buildProductParams(id, uuid, category, article, s, ref, source, rank);
		h.tracker.dispatchEvent(clickEventData, "Products_add_to_registry", params);
	}

	/**
	 * Cancels the what-0 message that scheduleTapEvent posted for this same ItemKey instance.
	 */
	public void cancelPendingTap(@NonNull ItemKey meta) {
		for (ImpressionHandler h : ((ImpressionHandler[]) data)) {
			int rank = meta.rank;
			h.handler.removeMessages(0, meta);
		}
	}

	/**
	 * Same checks and parameters as trackAddToRegistry, but the event sent is Products_tap.
	 */
	public void trackProductTap(@NonNull ItemKey meta, @Nullable String reference) {
		final ImpressionHandler h = ((ImpressionHandler[]) data)[0];
		String id = meta.primaryId;
		String uuid = meta.secondaryId;
		String category = meta.category;
		Article article = meta.metadata;
		ContentItem2 s = meta.itemSource;
		String ref = meta.region;
		int rank = meta.rank;
		// Build event data.
		ClickEventData clickEventData = ImpressionHandler.buildEventData(meta, reference);
		if (!TrackingManager.isMissingOrInactive(article) ||
				!TrackingManager.isMissingOrInactive(s)) {
			return;
		}
		// Get provider source.
		String source = "ContentAPI";
		// Build params.
		LinkedHashMap<String, String> params = h.tracker.buildProductParams(id, uuid, category, article, s, ref, source, rank);
		h.tracker.dispatchEvent(clickEventData, "Products_tap", params);
	}

	/**
	 * The what value 0 keeps these tap messages apart from the what-1 messages of
	 * scheduleDelayedTrack, so each can be cancelled alone.
	 */
	public void scheduleTapEvent(@NonNull ItemKey meta) {
		for (ImpressionHandler h : ((ImpressionHandler[]) data)) {
			int rank = meta.rank;
			Handler handler = h.handler;
			handler.sendMessageDelayed(handler.obtainMessage(0, meta), 2000L);
		}
	}

	/**
	 * Sends Secondary_shopping_tap with screen parameters from the two ids plus fields that
	 * putUrlFields takes from link. It is sent only when isMissingOrInactive(article) is true.
	 */
	public void trackSecondaryShopping(@NonNull ItemKey meta, @Nullable String link) {
		final ImpressionHandler h = ((ImpressionHandler[]) data)[0];
		String id = meta.primaryId;
		String uuid = meta.secondaryId;
		Article article = meta.metadata;
		if (!TrackingManager.isMissingOrInactive(article)) {
			return;
		}
		LinkedHashMap<String, String> params = h.tracker.buildScreenParams(id, uuid);
		TrackingManager.putUrlFields(link, params);
		h.tracker.dispatchEvent(null, "Secondary_shopping_tap", params);
	}

	/**
	 * Sends Product_swipe with no item source, reference or source label and rank -1, gated on the
	 * article in the same way.
	 */
	public void trackProductSwipe(@NonNull ItemKey meta) {
		final ImpressionHandler h = ((ImpressionHandler[]) data)[0];
		String id = meta.primaryId;
		String uuid = meta.secondaryId;
		String category = meta.category;
		Article article = meta.metadata;
		if (!TrackingManager.isMissingOrInactive(article)) {
			return;
		}
		LinkedHashMap<String, String> params = h.tracker.buildProductParams(id, uuid, category, article, null, null, null, -1);
		h.tracker.dispatchEvent(null, "Product_swipe", params);
	}

	/**
	 * Builds the same parameters as trackProductSwipe but sends Products_view_all, adding the
	 * article summary as Clickthrough_URL when an article is present.
	 */
	public void trackViewAll(@NonNull ItemKey meta) {
		final ImpressionHandler h = ((ImpressionHandler[]) data)[0];
		String id = meta.primaryId;
		String uuid = meta.secondaryId;
		String category = meta.category;
		Article article = meta.metadata;
		if (!TrackingManager.isMissingOrInactive(article)) {
			return;
		}
		LinkedHashMap<String, String> params = h.tracker.buildProductParams(id, uuid, category, article, null, null, null, -1);
		if (article != null) {
			TrackingHelper.putIfNotEmpty("Clickthrough_URL", article.summary, params);
		}
		h.tracker.dispatchEvent(null, "Products_view_all", params);
	}
}
