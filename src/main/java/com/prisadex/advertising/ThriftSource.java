/*
 * Requests ad listings from a server or reads them from a local file, deserializes the bytes with
 * Thrift's binary protocol into an MMSlotZeroResponse, and turns each download into an AdItem
 * stored in a new AdBatch. retrieveAds runs a single RequestTask built with this source on a new
 * thread. fetchFromServer and fetchFromFile are static helpers that take a source and report
 * results through AdManager.sendMessage. sourceUrl serves as a URL or as a file path and can be
 * replaced with setSource; willShutdown sets a flag that processResponse checks.
 */
package com.prisadex.advertising;

import android.content.Context;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Display;

import com.prisadex.analytics.BinaryResponseHandler;
import com.prisadex.thrift.MMAdDownload;
import com.prisadex.thrift.MMSlotZeroResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.thrift.TDeserializer;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;

public class ThriftSource implements AdSource{
    /**
     * Default server address, replaced by setSource; fetchFromFile reads the same field as a file
     * path.
     */
    String sourceUrl = "http://a.medialytics.com/ad";
    Context context;
    PowerManager.WakeLock wakeLock;
    /**
     * volatile so that a flag set by willShutdown on another thread is seen by the thread running
     * processResponse.
     */
    private volatile boolean shuttingDown = false;
    
    public ThriftSource(Context ctx){
    	context = ctx;
    }
    
	public void resumeDownloads() {
		
	}

	public void pauseDownloads() {
		
	}
    
     
     public void retrieveAds(){
	     // Each call starts a new thread that runs the same RequestTask instance.
	     new Thread(requestTask).start();
     }
     
     private Runnable requestTask = new RequestTask(this);
     
     /**
      * Builds the query from the app id and version held by AdManager's service, a hashed device
      * id, the display size, the location and the device strings. Only the app version and the
      * device strings are URL-encoded. It returns null if encoding throws.
      */
     static String getQueryString()
     {
     	String queryString = null;
     	
     	AdManager adManager = AdManager.getInstance();
    	String appID = adManager.mService.getApplicationId();
    	String appV = adManager.mService.getApplicationVersion();
    	String udid = DeviceUtils.getDeviceId();
    	udid = DeviceUtils.hash(udid);
    	
    	DisplayMetrics metrics = new DisplayMetrics();
    	Display display = DeviceUtils.getDisplay();
    	display.getMetrics(metrics);
    	
    	// For example, a 480 by 800 display gives "480x800", which is sent as both AR and SR.
    	String aRString = String.valueOf(metrics.widthPixels) + "x" + String.valueOf(metrics.heightPixels);
    	String sRString = aRString;
    	
    	
    	// Index 0 is used as latitude and index 1 as longitude, so the array must have at least
    	// two entries.
    	double[] latlon = DeviceUtils.getLocation();
    	
    	try {
			queryString = String.format("?appID=%s&appv=%s&p=2&build=%s&AR=%s&SR=%s&udid=%s&lat=%f&lon=%f&d=%s&v=%s",
					appID, URLEncoder.encode(appV, "UTF-8"), "2.2.9.1", aRString, sRString, udid,
					latlon[0], latlon[1], URLEncoder.encode(DeviceInfo.ANDROID_DEVICE, "utf-8"),
 					URLEncoder.encode(DeviceInfo.ANDROID_VERSION, "utf-8") );
		} catch (UnsupportedEncodingException e) {
			AdLog.debug("UTF-8 is not a supported encoding on this device: " + e.toString());
			queryString = null;
		}
     	 
    	return queryString;
     }
     
    final void processResponse(byte[] bytesResponse) {
		
    	AdManager adManager = AdManager.getInstance();
		//Deserialize
		  
		TDeserializer dese = new TDeserializer(new TBinaryProtocol.Factory());
		MMSlotZeroResponse myResponse = new MMSlotZeroResponse();
		
		try {
			// If deserializing fails, message 2 is sent with the reason and the method returns
			// before message 3.
			dese.deserialize(myResponse, bytesResponse);
		} catch (TException e) {
			adManager.sendMessage(2, "Could not process thrift: " + e.toString());
			return;
		}
		
		
		AdLog.info("Advertisements in response: " + myResponse.getAdDownloadsSize());
		
		//store ads
		Iterator<MMAdDownload> i = myResponse.getAdDownloadsIterator();
		ArrayList<AdItem> fetched = new ArrayList<AdItem>();
		//builds batch and manages set of ads given back
		AdBatch batch = new AdBatch();
		
		while(i.hasNext()){
			AdItem ad = AdItem.from(i.next());
			
			if (!this.shuttingDown) {

				// Whether an ad is a duplicate is decided against the ads already stored in this
				// batch. The first copy starts an AdLog for that ad, and later equal copies are
				// only flagged as cached. Every copy is still added to the store.
				boolean shouldLoadAd = !batch.store.contains(ad);
				if (shouldLoadAd) {
					//fetch this ad.
					new AdLog(ad).start();
				}else{
					ad.setCached(true);
				}
				batch.store.add(ad);
	
				AdLog.debug("Loaded advertisement: " + ad.getName());
			}
		}
		
		// Once shutdown has been signalled, the remaining ads are skipped and the batch is not
		// finished, but message 3 is still sent.
		if (!this.shuttingDown)
			batch.finish();
		
		adManager.sendMessage(3, null);
		
	}

