/*
 * Connects the AdMarvel adapter calls to an ad SDK whose AdManager has to be started and connected
 * before any ad view can be built. loadAd copies appid, adid and slotname from the parsed XML onto
 * the AdMarvelAd. requestNewAd and requestIntersitialNewAd create a BannerAdView or an
 * InterstitialAdView only after onServiceConnected has set the connected flag; until then they
 * report failure 205. Every view reports back through one shared InternalPrisadexListener, which
 * picks the banner or interstitial AdMarvel listener by slot type. Activity start and stop start
 * and stop the AdManager and reset the flags.
 */
package com.admarvel.android.admarvelmedialetsadapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelAdapter;
import com.admarvel.android.ads.AdMarvelAdapterListener;
import com.admarvel.android.ads.AdMarvelInterstitialAdapterListener;
import com.admarvel.android.ads.AdMarvelXMLElement;
import com.admarvel.android.ads.AdMarvelXMLReader;
import com.admarvel.android.ads.SDKAdNetwork;
import com.admarvel.android.ads.Utils;
import com.prisadex.advertising.AdManager;
import com.prisadex.advertising.AdView;
import com.prisadex.advertising.BannerAdView;
import com.prisadex.advertising.InterstitialAdView;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * AdMarvel Adapter of Prisadex.
 */
public class AdMarvelPrisadexAdapter extends AdMarvelAdapter implements AdManager.ServiceListener{
	
	/**
	 * Set by requestNewAd and read later by the shared inner listener, so each banner request
	 * changes where earlier banner views send their callbacks.
	 */
	private  AdMarvelAdapterListener adMarvelAdapterListener;
    /**
     * The banner and interstitial paths share this field, so callbacks always report the ad from
     * the most recent request of either kind.
     */
    private AdMarvelAd adMarvelAd;
    /**
     * One instance is attached to every banner and interstitial view this adapter creates, and it
     * reads the adapter's current fields when a callback arrives.
     */
    private InternalPrisadexListener internalPrisadexListener = new InternalPrisadexListener();
    private AdMarvelInterstitialAdapterListener adMarvelInterstitialAdapterListener;
    /**
     * Held weakly so the adapter does not keep the view alive; once the view is collected,
     * displayInterstitial does nothing.
     */
    private WeakReference<InterstitialAdView> interstitialAdViewReference;
    /**
     * Becomes true in onServiceConnected and false in onStopActivity; the request methods build no
     * view while it is false.
     */
    private AtomicBoolean connected = new AtomicBoolean(false);
    /**
     * Its compareAndSet lets a request start the manager at most once until onStopActivity clears
     * it; onStartActivity also sets it after its own start.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);
    
    /**
     * This method returns the version of the AdMarvel Adapter for Prisadex component.
     * @return String
     *            The version of the AdMarvel Adapter of Prisadex.
     */
    @Override
    public String getAdapterVersion() {
        return Version.ADAPTER_VERSION;
    }
    
    /* (non-Javadoc)
     * @see com.admarvel.android.ads.AdMarvelAdapter#getAdnetworkSDKVersionInfo()
     */
    @Override
    protected String getAdnetworkSDKVersionInfo() {
        return "version: N/A; date: N/A";
    }
    
