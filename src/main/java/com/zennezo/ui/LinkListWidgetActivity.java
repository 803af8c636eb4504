/*
 * Screen that hosts a GlobalWidgetFragment under a toolbar with up navigation enabled. The launch
 * intent's extras become the fragment's arguments, and a mini timer view is bound to the screen's
 * lifecycle. Pressing home finishes the screen instead of navigating to a parent.
 */
package com.zennezo.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.consent.ConsentDataHelper;
import com.zennezo.R;
import com.zennezo.ui.feeding.LifecycleBinding;
import com.zennezo.ui.feeding.MiniTimerView;
import com.zennezo.ui.fragment.GlobalWidgetFragment;

public class LinkListWidgetActivity extends BaseMenuActivity {
	/**
	 * The tag is built from a fixed string rather than from this class's name.
	 */
	public static final String FRAGMENT_TAG = "GlobalWidgetActivity".concat(".FRAGMENT");
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.link_list_widget_activity);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		var r = getSupportActionBar();
		r.setDisplayHomeAsUpEnabled(true);
		
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentByTag(FRAGMENT_TAG);
		// After recreation the FragmentManager restores the fragment under this tag, so a new one
		// is created and added only on first creation. The title is hidden only in this branch.
		if (fragment == null) {
			r.setDisplayShowTitleEnabled(false);
			Bundle b = getIntent().getExtras();
			fragment = new GlobalWidgetFragment();
			// The extras may be null, in which case the fragment gets no arguments.
			fragment.setArguments(b);
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.content_frame, fragment, FRAGMENT_TAG);
			ft.commit();
		}

		// The helper's callbacks point at the MiniTimerView before its observer is added to the
		// lifecycle.
		ConsentDataHelper lifecycleMiniTimer = new ConsentDataHelper(this, 9);
		lifecycleMiniTimer.callbacks = new MiniTimerView(
				(ViewGroup) findViewById(R.id.mini_timer_full),
				null,
				true
		);
		getLifecycle().addObserver((LifecycleBinding) lifecycleMiniTimer.observer);
	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
