/*
 * Forwards an address-capture deep link to PostalAddressPromptActivity. Only ACTION_DEEP_LINK
 * intents with an http or https link on an accepted host and that exact path qualify. They are
 * forwarded only when isUsOrCanada passes; otherwise an indefinite snackbar is shown. Every other
 * intent just finishes.
 */
package com.zennezo.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.android.material.snackbar.Snackbar;

import app.feed.ui.StatusViews;
import app.consent.util.IntentActions;
import com.zennezo.R;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.ParcelWebUriUtils;

public class DeepPostalAddressPromptActivity extends BaseOverlayActivity {

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent originalIntent = getIntent();
		if (IntentActions.ACTION_DEEP_LINK.equals(originalIntent.getAction())
				&& isAddressCaptureUri(originalIntent.getData())) {
			if (!CommonUtils.isUsOrCanada(this)) {
				handleIntentDeepLink(true);
				StatusViews.showMessage(
						R.string.pap_deeplink_unavailable, Snackbar.LENGTH_INDEFINITE, 1,
						findViewById(R.id.parent)).show();
				// Returning skips finish(), so the activity and its message stay on screen.
				return;
			}
			trackReferrer(true);
			Intent intent = PostalAddressPromptActivity.createIntent(this, EntryPoint.COMPLETE_PROFILE);
			// When started for a result, the caller's result request is passed on to the new
			// activity.
			if (getCallingActivity() != null) {
				intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			}
			startActivity(intent);
		}
		finish();
	}

	public static boolean isAddressCaptureUri(@Nullable Uri uri) {
		return uri != null
				&& CommonUtils.isWteHost(uri.getHost())
				&& TextUtils.equals(uri.getPath(), "/sign-up/pregnancy/address-capture")
				&& ParcelWebUriUtils.hasScheme(uri,
				"https", "http");
	}
}
