/*
 * Shows the follow-up review screen after a positive answer, offering a store review, a +1
 * recommendation or skipping. Each exit writes a ReviewCondition through ReviewCallbacks and then
 * finishes the hosting activity. onActivityCreated records CONDITION_CLOSE_RECOMMENDATION up
 * front, so that condition stands unless a later action replaces it. Views are looked up in
 * onCreateView and configured in onActivityCreated, and onResume shows the +1 controls only while
 * the device is online.
 */
package com.zennezo.ui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.plus.PlusOneButton;
import com.zennezo.analytics.Analytics;
import com.zennezo.ui.BaseActivity;
import com.zennezo.ui.WebViewActivity;
import com.zennezo.ui.view.LinkedButton;
import com.zennezo.utils.FontUtils;
import com.zennezo.utils.FragmentLookup;
import com.zennezo.utils.NetworkUtils;
import com.zennezo.utils.ReviewCondition;
import com.qualalia.view.R;

public final class ReviewPositiveFragment extends Fragment implements
		View.OnClickListener {
	
	/**
	 * Request code that matches the +1 flow's result in onActivityResult.
	 */
	private static final int SOCIAL_REVIEW_PLUS_ONE = 1501;
	
	/**
	 * Web screen for the store-page fallback, reporting fixed analytics labels.
	 */
	public static class ReviewWebActivity extends WebViewActivity {

		@Override
		public final String getScreenName() {
			return "Settings";
		}

		@Override
		public final String getViewType() {
			return "Web";
		}

		@Override
		public final String getSection() {
			return "other";
		}
	}

	private Typeface typeface;
	
	private ReviewCallbacks reviewManager;
	
	private PlusOneButton plusOneButton;
	private LinkedButton recommendButton;
	private Button reviewButton;
	private TextView skipReviewView;
	
	private final PlusOneButton.OnPlusOneClickListener plusOneListener =
			new PlusOneButton.OnPlusOneClickListener() {
		
		@Override
		public void onPlusOneClick(Intent intent) {
			// A null intent starts nothing and tracks nothing. Otherwise the +1 flow is started
			// for a result so its outcome can close this screen.
			if (intent != null) {
				getAnalyticsTracker().trackAction("recommend");
				startActivityForResult(intent, SOCIAL_REVIEW_PLUS_ONE);
			}
		}
	};

	final Analytics getAnalyticsTracker() {
		// The host activity must be a BaseActivity, because the cast fails for any other host.
		return ((BaseActivity)getActivity()).getAnalytics();
	}
	
	private void finishWithCondition(ReviewCondition cond) {
		reviewManager.setCondition(cond);
		getActivity().finish();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		typeface = FontUtils.getTypeface(getActivity(), 
				"fonts/Roboto-Light.ttf");
		recommendButton.setTypeface(typeface);
		reviewButton.setTypeface(typeface);
		skipReviewView.setTypeface(typeface);

		recommendButton.setLinkedView(plusOneButton);
		
		recommendButton.setOnClickListener(this);
		reviewButton.setOnClickListener(this);
		skipReviewView.setOnClickListener(this);
		
		reviewManager.setCondition(ReviewCondition.CONDITION_CLOSE_RECOMMENDATION);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a successful +1 result from this request finishes the screen. The activity check
		// skips results that arrive after detachment.
		if (requestCode == SOCIAL_REVIEW_PLUS_ONE && 
				resultCode == Activity.RESULT_OK) {
			if (getActivity() != null) {
				finishWithCondition(ReviewCondition.NONE);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		reviewManager = (ReviewCallbacks) 
				FragmentLookup.require(this, ReviewCallbacks.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		// Only the review and skip ids act here. Any other id, including the recommend button,
		// takes no action in this method.
		switch (v.getId()) {
			case R.id.review: {
				getAnalyticsTracker().trackAction("review");
				final String packageName = getActivity().getPackageName();
				try {
					final Intent intent = new Intent(Intent.ACTION_VIEW, 
							Uri.parse("market://details?id=" + packageName));
					startActivity(intent);
				} catch (final ActivityNotFoundException e) {
					// no store app installed: open the store page in a web view
					final String url = "http://play.google.com/store/apps/details?id=" + 
							packageName;
					final String mode = 
							getResources().getString(R.string.rate_app);
					final Bundle extras = new Bundle();
					ReviewWebActivity.putUrlAndTitle(extras, url, mode);
					ReviewWebActivity.putDefaults(extras);
					final Intent intent = new Intent(getActivity(), 
							ReviewWebActivity.class);
					intent.putExtras(extras);
					startActivity(intent);
				}
				// Runs after either branch, so a store review in the app or on the web both end
				// with ReviewCondition.NONE.
				finishWithCondition(ReviewCondition.NONE);
				break;
			}
			case R.id.skip_review: {
				getAnalyticsTracker().trackAction("dismissed");
				finishWithCondition(ReviewCondition.CONDITION_CLOSE_RECOMMENDATION);
				break;
			}
			default:
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_review_recomm, 
				container, false);
		plusOneButton = (PlusOneButton) view.findViewById(R.id.plus_one_button);
		recommendButton = (LinkedButton) view.findViewById(R.id.recomm);
		
        reviewButton = (Button) view.findViewById(R.id.review);
        skipReviewView = (TextView) view.findViewById(R.id.skip_review);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The +1 and recommend controls are shown only while connected. The +1 button is set up
		// again on every resume, and both controls are hidden when offline.
		if (NetworkUtils.isConnected((Context) getActivity())) {
			// Initialize the PlusOneButton with URL to the page you'd like the
			// +1 to reference.
			plusOneButton.setVisibility(View.VISIBLE);
			recommendButton.setVisibility(View.VISIBLE);
			plusOneButton.initialize("https://plus.google.com/u/0/000000000000000000000",
					plusOneListener);
		} else {
			plusOneButton.setVisibility(View.GONE);
			recommendButton.setVisibility(View.GONE);
		}
	}
	
	
}
