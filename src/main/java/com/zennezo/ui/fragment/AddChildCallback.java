/*
 * Handles the end of a child save for AddChildFragment. When the result is true, it tracks two
 * events and hands the saved child to the settings host; otherwise it only animates visibility. In
 * both cases it first hides progress and re-enables submit. onLoaderRemoved does the reverse
 * toggle, and for id 0 it flags the host's list as loaded.
 */
package com.zennezo.ui.fragment;

import android.content.Context;

import app.ads2.Child;
import app.loaders2.ChildUpdateLoaderBase;
import app.loaders2.ChildUpsertLoader;
import app.loaders2.SyncResult2;
import app.taskloader.Loader;
import app.tracking4.TrackingManager;
import androidx.loader.app.LoaderManager;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class AddChildCallback extends ChildUpdateLoaderBase {

	public final AddChildFragment fragment;

	public AddChildCallback(AddChildFragment fragment, Context context, LoaderManager lm) {
		super(context, lm);
		this.fragment = fragment;
	}

	@Override
	public final void onResult(Loader loader, SyncResult2 result) {
		// A null result, or any value other than Boolean.TRUE, counts as failure.
		boolean token = result != null ? Boolean.TRUE.equals(result.value) : false;
		AddChildFragment fragment = this.fragment;
		fragment.setProgressVisible(false);
		fragment.setSubmitState(true);

		if (!token) {
			// token is always false here, so this always passes false.
			fragment.animateVisibility(token);
			return;
		}

		final TrackingManager m = fragment.getTracker();
		m.dispatchEvent(null,
				"Birth_date_capture",
				m.buildScreenParams("Update_profile", "Settings"));

		// Assumes the finished loader is a ChildUpsertLoader; its updated child supplies both ids
		// sent below.
		Child child = ((ChildUpsertLoader) loader).updated;
		Object[] formatArgs = {fragment.getPreferencesKey()};
		long localId = child.localId;
		String serverUid = child.serverUid;
		// The two names are in the reverse order from the call above.
		Map params = m.buildScreenParams("Settings", "Update_profile");
		// For a key of "abc" this gives "add_child_abc"; Locale.US keeps the formatting
		// independent of the device locale.
		params.put("internal_tactic", String.format(Locale.US, "add_child_%1$s", formatArgs));
		Map extras = new LinkedHashMap<>();
		extras.put("Child_local_id", String.valueOf(localId));
		extras.put("Preg_id", serverUid);
		m.sendSnowplowEvent("Child_saved_tap", params, extras);
		// A born child: the settings host opens its parenting page.
		((ProfileSettingsFragment) fragment.host).onEntrySelected(child);
	}

	@Override
	public final void onLoaderRemoved(int id) {
		AddChildFragment fragment = this.fragment;
		// Only loader id 0 flags the host.
		if (id == 0) {
			((ProfileSettingsFragment) fragment.host).onListLoaded = true;
		}
		// Shows progress and blocks resubmission, the opposite of what onResult sets.
		fragment.setProgressVisible(true);
		fragment.setSubmitState(false);
	}
}
