package com.qualalia.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qualalia.view.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows a full-screen image, then finishes itself.
 */
public class SplashActivity extends Activity {
    private Timer count;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Instantiate an ImageView and define its properties
        ImageView splashImage = new ImageView(this);
        splashImage.setScaleType(ImageView.ScaleType.FIT_XY);
        splashImage.setImageResource(R.drawable.splash);
        splashImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        
        // Set the content view to the ImageView
        setContentView(splashImage);

        //Close the splash screen after four seconds
        count = new Timer();
        // 4000 ms is four seconds. KillActivity runs on the Timer's own thread, not the UI thread.
        count.schedule(new KillActivity(), 4000);
    }
    
    private class KillActivity extends TimerTask {
    	public void run(){
    		finish();
    		count.cancel();
    	}
    }
}
