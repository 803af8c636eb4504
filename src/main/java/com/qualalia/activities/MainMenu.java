/*
 * Hosts the main five-tab screen and routes results from the screens it launches. onCreate sets
 * ForumController's statics, starts the first-run setup or retries a stored newsletter URL, and
 * shows the splash screen. It then inflates the layout with its ad, builds the tab views into
 * tabsList and adds the tabs, whose content createTabContent supplies by tag. onTabChanged
 * restores the top bar and ad, refreshes the ad, recolours the tabs, logs a page view and records
 * the selected view that onResume redraws. onActivityResult dispatches on request code, and the
 * back key goes to whichever tab view has focus.
 */
package com.qualalia.activities;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.admarvel.android.ads.AdMarvelView;
import com.admarvel.android.ads.SDKAdNetwork;
import com.qualalia.controller.BackgroundOperations;
import com.qualalia.controller.DbManager;
import com.qualalia.controller.DownloadListener;
import com.qualalia.controller.ForumController;
import com.qualalia.controller.GlobalApplicationObjects;
import com.qualalia.controller.TabView;
import com.qualalia.controller.TabsList;
import com.qualalia.view.CalendarView;
import com.qualalia.view.ForumsView;
import com.qualalia.view.PhotosView;
import com.qualalia.view.R;
import com.qualalia.view.TrackerView;

import java.util.HashMap;
import java.util.Map;

public class MainMenu extends TabActivity implements TabHost.TabContentFactory, TabHost.OnTabChangeListener, DownloadListener {
 
	/**
	 * Set only in onTabChanged, so it stays null until the first tab change; onResume checks for
	 * that.
	 */
	private TabView selectedTabView;
	
	/**
	 * Tab tags; createTabContent and onTabChanged compare against these strings.
	 */
	public static final String TRACKER = "tracker";
	public static final String WEEKLY = "weekly";
	public static final String DAILY = "daily";
	
	public static final String FORUMS = "groups";
	public static final String PHOTOS = "photos";
	
	private TabHost tabHost;
	
	private TabsList tabsList;
	private RelativeLayout mainTopBar;
	private RelativeLayout ad_wrapper;
	
	//tab views
	private TrackerView tracker;
	private CalendarView daily;
	private CalendarView weekly;
	private ForumsView forums;
	private PhotosView photos;
	private View main;
	
	private DbManager db;

	public TabView getSelectedTabView() {
		return selectedTabView;
	}

	public void setSelectedTabView(TabView selectedTabView) {
		this.selectedTabView = selectedTabView;
	}
	
	/**
	 * Request codes matched in onActivityResult; SETTINGS_ID shares the value of Menu.FIRST.
	 */
	public static final int INITIAL_SETTINGS_ID = 2;
	public static final int SETTINGS_ID = Menu.FIRST;
	public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 3;
	public static final int LOAD_GALLERY_ACTIVITY_REQUEST_CODE = 4;
	public static final int REPLY_POST = 5;
	public static final int NEW_TOPIC = 6;
	
	//ad stuff
	public static final String ADMOB_ID = "YOUR_ADMOB_ID";
	
	private WebView adBanner;
	
	/**
	 * Computed once when the class loads, in seconds, so both ad URLs below carry the same value
	 * for the life of the process.
	 */
	private static final long timestamp = System.currentTimeMillis()/1000;
	
	private static final String IMG_SRC = "http://ad.doubleclick.net/ad/samplepub/android/pregnancytracker;tile=1;sz=320x40;ord="
	+ timestamp + "?";
	
	private static final String AD_HTML = "<html><body marginwidth=\"0\" marginheight=\"0\" leftmargin=\"0\" topmargin=\"0\">" +
			      "<a href=\"http://ad.doubleclick.net/jump/samplepub/android/pregnancytracker;tile=1;sz=320x40;ord="
			          + timestamp + "?\" />" +
			      "<img id=\"ad_image\" src=\"" + IMG_SRC + "\" border=\"0\" alt=\"\" /></a></body></html>";

	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Cleared here and set again in onDestroy.
		GlobalApplicationObjects.IS_APP_GONE = false;
		
