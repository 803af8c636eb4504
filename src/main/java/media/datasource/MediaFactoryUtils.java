/*
 * Media helpers. One turns a playlist item into a MediaItem with an id, a uri, an inferred content
 * type, a title and an optional DRM license url. The other assembles a data-source factory from an
 * inner factory that gets a user agent, a bandwidth listener and optional request headers.
 */
package media.datasource;

import app.consent2.MultiTypeHolder;
import app.proxy.reflect.BadgeResolver;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.media3.common.D_2;
import androidx.media3.common.E_2;
import androidx.media3.common.MediaItem;
import androidx.media3.common.O_2;
import androidx.media3.common.P_2;
import androidx.media3.common.l_2;
import androidx.media3.common.z_2;
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;

import drm.BytesParcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import playlist.MediaTrack;
import app.playlist.PlaylistItem;

import y0.m_2;

public abstract class MediaFactoryUtils {
 public static MediaItem buildMediaItem(PlaylistItem item) {
    // A null item gives null. Otherwise mediaUrl is used, and only when it is null does the first
    // source's streamUrl take its place; that throws IndexOutOfBoundsException if sources is null
    // or empty.
    if (item == null)
      return null; 
    String uri = item.mediaUrl;
    if (uri == null) {
      List tracks = item.sources;
      uri = ((MediaTrack)(tracks != null ? tracks : new ArrayList()).get(0)).streamUrl;
    } 
    String mimeType = BadgeResolver.inferContentType(Uri.parse(uri));
    z_2 builder = new z_2();
    O_2 metadataBuilder = new O_2();
    metadataBuilder.a = item.title;
    builder.l = new P_2(metadataBuilder);
    String id = item.id;
    // A playlist item without an id fails here with NullPointerException.
    Objects.requireNonNull(id);
    builder.a = id;
    builder.b = ((uri == null) ? null : Uri.parse(uri));
    builder.j = item;
    builder.c = mimeType;
    // A drm object of any type other than BytesParcelable throws ClassCastException, and a null
    // license url leaves the license uri null.
    BytesParcelable drm = (BytesParcelable) item.drm;
    if (drm != null) {
      D_2 drmBuilder = new D_2(l_2.d);
      String licenseUrl = drm.url;
      drmBuilder.b = licenseUrl == null ? null : Uri.parse(licenseUrl);
      builder.b(new E_2(drmBuilder));
    } 
    return builder.a();
  }
  
  public static y0.l_2 createDataSourceFactory(Context context, HashMap headers, DefaultBandwidthMeter bandwidthMeter, boolean allowCrossProtocolRedirects) {
    String versionName;
    try {
      PackageManager packageManager = context.getPackageManager();
      String packageName = context.getPackageName();
      versionName = packageManager.getPackageInfo(packageName, 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      // A missing package still yields a user agent, with "?" as the version.
      versionName = "?";
    } 
    String userAgent = android.support.v4.media.c_2.o("ExoPlayerDemo/", versionName, " (Linux;Android ", Build.VERSION.RELEASE, ") AndroidXMedia3/1.1.1");
    m_2 httpFactory = new m_2();
    httpFactory.c = userAgent;
    httpFactory.b = new BandwidthMeterTransferListener(bandwidthMeter);
    httpFactory.d = 8000;
    httpFactory.e = 8000;
    httpFactory.f = allowCrossProtocolRedirects;
    // Non-null headers replace the holder's whole contents under its lock, and snapshot is cleared
    // first; null headers leave the existing values as they are.
    if (headers != null) {
        MultiTypeHolder properties = httpFactory.a;
        synchronized (properties) {
            properties.snapshot = null;
            ((HashMap) properties.values).clear();
            ((HashMap) properties.values).putAll(headers);
        } 
    } 
    return new y0.l_2(context, bandwidthMeter, httpFactory);
  }
}
