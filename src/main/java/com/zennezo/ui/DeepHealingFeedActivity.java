/*
 * Maps a deep link to one of four support feed types and hosts a HealingFeedFragment for it.
 * resolveType compares the link path, ignoring case, with the paths of four SupportFeedUrls
 * constants and returns the uriTypes entry at the same index. onCreate adds the fragment only when
 * none exists under its tag; otherwise the link goes to handleIntentDeepLink.
 */
package com.zennezo.ui;

import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zennezo.R;
import com.zennezo.ui.fragment.HealingFeedFragment;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.SupportFeedUrls;

public class DeepHealingFeedActivity extends BaseOverlayActivity {

	private static final String EXTRA_TYPE = "type";

	/**
	 * Parallel to uriTypes: index i of one matches index i of the other.
	 */
	public static final String[] URI_PATHS = {
			Uri.parse(SupportFeedUrls.FEED_MISCARRIAGE).getPath(),
			Uri.parse(SupportFeedUrls.FEED_STILLBIRTH).getPath(),
			Uri.parse(SupportFeedUrls.FEED_CHILD_LOSS).getPath(),
			Uri.parse(SupportFeedUrls.FEED_MEDICAL_LOSS).getPath()
	};

	public static final int[] uriTypes = { 0, 1, 2, 3 };

    public int type;

	/**
	 * The caller must pass a non-null uri, since getHost is called on it directly; onCreate checks
	 * this first.
	 */
	public static int resolveType(Uri uri) {
		int type = -1;
		if (CommonUtils.isWteHost(uri.getHost())) {
			String path = uri.getPath();
			for (int i = 0; i < URI_PATHS.length; i++) {
				if (URI_PATHS[i].equalsIgnoreCase(path)) {
					type = uriTypes[i];
					break;
				}
			}
		}
		return type;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Uri uri = getIntent().getData();

		if (uri == null) {
			finish();
			return;
		}

		// After recreation the saved type is reused instead of resolving the link again.
		int type = savedInstanceState == null ? resolveType(uri) : savedInstanceState.getInt(EXTRA_TYPE, -2);
		this.type = type;
		boolean isUriValid  = type != -1;
		if (isUriValid) {
			FragmentManager fm = getSupportFragmentManager();
			// The fragment manager restores the fragment on recreation, so the tag check avoids
			// adding a second one.
			Fragment feedFragment = fm.findFragmentByTag("com.zennezo.ui.DeepHealingFeedActivity");
			if (feedFragment == null) {
				FragmentTransaction ft = fm.beginTransaction();

				Bundle args = new Bundle(1);
				args.putInt(HealingFeedFragment.TYPE_KEY, type);
				Fragment fragment = new HealingFeedFragment();
				fragment.setArguments(args);
				ft.add(R.id.fragment_holder, fragment, "com.zennezo.ui.DeepHealingFeedActivity");
				ft.commit();
			}
		} else {
			handleIntentDeepLink(false);
		}

		if (savedInstanceState == null) {
			trackReferrer(isUriValid);
		}
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(EXTRA_TYPE, type);
	}
}