		// The forum statics are filled before setUpViews builds the tab views.
		ForumController.initializeSSl();
		ForumController.dueDateObj = ((GlobalApplicationObjects)getApplication()).getDueDate();
		ForumController.cacheDir = ((GlobalApplicationObjects)getApplication()).getCacheDir().getAbsolutePath();
		ForumController.forumSiteUrl = getString(R.string.old_forum_site_url);
		ForumController.authServiceUrl = getString(R.string.old_auth_service_url);

		// CookieSyncManager.getInstance throws unless createInstance has run, so this must come
		// before the calls in onResume and onPause.
		CookieSyncManager.createInstance(this);
		
		// The setup screen's result is handled under INITIAL_SETTINGS_ID; the rest of onCreate
		// still runs and builds the main screen underneath.
		if(isFirstRun()){
			Intent initial = new Intent(this, InitialSettingsActivity.class);
			startActivityForResult(initial, INITIAL_SETTINGS_ID);
		}
		else {
			//on each run, try to send unsent newsletter url
			SharedPreferences preferences = getPreferences(0);
			String url = preferences.getString("newsletter_url", null);
			if (url != null)
				new BackgroundOperations.NewsletterSignupTask(url, this, 
						InitialSettingsActivity.SEND_EMAIL_TASK).execute();
		}
		
		
		//show the splash screen
		Intent i = new Intent(this, SplashActivity.class);
		// Started after the setup screen, so the splash appears above it.
		startActivity(i);
		
		//Set up the header 
	    LayoutInflater inflater = (LayoutInflater)getSystemService(
	    		Context.LAYOUT_INFLATER_SERVICE);
	    View v = inflater.inflate(R.layout.main, null);
	    
