/*
 * Shows a static information screen: onCreate records a page view, inflates the info layout, wires
 * the done button to close the activity, and fills a WebView with the bundled info.html asset that
 * getHtmlData reads. The WebView's client swallows link taps, so the page can't navigate away.
 * getHtmlData returns the file's lines joined together. If the asset can't be opened or read, it
 * logs the error and returns null.
 */
package com.qualalia.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.qualalia.controller.GlobalApplicationObjects;
import com.qualalia.view.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class InfoActivity extends Activity {
	
	public InfoActivity(){
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);  
	    ((GlobalApplicationObjects)getApplication()).trackPageView("info", "info");
	    LayoutInflater inflater = (LayoutInflater)getSystemService(
	    		Context.LAYOUT_INFLATER_SERVICE);
	    View v = inflater.inflate(R.layout.info, null);
	    
	    //setup done button
	    Button done_btn = (Button)v.findViewById(R.id.info_done_btn);
	    done_btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
	    	
	    });
	    
	    //setup html body
	    WebView wv = (WebView)v.findViewById(R.id.info_body);
	    wv.setWebViewClient(new InfoWebViewClient());
	    
		WebSettings settings = wv.getSettings(); 
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);  
		wv.setVerticalScrollBarEnabled(false);
		wv.setHorizontalScrollBarEnabled(false);
		
		// The asset base URL lets relative paths in the HTML, such as images or stylesheets,
		// resolve against the app's assets folder.
		wv.loadDataWithBaseURL("file:///android_asset/", getHtmlData(),  
				"text/html", "utf-8", null);
		
	    setContentView(v);
	}
	
	private class InfoWebViewClient extends WebViewClient {
        /**
         * Returning true marks the URL as handled, so the WebView doesn't load it and a tapped
         * link leaves the page unchanged.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView  view, String  url ) {
            //Don't follow links
            return true;
        }   
    };
	
	public String getHtmlData() {
		String filename = "info.html";
		
		BufferedReader buffreader = null;
		try {
			InputStream instream = getAssets().open(filename);  

			// Buffered reader with a 500 character buffer
			buffreader = new BufferedReader(new InputStreamReader(instream,
					Charset.defaultCharset()),500);  
		}
		catch(UnsupportedEncodingException e) {
			Log.e( "UnsupportedEncodingException", e.getMessage() + " " ); 
			return null;
		}
		catch(IOException e) {
			Log.e( "IOException", e.getMessage() + " " ); 
			return null;
		}

		StringBuilder week_data = new StringBuilder();  
		String curLine;  
		try {
			// Append each line of the file
			curLine = buffreader.readLine();  
			// readLine strips line terminators, so lines are appended with no separator: a file
			// holding "<p>a" and "b</p>" on two lines yields "<p>ab</p>".
			while(curLine != null)
			{
				week_data.append(curLine);
				curLine = buffreader.readLine();  
			}
		}
		catch (IOException e)   
		{  
			Log.e( "IOException", e.getMessage() + " " ); 
			return null;
		}  
		finally {
			// buffreader is non-null here, since a failure to open the asset has already returned.
			try {
				buffreader.close();
			} catch (IOException e) {
				Log.e( "IOException", e.getMessage() + " " );
			}
		}

		return week_data.toString();  
    }
}
