/*
 * Downloads an image on a background thread and installs it as the artwork in a media session's
 * metadata. doInBackground fetches one URL and decodes the body only on an HTTP 200 response,
 * returning null otherwise or on failure. onPostExecute then reaches the notification controller
 * through a weak reference, rebuilds the session's current metadata with the bitmap under the art
 * key, and sets it back on the session.
 */
package ads2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;

import androidx.webkit.internal.i_2;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import media.ArtworkCallback;
import media.MediaNotificationController;
import mediasession.MediaSessionWrapper;

public final class BitmapLoadTask extends AsyncTask<String, Void, Bitmap>
{

	/**
	 * Must be assigned before the task runs, since onPostExecute dereferences it without a check;
	 * its referent is cast to ArtworkCallback.
	 */
	public WeakReference<MediaCallback> viewRef;

	@Override
	public final Bitmap doInBackground(String... params)
	{
		Bitmap bitmap = null;
		HttpURLConnection image = null;
		BufferedInputStream buf = null;
		// Any argument count other than one, or a null URL, skips the request and yields null.
		if(params.length == 1 && params[0] != null)
		{
			try
			{
				URL imageURL = new URL(params[0]);
				// instrument wraps the connection so Firebase Performance records the request.
				image = (HttpURLConnection) FirebasePerfUrlConnection.instrument(imageURL.openConnection());
				// A non-200 response leaves bitmap null without reading the body.
				if(image.getResponseCode() == HttpURLConnection.HTTP_OK)
				{
					buf = new BufferedInputStream(image.getInputStream());
					bitmap = BitmapFactory.decodeStream(buf);
				}
			} catch(MalformedURLException e) {
				e.printStackTrace();
				// Returning here still runs the finally block below.
				return null;
			} catch(IOException e) {
				e.printStackTrace();
			} finally {
				// Cleanup sits in finally so it runs after success and after each caught
				// exception.
				if(image != null)
				{
					image.disconnect();
				}
				if(buf != null)
				{
					try
					{
						buf.close();
					} catch(IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return bitmap;
	}

	@Override
	public final void onPostExecute(Bitmap result)
	{
		// If the referent has been collected, the downloaded result is dropped.
		if(viewRef.get() != null)
		{
			MediaNotificationController notificationController = ((ArtworkCallback) viewRef.get()).controller;
			MediaSessionWrapper mediaSession = notificationController.mediaSession;
			if(mediaSession != null)
			{
				MediaMetadataCompat metadata = ((i_2) mediaSession.impl.controller).I();
				android.support.v4.media.d_2 metadataBuilder = notificationController.metadataSource.getMetadataBuilder(metadata);
				// The artwork key may only hold a bitmap when it is registered with bitmap type 2
				if(MediaMetadataCompat.d.containsKey("android.media.metadata.ART")
						&& ((Integer) MediaMetadataCompat.d.get("android.media.metadata.ART")).intValue() != 2)
				{
					throw new IllegalArgumentException("The android.media.metadata.ART key cannot be used to put a Bitmap");
				}
				Bundle bundle = metadataBuilder.a;
				bundle.putParcelable("android.media.metadata.ART", result);
				// A null result from a failed download is still written under the art key.
				notificationController.mediaSession.impl.setMetadata(new MediaMetadataCompat(bundle));
			}
		}
	}
}