	    ImageButton info_btn = (ImageButton)v.findViewById(R.id.header_info_btn);
	    info_btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent infoIntent = new Intent(MainMenu.this, InfoActivity.class);
				MainMenu.this.startActivity(infoIntent);
			}
	    });
	    // Kept so refreshAdMarvel can find the ad view and onConfigurationChanged can reattach the
	    // same tree.
	    main = v;
	    
	    mainTopBar = (RelativeLayout)v.findViewById(R.id.main_top_bar);
	    ad_wrapper = (RelativeLayout)v.findViewById(R.id.ad_wrapper);
	    // Works before setContentView because refreshAdMarvel looks up the ad view in main
	    // directly.
	    setUpAdBanner(); 
	    // The TabHost is found by tag rather than by id.
	    tabHost = (TabHost)v.findViewWithTag("tabHost");
	    tabsList = new TabsList();
	    
	    db = new DbManager(this);
	    
	    setContentView(v);
	    
	    // The tab view fields must be set before setUpTabs. createTabContent returns their views
	    // when a tab is first shown, and the first tab is shown during setUpTabs.
	    setUpViews();
	    setUpTabs();
	    
	    tabsList.updateTabs();
	}
	
	@Override
	public void onResume()
	{
		CookieSyncManager.getInstance().startSync();
		// Every resume redraws the selected tab; the forums tab also reloads its data.
		if(getSelectedTabView() != null) {
			getSelectedTabView().updateDisplay();
			if (getSelectedTabView() == forums){
				getSelectedTabView().updateData();
			}
		}
		
		super.onResume();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		CookieSyncManager.getInstance().stopSync();
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();

		//register the PRISADEX publisher id
		Map<SDKAdNetwork, String> publisherIds = new HashMap<SDKAdNetwork, String>();
		// onStart and onStop each build the same publisher map for the matching lifecycle call.
		publisherIds.put(SDKAdNetwork.PRISADEX, "YOUR_PRISADEX_KEY|1.6");
		AdMarvelView.onStartActivity(this, publisherIds);
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
		
		//register the PRISADEX publisher id
		Map<SDKAdNetwork, String> publisherIds = new HashMap<SDKAdNetwork, String>();
		publisherIds.put(SDKAdNetwork.PRISADEX, "YOUR_PRISADEX_KEY|1.6");
		AdMarvelView.onStopActivity(this, publisherIds);
	}
	
	private void setUpAdBanner()
	{
		refreshAdMarvel();
	}
	
	private void refreshAdMarvel()
	{
		Map<String, String> targetParams = new HashMap<String, String>();
		// The targeting values are the same for every request.
		targetParams.put("KEYWORDS", "pregnancy");
		targetParams.put("GENDER", "female");
		targetParams.put("APP_VERSION", "1.5.0");
		
		AdMarvelView adView = (AdMarvelView) main.findViewById(R.id.ad);
		ViewGroup mainGroup = (ViewGroup)main;
		adView.requestNewAd(targetParams, "YOUR_ADMARVEL_PUBLISHER_ID", "YOUR_ADMARVEL_SITE_ID", mainGroup, null);
	}
	
	private boolean isFirstRun()
	{
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		// A missing key reads as true, so the flag stays set until setup returns RESULT_OK.
		return prefs.getBoolean("isFirstRun", true);
	}

	private void setUpViews()
	{   
	    daily = new CalendarView(this, 1); 
	    photos = new PhotosView(this);
	    tracker = new TrackerView(this);
	    weekly = new CalendarView(this, 0);
	    forums = new ForumsView(this);
	    
	    // tabsList's order differs from the tab order; onKeyDown scans tabsList in this order.
	    tabsList.addTabViews(tracker, daily, photos, weekly, forums);
	}
	
	private void setUpTabs()
	{ 
		Resources res = getResources();
		TabHost.TabSpec spec;
	
		// Tab indexes follow insertion order: tracker 0, weekly 1, daily 2, photos 3, forums 4,
		// and setTabColors compares these against the current tab. Each indicator has an icon and
		// no label.
		spec = tabHost.newTabSpec(TRACKER).setIndicator("",
				res.getDrawable(R.drawable.ic_tab_tracker)).setContent(this);
		tabHost.addTab(spec);
		
		spec = tabHost.newTabSpec(WEEKLY).setIndicator("",
		        res.getDrawable(R.drawable.ic_tab_weekly)).setContent(this);
		tabHost.addTab(spec);
	
		spec = tabHost.newTabSpec(DAILY).setIndicator("",
		        res.getDrawable(R.drawable.ic_tab_daily)).setContent(this);
		tabHost.addTab(spec);
		    
		spec = tabHost.newTabSpec(PHOTOS).setIndicator("",
			    res.getDrawable(R.drawable.ic_tab_photos)).setContent(this);
		tabHost.addTab(spec);
		    
		spec = tabHost.newTabSpec(FORUMS).setIndicator("",
			    res.getDrawable(R.drawable.ic_tab_groups)).setContent(this);
		tabHost.addTab(spec);
		    
		// The listener is installed after the tabs are added, so the first tab becoming current
		// during setup doesn't reach onTabChanged.
		tabHost.setOnTabChangedListener(this);
		tabHost.getTabWidget().setCurrentTab(0);	   
		setTabColors();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	    super.onConfigurationChanged(newConfig);
	    // Reattaches the same view tree kept in main, then refreshes the tabs.
	    setContentView(main);
	    tabsList.updateTabs();
    }
	
	public DbManager getDb() {
		return db;
	}

	@Override
	public View createTabContent(String tag) {	
		// An unmatched tag yields null.
		return tag.equals(TRACKER) ? tracker.getView()
				: tag.equals(WEEKLY) ? weekly.getView()	
				: tag.equals(DAILY) ? daily.getView()					 
	    		: tag.equals(FORUMS) ? forums.getView()
	    		: tag.equals(PHOTOS) ? photos.getView(): null ;
	}

	@Override
	public void onTabChanged(String tabId) {
		// Every change first restores the bar and the banner; the photos branch hides them again
		// below.
		showTopBar();
		showAdBanner();
		refreshAdMarvel();
		setTabColors();

		// Only the weekly and daily branches refresh through updateTab, and the forums branch
		// starts a board download before redrawing.
		if(tabId.equals(TRACKER))
		{
			getGlobal().trackPageView("tracker", "tracker");
			setSelectedTabView(tracker);
		}
		else if(tabId.equals(WEEKLY))
		{
			getGlobal().trackPageView("weekly", "weekly");	
			TabsList.TabFunctions.updateTab(weekly);
			setSelectedTabView(weekly);
		}
		else if(tabId.equals(DAILY))
		{
			getGlobal().trackPageView("daily", "daily");	
			TabsList.TabFunctions.updateTab(daily);
			setSelectedTabView(daily);
		}
		else if(tabId.equals(FORUMS))
		{
			getGlobal().trackPageView("groups", "groups");	
			forums.downloadBoards();
			forums.updateDisplay();
			setSelectedTabView(forums);
		}
		else if(tabId.equals(PHOTOS))
		{
			getGlobal().trackPageView("photos", "photos");
			hideTopBar();
			hideAdBanner();
			setSelectedTabView(photos);
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
         Intent data) {
		  
		if(requestCode == SETTINGS_ID) {
			if(resultCode == RESULT_OK) tabsList.updateTabs();
		}
		else if (requestCode == INITIAL_SETTINGS_ID) {
			// Only a confirmed setup clears isFirstRun. A cancelled setup closes this screen too,
			// so setup shows again on the next launch.
			if(resultCode == RESULT_OK) {
    			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    			SharedPreferences.Editor editor = prefs.edit();
    			editor.putBoolean("isFirstRun", false);
    			editor.commit();
    			
    			tabsList.updateTabs();
    		}
    		else {
    			// User cancelled pressing back should close
    			finish();
    		}
		}
		else if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
		      // The camera path reloads without arguments, while the gallery path passes the
		      // picked image's URI.
		      if (resultCode == RESULT_OK) {
		         	       
		    	  photos.updateData();
		    	  photos.updateDisplay();
		    	 
		      }
		}
		else if (requestCode == LOAD_GALLERY_ACTIVITY_REQUEST_CODE) {
		      if (resultCode == RESULT_OK) {
		    	  Uri imageUri = data.getData();
		    	  photos.updateData(imageUri);
		    	  photos.updateDisplay();
		    }
		}
		//reply to existing post
		else if (requestCode == REPLY_POST) {
			//successfully made a post
			if(resultCode == RESULT_OK) {
				Log.i("posts","refreshing forums page");
				forums.refreshPage(2);
			}
		}
		//made a new topic
		else if (requestCode == NEW_TOPIC) {
			//successfully made a post
			if(resultCode == RESULT_OK) {
				Log.i("topics","refreshing forums page");
				forums.refreshPage(1);
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// The first tab view in tabsList order that has focus handles back and consumes the
        	// key. If none has focus, or the key isn't back, false is returned without calling the
        	// superclass handler.
        	for (int i=0; i < tabsList.size(); i++)
        	{
        		TabView tabView = tabsList.getTabView(i);
        		if (tabView.hasFocus())
        		{
        			tabView.onBackButton();
        			return true;
        		}
        	}
	        return false;
        }
        return false;
    }
	
	@Override
	public void onDestroy() {
		// photos' finalize is called directly, then db.clearImages, before the app-gone flag is
		// set and a collection is requested.
		photos.finalize();
		db.clearImages();
		GlobalApplicationObjects.IS_APP_GONE = true;
		System.gc();
		super.onDestroy();
	}
	
	public void hideTopBar() {
		mainTopBar.setVisibility(View.GONE);
	}
	public void showTopBar() {
		mainTopBar.setVisibility(View.VISIBLE);
	}
	public void hideAdBanner() {
		ad_wrapper.setVisibility(View.GONE);
	}
	public void showAdBanner() {
		ad_wrapper.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDownloadFinished(boolean noErrors, int id) {
		// Only success removes the stored URL, so a failed retry is tried again on the next
		// launch; the id isn't checked.
		if(noErrors == true) {
			SharedPreferences preferences = getPreferences(0);
			SharedPreferences.Editor editor = preferences.edit();
			editor.remove("newsletter_url");
			editor.commit();
		}
	}
	
	private void setTabColors() { 
		TabWidget tw = tabHost.getTabWidget();
		// Only the child at the current tab index gets the highlighted background.
		for (int i=0, count = tw.getChildCount(); i<count; i++) {
			View v = tw.getChildAt(i);
			if (tabHost.getCurrentTab() == i)
				v.setBackgroundResource(R.drawable.tab_widget_on);
			else
				v.setBackgroundResource(R.drawable.tab_widget_off);
		}
		
	}

	/**
	 * Casts the application object; the same cast appears inline in onCreate.
	 */
	public GlobalApplicationObjects getGlobal() {
		return (GlobalApplicationObjects)getApplication();
	}
}