    // requests ads from the ad server, holding a partial wake lock while the request runs
    static void fetchFromServer(ThriftSource source) {
    	AdManager adManager = AdManager.getInstance();
    	// Without a network connection, message 1 is sent and no request or wake lock is made.
    	if (!DeviceUtils.hasNetworkConnection()) {
    		AdLog.info("No network connection. Cannot complete ad server request...");
    		adManager.sendMessage(1, null);
    	} else {
    		String url = source.sourceUrl.concat(getQueryString());
    		AdLog.info("Ad Server URL: " + url);
    		HttpClient client = new DefaultHttpClient();
    		HttpGet get = new HttpGet(url);
    		BinaryResponseHandler handler = new BinaryResponseHandler();
    		
    		// A new wake lock is acquired only when none is currently held. If a SecurityException
    		// is thrown it is logged and the request continues without the lock.
    		if (source.wakeLock == null || !source.wakeLock.isHeld()) {
    			source.wakeLock = ((PowerManager) source.context.getSystemService("power")).newWakeLock(1, "PrisadexUniversalSDK");
    			try {
    				source.wakeLock.acquire();
    			} catch (SecurityException e) {
    				AdLog.error("Unable to acquire the partial wake lock..." + e.toString());
    			}
    		}
    		
    		byte[] bytesResponse;
    		try {
    			bytesResponse = (byte[]) client.execute(get, handler);
    		} catch (ClientProtocolException e) {
    			AdLog.error("Error processing ad server response: " + e.toString());
    			bytesResponse = null;
    		} catch (IOException e) {
    			AdLog.error("Error processing ad server response: " + e.toString());
    			bytesResponse = null;
    		}
    		// The client is created for each call, so its connection manager is shut down once the
    		// request finishes.
    		client.getConnectionManager().shutdown();
    		
    		// A response of 0 or 1 byte, or a failed request, is treated as empty and gets message
    		// 3 without being parsed.
    		if (bytesResponse != null && bytesResponse.length > 1) {
    			source.processResponse(bytesResponse);
    		} else {
    			AdLog.debug("Empty response returned from the ad server");
    			adManager.sendMessage(3, null);
    		}
    		
    		// Released only after processResponse returns, so the lock also covers parsing.
    		if (source.wakeLock != null && source.wakeLock.isHeld()) {
    			source.wakeLock.release();
    		}
    	}
    }

    // reads a serialized response from the local file named by the source
    static void fetchFromFile(ThriftSource source) {
    	AdManager adManager = AdManager.getInstance();
    	// Used when sourceUrl has been set to a file path; the whole file is read into one buffer
    	// sized from its length. A missing file sends message 2 with the path.
    	File file = new File(source.sourceUrl);
    	if (file.exists()) {
    		try {
    			FileInputStream stream = new FileInputStream(file);
    			byte[] bytesResponse = new byte[(int) file.length()];
    			stream.read(bytesResponse);
    			stream.close();
    			source.processResponse(bytesResponse);
    		} catch (IOException e) {
    			adManager.sendMessage(2, "Error reading source: " + e.toString());
    		}
    	} else {
    		adManager.sendMessage(2, "DataSource does not exist: " + source.sourceUrl);
    	}
    }

    public String getSource()
    {
    	// A new query string is built on every call, so the result reflects the current location
    	// and display.
    	return sourceUrl + getQueryString();
    }
     
	@Override
	public void willShutdown() {
		// Only processResponse reads this flag; downloads that are already running are not
		// stopped.
		this.shuttingDown = true;
	}

	@Override
	public void setSource(String source) {
		this.sourceUrl = source;
	}
}
