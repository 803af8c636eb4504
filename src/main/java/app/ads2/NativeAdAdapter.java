/*
 * Adapts the standard NativeAd to NativeAdSource with subtype 1. Headline, body and call to action
 * are passed through as they are, without the empty-to-null step the custom-format adapters use.
 * The image getters use only the first image in the list. The advertiser falls back to the store
 * name. Video checks go through the media content and its video controller. recycle destroys the
 * wrapped ad.
 */
package app.ads2;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.HashMap;
import java.util.List;

public final class NativeAdAdapter implements NativeAdSource
{

	public final NativeAd ad;

	public NativeAdAdapter( NativeAd ad )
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
	{ return 1; }

	@Override
	public boolean hasStarRating()
	{
		Double value = ad.getStarRating();
		// A null or zero rating counts as having none.
		return (value != null) && (value > 0);
	}

	@Override
	public String getTitle()
	{ return ad.getHeadline(); }

	@Override
	public String getCallToAction()
	{ return ad.getCallToAction(); }

	@Override
	public String getDescription()
	{ return ad.getBody(); }

	@Override
	public float getStarRating()
	{ return (float) (ad.getStarRating() / 5) * 5; }

	@Override
	public String getAdvertiser()
	{
		String result = ad.getAdvertiser();
		// An empty advertiser falls back to the store, for example "" becomes the store name.
		if (TextUtils.isEmpty( result ))
		{
			result = ad.getStore();
		}
		return result;
	}

	@Override
	public String getImageUrl()
	{
		List<NativeAd.Image> images = ad.getImages();
		// Only the first image is used; an empty list gives no image.
		NativeAd.Image image = images.isEmpty() ? null : images.get( 0 );
		String result = null;
		if (image != null)
		{
			result = image.getUri().toString();
		}
		// No image gives an empty string, not null.
		return TextUtils.isEmpty( result ) ? "" : result;
	}

	@Override
	public float getMediaAspectRatio()
	{
		float result = 0;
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
		NativeAd.Image image = ad.getIcon();
		if (image != null)
		{
			result = image.getDrawable();
		}
		return result;
	}

	@Override
	public Drawable getImageDrawable()
	{
		List<NativeAd.Image> images = ad.getImages();
		Drawable result = null;
		NativeAd.Image image = images.isEmpty() ? null : images.get( 0 );
		if (image != null)
		{
			result = image.getDrawable();
		}
		return result;
	}

	@Override
	public float getImageAspectRatio()
	{ return DfpAdEntry.aspectRatioOf( getImageDrawable() ); }

	@Override
	public boolean hasVideoContent()
	{
		boolean result = false;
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
	{ return getImageDrawable() != null;}

	@Override
	public String getIconUrl()
	{
		String result = null;
		NativeAd.Image image = ad.getIcon();
		if (image != null)
		{
			result = image.getUri().toString();
		}
		return result;
	}
}
