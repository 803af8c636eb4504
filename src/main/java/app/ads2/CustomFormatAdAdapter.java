/*
 * Adapts a custom-format ad to NativeAdSource by reading its named assets: the texts "Title",
 * "Body", "Calltoaction" and "Advertiser", the "CoverImage" image and the "Logo" icon. Text
 * getters pass through DfpAdEntry.nonEmptyString, so an empty asset comes back as null. It reports
 * subtype 0, has no star rating and adds no custom assets. Video checks go through the ad's media
 * content and its video controller. recycle destroys the wrapped ad.
 */
package app.ads2;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import java.util.HashMap;

public final class CustomFormatAdAdapter implements NativeAdSource
{
	public final NativeCustomFormatAd ad;

	public CustomFormatAdAdapter( NativeCustomFormatAd ad )
	{
		this.ad = ad;
	}

	@Override
	public Object getAd()
	{ return ad; }

	@Override
	public void recycle()
	{ ad.destroy(); }

	@Override
	public int getSubtype()
	{ return 0; }

	@Override
	public boolean hasStarRating()
	{ return false; }

	@Override
	public String getTitle()
	{ return DfpAdEntry.nonEmptyString( ad.getText( "Title" ) ); }

	@Override
	public String getCallToAction()
	{ return DfpAdEntry.nonEmptyString( ad.getText( "Calltoaction" ) ); }

	@Override
	public String getDescription()
	{ return DfpAdEntry.nonEmptyString( ad.getText( "Body" ) ); }

	@Override
	public float getStarRating()
	{ return 0; }

	@Override
	public String getAdvertiser()
	{ return DfpAdEntry.nonEmptyString( ad.getText( "Advertiser" ) ); }

	@Override
	public String getImageUrl()
	{
		Uri uri = null;
		NativeAd.Image image = ad.getImage( "CoverImage" );
		if (image != null)
		{
			uri = image.getUri();
		}
		// A missing image or URI gives an empty string. getIconUrl gives null in the same case.
		return (uri == null) ? "" : uri.toString();
	}

	@Override
	public float getMediaAspectRatio()
	{
		float result = 0;
		// The aspect ratio is taken only when there is video content; otherwise it is 0.
		if (hasVideoContent())
		{
			result = ad.getMediaContent().getAspectRatio();
		}
		return result;
	}

	@Override
	public Drawable getIconDrawable()
	{
		Drawable result = null;
		NativeAd.Image image = ad.getImage( "Logo" );
		if (image != null)
		{
			result = image.getDrawable();
		}
		return result;
	}

	@Override
	public Drawable getImageDrawable()
	{
		Drawable result = null;
		NativeAd.Image image = ad.getImage( "CoverImage" );
		if (image != null)
		{
			result = image.getDrawable();
		}
		return result;
	}

	@Override
	public float getImageAspectRatio()
	{
		float result = 0;
		NativeAd.Image image = ad.getImage( "CoverImage" );
		if (image != null)
		{
			// The cover ratio is width over height of the drawable's intrinsic size, for example
			// 1200 by 600 gives 2.0.
			result = DfpAdEntry.aspectRatioOf( image.getDrawable() );
		}
		return result;
	}

	@Override
	public boolean hasVideoContent()
	{
		boolean result = false;
		// Both the media content and its controller may be null; either case counts as no video.
		MediaContent mediaContent = ad.getMediaContent();
		if (mediaContent != null)
		{
			VideoController vc = mediaContent.getVideoController();
			if (vc != null)
			{
				result = vc.hasVideoContent();
			}
		}
		return result;
	}

	@Override
	public void putCustomAssets( HashMap assets )
	{}

	@Override
	public boolean hasImage()
	{ return ad.getImage( "CoverImage" ) != null;}

	@Override
	public String getIconUrl()
	{
		String result = null;
		NativeAd.Image image = ad.getImage( "Logo" );
		if (image != null)
		{
			Uri uri = image.getUri();
			if (uri != null)
			{
				result = uri.toString();
			}
		}
		return result;
	}
}
