/*
 * A throttled content observer that forwards each change to one of six owners. Each constructor
 * fixes type by the owner's class, and onThrottledChange casts source back by that type. Type 0
 * keeps the superclass throttle, type 2 uses 400 ms and the others use 600 ms.
 */
package app.breastfeeding;

import android.os.Handler;

import app.dialog.ChildActivitiesLoader;
import app.dispatch6.InAppMessageLoader;
import app.registry.RegistryBuilderFeedLoader;
import app.sync2.ThrottledContentObserver;
import recap.PregnancyRecapBannerLoader;

public final class ContentChangeNotifier extends ThrottledContentObserver {

	public final int type;
	public final Object source;

	public ContentChangeNotifier(ChildTrackerThread source, Handler handler) {
		super(handler);
		this.type = 0;
		this.source = source;
	}

	public ContentChangeNotifier(JournalModeLoader source, Handler handler) {
		super(handler);
		this.type = 1;
		this.source = source;
		this.throttleMillis = 600L;
	}

	public ContentChangeNotifier(InAppMessageLoader source, Handler handler) {
		super(handler);
		this.type = 2;
		this.source = source;
		this.throttleMillis = 400L;
	}

	public ContentChangeNotifier(ChildActivitiesLoader source, Handler handler) {
		super(handler);
		this.type = 3;
		this.source = source;
		this.throttleMillis = 600L;
	}

	public ContentChangeNotifier(PregnancyRecapBannerLoader source, Handler handler) {
		super(handler);
		this.type = 4;
		this.source = source;
		this.throttleMillis = 600L;
	}

	public ContentChangeNotifier(RegistryBuilderFeedLoader source, Handler handler) {
		super(handler);
		this.type = 5;
		this.source = source;
		this.throttleMillis = 600L;
	}

	@Override
	public final void onThrottledChange() {
		switch (type) {
			case 0: {
				ChildTrackerThread source = (ChildTrackerThread) this.source;
				boolean shouldUpdate;
				// Both timestamps are read under the thread's lock, and an update is posted only
				// when neither is -1.
				synchronized (source.lock) {
					shouldUpdate = source.startTime != -1L && source.endTime != -1L;
				}
				if (shouldUpdate) {
					// Removing any pending message 0 first keeps at most one queued, so a burst of
					// changes yields a single update.
					source.replyHandler.removeMessages(0);
					source.replyHandler.sendEmptyMessage(0);
				}
				break;
			}
			case 1:
				((JournalModeLoader) source).onContentChanged();
				break;
			case 2:
				((InAppMessageLoader) source).onContentChanged();
				break;
			case 3:
				((ChildActivitiesLoader) source).onContentChanged();
				break;
			case 4:
				((PregnancyRecapBannerLoader) source).onContentChanged();
				break;
			// type is final and only ever set from 0 to 5, so this branch serves only the
			// RegistryBuilderFeedLoader owner.
			default:
				((RegistryBuilderFeedLoader) source).onContentChanged();
				break;
		}
	}
}
