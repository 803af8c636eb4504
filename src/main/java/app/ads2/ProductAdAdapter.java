/*
 * Adapts a product custom-format ad to NativeAdSource with subtype 0. It reads the "ProductTitle",
 * "CTA" and "Description" texts and the "ProductImage" image. It has no icon, advertiser, star
 * rating or video, and those getters return null, 0 or false. It is the only adapter here that
 * adds custom assets: "ProductName" and "Price".
 */
package app.ads2;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import java.util.HashMap;

public final class ProductAdAdapter implements NativeAdSource
{
	public final NativeCustomFormatAd ad;

	public ProductAdAdapter( NativeCustomFormatAd ad )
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
	{ return DfpAdEntry.nonEmptyString( ad.getText( "ProductTitle" ) ); }

	@Override
	public String getCallToAction()
	{ return DfpAdEntry.nonEmptyString( ad.getText( "CTA" ) ); }

	@Override
	public String getDescription()
	{ return DfpAdEntry.nonEmptyString( ad.getText( "Description" ) ); }

	@Override
	public float getStarRating()
	{ return 0; }

	@Override
	public String getAdvertiser()
	{ return null; }

	@Override
	public String getImageUrl()
	{
		String result = null;
		NativeAd.Image image = ad.getImage( "ProductImage" );
		if (image != null)
		{
			result = image.getUri().toString();
		}
		// A missing image gives null, unlike the other adapters, which return an empty string.
		return result;
	}

	@Override
	public float getMediaAspectRatio()
	{ return 0; }

	@Override
	public Drawable getIconDrawable()
	{ return null; }

	@Override
	public Drawable getImageDrawable()
	{
		Drawable result = null;
		NativeAd.Image image = ad.getImage( "ProductImage" );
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
		NativeAd.Image image = ad.getImage( "ProductImage" );
		if (image != null)
		{
			// Width over height of the product drawable, or 0 when the height is 0.
			result = DfpAdEntry.aspectRatioOf( image.getDrawable() );
		}
		return result;
	}

	@Override
	public boolean hasVideoContent()
	{ return false; }

	@Override
	public void putCustomAssets( HashMap assets )
	{
		// A missing or empty asset is stored as null under its key, so getAsset returns null for
		// it.
		assets.put( "ProductName", DfpAdEntry.nonEmptyString( ad.getText( "ProductName" ) ) );
		assets.put( "Price", DfpAdEntry.nonEmptyString( ad.getText( "Price" ) ) );
	}

	@Override
	public boolean hasImage()
	{ return ad.getImage( "ProductImage" ) != null;}

	@Override
	public String getIconUrl()
	{ return null; }
}
