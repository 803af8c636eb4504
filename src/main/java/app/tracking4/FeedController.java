/*
 * Keeps one FeedController per content group and screen, built on first request and then served
 * from a process-wide cache. Each controller passes its calls on to its ScrollReachNotifier array.
 * The lifecycle methods toggle the notifiers' active flag and cancel queued messages. resetAll
 * clears per-visit state, and refreshSection posts a delayed message for a section a notifier has
 * not yet recorded. Pairs with no matching case get a controller with an empty array, so every
 * call on it does nothing.
 */
package app.tracking4;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.Objects;

import app.consent3.SectionHandler;
import app.consent4.TaskRunnable;

/**
 * Keeps one cached controller per content group and screen, with a helper that is reset on activity lifecycle.
 */
public final class FeedController {
	public static final Object lock = new Object();
	public static final LinkedHashMap<String, FeedController> cache = new LinkedHashMap<>();

	@NonNull
	public static FeedController getOrCreate(@NonNull Context context, @Nullable String contentGroup, @Nullable String screen) {
		synchronized (lock) {
			StringBuilder sb = new StringBuilder();
			sb.append(contentGroup);
			sb.append(screen);
			// The key is the two strings joined, and a null appends "null"; for example,
			// "Parenting" and "Parenting_feed" give "ParentingParenting_feed". Lookup and
			// insertion both hold lock, so threads asking for the same pair get one controller.
			String key = sb.toString();
			FeedController controller = cache.get(key);
			if (controller == null) {
				if ("My_pregnancy".equals(contentGroup)) {
					// A null screen is switched on as "null", which matches no case. This applies
					// only to the two groups that use a switch.
					switch (String.valueOf(screen)) {
						case "My_pregnancy_summary":
							controller = new FeedController(new ScrollReachNotifier(context.getApplicationContext(), contentGroup, screen, new SectionHandler(2)));
							break;
						case "Your_body":
							controller = new FeedController(new ScrollReachNotifier(context.getApplicationContext(), contentGroup, screen, new SectionHandler(3)));
							break;
					}
				} else if ("Parenting".equals(contentGroup)) {
					switch (String.valueOf(screen)) {
						case "Parenting_feed":
							controller = new FeedController(new ScrollReachNotifier(context.getApplicationContext(), contentGroup, screen, new SectionHandler(4)));
							break;
						case "Baby_guide_detail":
							controller = new FeedController(new ScrollReachNotifier(context.getApplicationContext(), contentGroup, screen, new SectionHandler(5)));
							break;
					}
				} else if ("Community".equals(contentGroup) && "Group_detail".equals(screen)) {
					controller = new FeedController(new ScrollReachNotifier(context.getApplicationContext(), contentGroup, screen, new SectionHandler(6)));
				}
				if (controller == null) {
					controller = new FeedController();
				}
				// A new controller starts with cleared notifier state before it is cached and
				// returned.
				controller.resetAll();
				cache.put(key, controller);
			}
			return controller;
		}
	}

	public final ScrollReachNotifier[] feeds;
	public final TaskRunnable refreshHelper;

	/**
	 * Stores the notifiers as given and creates refreshHelper bound to this controller; a call
	 * with no arguments leaves feeds as a zero-length array.
	 */
	public FeedController(@NonNull ScrollReachNotifier... trackers) {
		this.feeds = trackers;
		this.refreshHelper = new TaskRunnable(this, 1);
	}

	public void onActivityCreated(@Nullable Bundle savedState) {
		// A return after a short inactivity (see BaseTask) resets the feeds, then the clock restarts.
		this.refreshHelper.check();
		this.refreshHelper.timestamp = System.currentTimeMillis();
		// Reset items when there is no saved state.
		if (savedState == null) {
			resetAll();
		}
	}

	/**
	 * Inactive notifiers make refreshSection schedule nothing until resume sets them active again.
	 */
	public void pause() {
		for (ScrollReachNotifier tracker : this.feeds) {
			tracker.active = false;
		}
		// The inactivity clock starts when the screen is left.
		this.refreshHelper.timestamp = System.currentTimeMillis();
	}

	/**
	 * Drops every queued what-0 message, including ones refreshSection posted before the pause.
	 */
	public void resume() {
		for (ScrollReachNotifier l : this.feeds) {
			l.active = true;
			// Remove pending tasks.
			l.handler.removeMessages(0);
		}
	}

	/**
	 * Restores defaults: no recorded sections, items reloaded on next use, pollId -1, and both
	 * enabled flags true.
	 */
	public void resetAll() {
		for (ScrollReachNotifier l : this.feeds) {
			l.sentEvents.clear();
			l.items = null;
			l.pollId = -1;
			l.dailyReadsEnabled = true;
			l.tipsEnabled = true;
		}
	}

	public void setLoadingEnabled(boolean value) {
		for (ScrollReachNotifier l : this.feeds) {
			l.tipsEnabled = value;
		}
	}

	public void setTimestamp(long value) {
		for (ScrollReachNotifier l : this.feeds) {
			l.pollId = value;
		}
	}

	/**
	 * With packets false, cancels the what-0 message whose object is payload, or section when
	 * payload is null; this is the same object chosen when posting, and it must be the same
	 * instance. With packets true, an active notifier that has not recorded section finds it in
	 * its lazily loaded enabled list. It then posts a message one second later with the index as
	 * arg1; for example, DAILY_READS in [TIMELINE, DAILY_READS] gets arg1 1. A section absent from
	 * the list gets nothing.
	 */
	public void refreshSection(@NonNull FeedSection section, boolean packets, @Nullable Object payload) {
		for (ScrollReachNotifier l : this.feeds) {
			if (!packets) {
				Objects.toString(section);
				if (payload == null) {
					l.handler.removeMessages(0, section);
				} else {
					l.handler.removeMessages(0, payload);
				}
			} else if (!l.active) {
				Objects.toString(section);
			} else if (!l.sentEvents.contains(section)) {
				Objects.toString(section);
				if (l.items == null) {
					l.items = l.itemsProvider.getEnabledSections(l.context);
				}
				int position = l.items.indexOf(section);
				if (position >= 0) {
					Message msg = l.handler.obtainMessage(0, position, 0, payload != null ? payload : section);
					l.handler.sendMessageDelayed(msg, 1000L);
				} else {
					Objects.toString(section);
				}
			} else {
				Objects.toString(section);
			}
		}
	}
}