    /* (non-Javadoc)
     * @see com.admarvel.android.ads.AdMarvelAdapter#loadAd(com.admarvel.android.ads.AdMarvelAd, com.admarvel.android.ads.AdMarvelXMLReader)
     */
    @Override
    protected AdMarvelAd loadAd(AdMarvelAd adMarvelAd, AdMarvelXMLReader xmlReader) {
        
        AdMarvelXMLElement adXMLElement = xmlReader.getParsedXMLData();
        
        // Set before the attribute checks, so it applies even when the ad ends up marked as an
        // error.
        adMarvelAd.setMustBeVisible(true);
        // The three checks run one after another and none of them stops the others, so the last
        // missing attribute supplies the error reason. For example, with appid and slotname both
        // missing, the ad has type ERROR, code 306 and the reason naming slotname.
        String appid = (String) adXMLElement.getAttributes().get("appid");
        if (appid != null && appid.length() > 0) {
            adMarvelAd.setAppId(appid);
        } else {
            adMarvelAd.setAdType(AdMarvelAd.AdType.ERROR);
            adMarvelAd.setErrorCode(306);
            adMarvelAd.setErrorReason("Missing SDK prisadex appid");
        }
        
        String adid = (String) adXMLElement.getAttributes().get("adid");
        if (adid != null && adid.length() > 0) {
            adMarvelAd.setAdId(adid);
        } else {
            adMarvelAd.setAdType(AdMarvelAd.AdType.ERROR);
            adMarvelAd.setErrorCode(306);
            adMarvelAd.setErrorReason("Missing SDK prisadex adid");
        }
      
        
        String slotname = (String) adXMLElement.getAttributes().get("slotname");
        if (slotname != null && slotname.length() > 0) {
            adMarvelAd.setSlotName(slotname);
        } else {
            adMarvelAd.setAdType(AdMarvelAd.AdType.ERROR);
            adMarvelAd.setErrorCode(306);
            adMarvelAd.setErrorReason("Missing SDK prisadex slotname");
        }
        
        // Returns the object that was passed in, changed in place.
        return adMarvelAd;
    }
    
    /* (non-Javadoc)
     * @see com.admarvel.android.ads.AdMarvelAdapter#requestNewAd(com.admarvel.android.ads.AdMarvelAdapterListener, android.content.Context, com.admarvel.android.ads.AdMarvelAd, java.util.Map, int, int)
     */
    @Override
    protected View requestNewAd(AdMarvelAdapterListener adMarvelAdapterListener, Context context, AdMarvelAd adMarvelAd, Map<String, String> targettingParams, int backgroundColor, int textFontColor) {
        this.adMarvelAdapterListener = adMarvelAdapterListener;
        this.adMarvelAd = adMarvelAd;
        
        // The first request, or the first one after onStopActivity, starts the manager with the
        // ad's app id. The context must be an Activity for the cast to succeed. Unlike
        // onStartActivity, this path does not call setServiceListener.
        if (initialized.compareAndSet(false, true)) {
	        AdManager mAdManager = AdManager.getInstance(adMarvelAd.getAppId(), "1.0");
	        mAdManager.start((Activity)context);
        }
        BannerAdView banner = null;
        
        // While no connection has been reported, no view is created: the listener gets failure 205
        // and the method returns null.
        if (connected.get()) {
	        banner = new BannerAdView(context);
	        banner.setAdListener(internalPrisadexListener);
	        // The layout fills the parent's width at a fixed height of 50, and the ad itself is
	        // sized 320x50 below.
	        banner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 50));
	        // The slot name is applied only when it is non-empty; otherwise it is left unset on
	        // the view.
	        if (adMarvelAd.getSlotName() != null && adMarvelAd.getSlotName().length() > 0) {
	        	banner.setSlotName(adMarvelAd.getSlotName());
	        }
	        
