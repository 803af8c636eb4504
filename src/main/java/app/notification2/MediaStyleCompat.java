/*
 * Static helper that sets remote playback info on a MediaStyle only when the flag is true, and
 * returns the same style object either way.
 */
package app.notification2;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;

import androidx.annotation.NonNull;

public abstract class MediaStyleCompat
{

	@SuppressLint("MissingPermission")
	public static Notification.MediaStyle withRemotePlayback(Notification.MediaStyle mediastyle, @NonNull CharSequence charsequence, int i, PendingIntent pendingintent, Boolean flag)
	{
		// flag is unboxed here, so passing a null Boolean throws NullPointerException.
		if(flag)
			mediastyle.setRemotePlaybackInfo(charsequence, i, pendingintent);
		return mediastyle;
	}
}
