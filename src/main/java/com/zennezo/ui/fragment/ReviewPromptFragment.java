/*
 * Shows the first review prompt, asking whether the user enjoys the app. Yes delegates to
 * ReviewCallbacks.onPositiveAnswer, and No opens a feedback dialog as a child fragment. The
 * ReviewPromptListener callbacks onDismiss and onGiveFeedback each track an action and finish the
 * activity with ReviewCondition.NONE, and onGiveFeedback opens the feedback web page first.
 * onActivityCreated records CONDITION_INITIAL, which stays in place until one of those callbacks
 * replaces it.
 */
package com.zennezo.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zennezo.analytics.Analytics;
import com.zennezo.ui.BaseActivity;
import com.zennezo.ui.WebViewActivity;
import com.zennezo.utils.FontUtils;
import com.zennezo.utils.FragmentLookup;
import com.zennezo.utils.ReviewCondition;
import com.qualalia.view.R;

public final class ReviewPromptFragment extends Fragment implements 
		View.OnClickListener,
		ReviewPromptListener {
	
	/**
	 * Web screen for the feedback page, reporting fixed analytics labels.
	 */
	public static class FeedbackWebActivity extends WebViewActivity {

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

	private ReviewCallbacks reviewManager;
	
	private Analytics getAnalyticsTracker() {
		// The host activity must be a BaseActivity, because the cast fails for any other host.
		return ((BaseActivity)getActivity()).getAnalytics();
	}

    private void finishWithCondition(ReviewCondition cond) {
    	// The condition is set before finish so it is recorded while the activity is still alive.
    	reviewManager.setCondition(cond);
    	getActivity().finish();
    }
    
	@Override
	public void onDismiss(ReviewChoice reviewChoice) {
		getAnalyticsTracker().trackAction("dismissed");
		finishWithCondition(ReviewCondition.NONE);
	}
	
	@Override
	public void onGiveFeedback(ReviewChoice reviewChoice) {
		getAnalyticsTracker().trackAction("give feedback");
		final Bundle extras = new Bundle();
		FeedbackWebActivity.putUrlAndTitle(extras, 
				getString(R.string.url_send_feedback), 
				getString(R.string.feedback));
		FeedbackWebActivity.putDefaults(extras);
		final Intent intent = new Intent(getActivity(), 
				FeedbackWebActivity.class);
		intent.putExtras(extras);
		// The feedback page is started before this activity finishes, so it opens on top of
		// whatever screen lies underneath.
		startActivity(intent);
		finishWithCondition(ReviewCondition.NONE);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		reviewManager.setCondition(ReviewCondition.CONDITION_INITIAL);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// ReviewCallbacks is resolved on attach because every click and callback path uses it.
		reviewManager = (ReviewCallbacks) 
				FragmentLookup.require(this, ReviewCallbacks.class);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_no: {
				getAnalyticsTracker().trackAction("No");
				final FragmentManager fragmentManager = 
	            		getChildFragmentManager();
	            // The dialog is shown only if no fragment with this tag exists, which avoids a
	            // second dialog on repeated taps. The child fragment manager ties it to this
	            // fragment.
	            if (fragmentManager.findFragmentByTag(
	            		"ProvideFeedbackDialogFragment") == null) {
		            ProvideFeedbackDialog fragment = new ProvideFeedbackDialog();
		            fragment.show(fragmentManager, 
		            		"ProvideFeedbackDialogFragment");
	            }
	            break;
			}
			case R.id.button_yes: {
				getAnalyticsTracker().trackAction("Yes");
				// The positive path is handed to ReviewCallbacks without finishing here, so the
				// next step is left to that callback.
				reviewManager.onPositiveAnswer();
				break;
			}
			default:
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_review_enjoy, 
				container, false);
		final Typeface typeface = FontUtils.getTypeface(getActivity(), 
				"fonts/Roboto-Light.ttf");
		
		final Button yes = (Button) view.findViewById(R.id.button_yes);
		final Button no = (Button) view.findViewById(R.id.button_no);
		
		yes.setOnClickListener(this);
		no.setOnClickListener(this);
		
		yes.setTypeface(typeface);
        no.setTypeface(typeface);

		return view;
	}

}
