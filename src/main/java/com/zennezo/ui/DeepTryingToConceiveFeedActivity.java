package com.zennezo.ui;

import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zennezo.R;
import com.zennezo.ui.fragment.TtcFeedFragment;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.ParcelWebUriUtils;

/**
 * Opens the trying-to-conceive feed from a link to its section page, as DeepHealingFeedActivity
 * opens the healing feed from its links.
 */
public class DeepTryingToConceiveFeedActivity extends BaseOverlayActivity {

	public static final String URI_PATH =
			Uri.parse(ParcelWebUriUtils.toAbsoluteUrl("~/getting-pregnant/")).getPath();

	/**
	 * The path matches case-insensitively and the host must match. The uri must be non-null.
	 */
	public static boolean isResolvedUri(Uri uri) {
		return CommonUtils.isWteHost(uri.getHost()) && URI_PATH.equalsIgnoreCase(uri.getPath());
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Uri uri = getIntent().getData();

		if (uri == null) {
			finish();
			return;
		}

		boolean isUriValid = isResolvedUri(uri);
		if (isUriValid) {
			FragmentManager fm = getSupportFragmentManager();
			// The tag check keeps a restored fragment from being added again after recreation.
			if (fm.findFragmentByTag("com.zennezo.ui.DeepTryingToConceiveFeedActivity") == null) {
				Fragment fragment = new TtcFeedFragment();
				fm.beginTransaction()
						.add(R.id.fragment_holder, fragment, "com.zennezo.ui.DeepTryingToConceiveFeedActivity")
						.commit();
			}
		} else {
			handleIntentDeepLink(false);
		}

		if (savedInstanceState == null) {
			trackReferrer(isUriValid);
		}
	}
}
