/*
 * Applies a media notification style to the Notification.Builder carried in AdParams. The style
 * gets the session token and compact view indices from this object's fields, which apply reads at
 * call time, so set them before calling it. compactViewIndices starts as null.
 */
package app.notification2;

import app.compat.CompatBuilder;

import app.params.AdParams;

import android.app.Notification;
import android.support.v4.media.session.MediaSessionCompat;

public final class MediaNotificationBuilder extends CompatBuilder
{
    public MediaSessionCompat.Token token;
    public int compactViewIndices[];

    public MediaNotificationBuilder()
    {
        compactViewIndices = null;
    }
    public final void apply(AdParams params)
    {
        // params.builder must be a Notification.Builder, or this cast throws ClassCastException.
        Notification.Builder builder = (Notification.Builder)params.builder;
        // On API 34 and up, the style first passes through withRemotePlayback with the flag false,
        // which returns it unchanged. Both branches therefore end up applying the same session
        // style.
        if(android.os.Build.VERSION.SDK_INT >= 34)
        {
            Notification.MediaStyle style1 =
                    MediaStyleCompat.withRemotePlayback(
							MediaStyleHelper.createStyle(),
							null,
							0,
							null,
							false);

           Notification.MediaStyle sessionStyle = MediaStyleHelper.applyMediaSession(style1, compactViewIndices, token);
           MediaStyleHelper.setStyle(builder, sessionStyle);
        } else
        {
			Notification.MediaStyle style1 =
				MediaStyleHelper.createStyle();
			Notification.MediaStyle sessionStyle = MediaStyleHelper.applyMediaSession(style1, compactViewIndices, token);
            MediaStyleHelper.setStyle(builder, sessionStyle);
        }
    }
}