	        banner.setWidth(320);
	        banner.setHeight(50);
	        
	        
	        // attempt to load the ad immediately; the listener is notified from the ad view callbacks.
	        if (adMarvelAd.getAdId() != null && adMarvelAd.getAdId().length() > 0) {
	        	banner.prepare(adMarvelAd.getAdId());
	        } else {
	        	banner.prepare();
	        }
        } else {
        	if (adMarvelAdapterListener != null) {
        		adMarvelAdapterListener.onFailedToReceiveAd(205, Utils.getErrorReason(205), adMarvelAd);
        	}
        }
        // This is the loading banner when connected, or null after the failure report.
        return banner;
    }
    
    /* (non-Javadoc)
     * @see com.admarvel.android.ads.AdMarvelAdapter#requestIntersitialNewAd(com.admarvel.android.ads.AdMarvelInterstitialAdapterListener, android.content.Context, com.admarvel.android.ads.AdMarvelAd, java.util.Map, int, int)
     */
    @Override
	protected void requestIntersitialNewAd(AdMarvelInterstitialAdapterListener adMarvelInterstitialAdapterListener, Context context, AdMarvelAd adMarvelAd, Map<String, String> targetParams, int backgroundColor, int textFontColor) {
		// Unlike the banner path, the view is created but not loaded here; its content is loaded
		// later, in displayInterstitial.
		this.adMarvelInterstitialAdapterListener = adMarvelInterstitialAdapterListener;
        this.adMarvelAd = adMarvelAd;
        
        if (initialized.compareAndSet(false, true)) {
	        AdManager mAdManager = AdManager.getInstance(adMarvelAd.getAppId(), "1.0");
	        mAdManager.start((Activity)context);
        }
        
        if (connected.get()) {
	        InterstitialAdView interstitialAdView = new InterstitialAdView(context);
	        if (adMarvelAd.getSlotName() != null && adMarvelAd.getSlotName().length() > 0) {
	        	interstitialAdView.setSlotName(adMarvelAd.getSlotName());
	        }
	        interstitialAdView.setAdListener(internalPrisadexListener);
	        // The reference is replaced on each connected request, so displayInterstitial can only
	        // reach the latest interstitial.
	        interstitialAdViewReference = new WeakReference<InterstitialAdView>(interstitialAdView);
	        
	        
	        if (adMarvelInterstitialAdapterListener != null) {
	        	// Success is reported as soon as the view exists, before any ad content has been
	        	// requested. A later lack of ads comes through onNoAdsAvailable with slot type 2.
	        	adMarvelInterstitialAdapterListener.onReceiveInterstitialAd(SDKAdNetwork.PRISADEX, adMarvelAd.getAdId(), adMarvelAd);
	        }
        } else {
        	if (adMarvelInterstitialAdapterListener != null) {
        		adMarvelInterstitialAdapterListener.onFailedToReceiveInterstitialAd(SDKAdNetwork.PRISADEX, adMarvelAd.getAdId(), 205, Utils.getErrorReason(205), adMarvelAd);
        	}
        }
	}

    /**
     * Checks the slot type of the calling view to choose between the banner listener and the
     * interstitial listener.
     */
    private class InternalPrisadexListener implements AdView.AdListener {
		@Override
		public void onFinishedLoadingView(AdView adView) {
			// slot type 1 is a banner
			if (adView.getSlotType() == 1 && adMarvelAdapterListener != null) {
            	adMarvelAdapterListener.onReceiveAd(adMarvelAd);
			}
		}
	
		@Override
		public void onAdVisible(AdView adView) {
			// This sends the same report as onFinishedLoadingView, so a banner's receipt can be
			// reported from either callback.
			if (adView.getSlotType() == 1 && adMarvelAdapterListener != null) {
            	adMarvelAdapterListener.onReceiveAd(adMarvelAd);
			}
		}
	
		@Override
		public void onInterstitialDismissed(AdView arg0) {
			// No slot type check is made here; any dismissal notifies the interstitial listener.
			if (adMarvelInterstitialAdapterListener != null) {
        		adMarvelInterstitialAdapterListener.onCloseInterstitialAd();
        	}
		}
	
		@Override
		public void onNoAdsAvailable(AdView adView) {
			if (adView.getSlotType() == 1 && adMarvelAdapterListener != null) {
            	adMarvelAdapterListener.onFailedToReceiveAd(205, Utils.getErrorReason(205), adMarvelAd);
			}
			
			// slot type 2 is an interstitial
			if (adView.getSlotType() == 2 && adMarvelInterstitialAdapterListener != null) {
        		adMarvelInterstitialAdapterListener.onFailedToReceiveInterstitialAd(SDKAdNetwork.PRISADEX, adMarvelAd.getAdId(), 205, Utils.getErrorReason(205), adMarvelAd);
        	}
		}
    }

    
    /* (non-Javadoc)
     * @see com.admarvel.android.ads.AdMarvelAdapter#onStopActivity(android.content.Context, java.util.Map)
     */
    @Override
	protected void onStopActivity(Context context, Map<SDKAdNetwork, String> publisherIds) {
		try {
			// The publisher id for this network must look like "appName|appVersion". The pipe is
			// escaped because split takes a regex; for example, "myApp|2.0" gives appName "myApp"
			// and appVersion "2.0". A value with no pipe makes keyArr[1] throw, which the catch
			// below logs, and the manager is then not stopped.
			if (publisherIds != null && publisherIds.size() > 0) {
	            Set<Entry<SDKAdNetwork, String>> publisherIdsEntrySet = publisherIds.entrySet();
	            for (Iterator<Entry<SDKAdNetwork, String>> iterator = publisherIdsEntrySet.iterator(); iterator.hasNext();) {
	                Entry<SDKAdNetwork, String> entry = iterator.next();
	                if (entry.getKey().equals(SDKAdNetwork.PRISADEX)) {
	                	String[] keyArr = entry.getValue().split("\\|");
	                    String appName = keyArr[0];
	                    String appVersion = keyArr[1];
	                    AdManager mAdManager = AdManager.getInstance(appName, appVersion);
	                    mAdManager.stop((Activity)context);
	                    // Both flags are cleared, so the next request starts the manager again and
	                    // has to wait for a new connection callback.
	                    initialized.set(false);
	                    connected.set(false);
	                }
	            }
	        }
		} catch (Exception e) {
			// Exceptions are logged and not rethrown, so a bad publisher id does not break the
			// activity lifecycle.
			Log.e("admarvel", Log.getStackTraceString(e));
		}
	}

	/* (non-Javadoc)
     * @see com.admarvel.android.ads.AdMarvelAdapter#onStartActivity(android.content.Context, java.util.Map)
     */
    @Override
	protected void onStartActivity(Context context, Map<SDKAdNetwork, String> publisherIds) {
		try {
			if (publisherIds != null && publisherIds.size() > 0) {
	            Set<Entry<SDKAdNetwork, String>> publisherIdsEntrySet = publisherIds.entrySet();
	            for (Iterator<Entry<SDKAdNetwork, String>> iterator = publisherIdsEntrySet.iterator(); iterator.hasNext();) {
	                Entry<SDKAdNetwork, String> entry = iterator.next();
	                if (entry.getKey().equals(SDKAdNetwork.PRISADEX)) {
	                	// Parses the publisher id in the same "appName|appVersion" form as
	                	// onStopActivity.
	                	String[] keyArr = entry.getValue().split("\\|");
	                    String appName = keyArr[0];
	                    String appVersion = keyArr[1];
	                    AdManager mAdManager = AdManager.getInstance(appName, appVersion);
	                    // Registers this adapter before start so that onServiceConnected can turn
	                    // on the connected flag.
	                    mAdManager.setServiceListener(this);
	                    mAdManager.start((Activity)context);
	                    // Marked as initialized so requests do not start the manager a second
	                    // time; connected stays false until the service callback arrives.
	                    initialized.set(true);
	                }
	            }
	        }
		} catch (Exception e) {
			Log.e("admarvel", Log.getStackTraceString(e));
		}
	}

	/* (non-Javadoc)
     * @see com.admarvel.android.ads.AdMarvelAdapter#displayInterstitial(android.content.Context, java.lang.String)
     */
	@Override
	protected void displayInterstitial(Context context, String key) {
		try {
			if (interstitialAdViewReference != null) {
				InterstitialAdView interstitialAdView = interstitialAdViewReference.get();
				if (interstitialAdView != null) {
					// A non-empty key is passed to prepare; a null or empty key uses the
					// no-argument prepare. Nothing happens if no interstitial has been requested
					// or if it has been collected.
					if (key != null && key.length() > 0) {
						interstitialAdView.prepare(key);
					} else {
						interstitialAdView.prepare();
					}
				}
			}
		} catch (Exception e) {
			Log.e("admarvel", Log.getStackTraceString(e));
		}
	}

	/* (non-Javadoc)
	 * @see com.prisadex.advertising.AdManager.ServiceListener#onServiceConnected()
	 */
	@Override
	public void onServiceConnected() {
		// This is the only place the connected flag is set to true.
		connected.set(true);
	}
}
