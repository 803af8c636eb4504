/*
 * Wraps a custom-format ad as a content entry. create picks an adapter by the ad's format id.
 * populateFromAd must run before the fields are read, since it copies each adapter value into the
 * entry's fields. recycleAd releases the ad afterwards. The static helpers turn empty text into
 * null and drawable sizes into ratios, and the adapters use them for every asset they read.
 */
package app.ads2;

import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.TextUtils;

import app.error.MappingUtils;
import app.log.CrashLog;
import app.parcel.RecapParcelCreator;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import java.util.HashMap;

public final class DfpAdEntry extends AdEntry
{
	public static final Parcelable.Creator<DfpAdEntry> CREATOR = new RecapParcelCreator( 18 );

	public final HashMap customAssets;

	public DfpAdEntry( NativeAdSource adapter )
	{
		// Content type 7 marks entries built here.
		super( 7 );
		adSource = adapter;
		customAssets = new HashMap();
	}

	public static DfpAdEntry create( NativeCustomFormatAd customAd )
	{
		String customTemplateId = customAd.getCustomFormatId();
		final NativeAdSource adAdapter;
		// An empty or null id is rejected before the switch, which would throw on null.
		if (TextUtils.isEmpty( customTemplateId ))
		{
			throw new IllegalArgumentException( "No supported DFP Ad with template Id: " + customTemplateId );
		}
		// Two format ids map to each adapter; any other id throws.
		switch (customTemplateId)
		{
			case "10129933":
			case "12022452":
				adAdapter = new CustomFormatAdAdapter( customAd );
				break;
			case "11756491":
			case "11833137":
				adAdapter = new ProductAdAdapter( customAd );
				break;
			default:
				throw new IllegalArgumentException( "No supported DFP Ad with template Id: " + customTemplateId );
		}
		return new DfpAdEntry( adAdapter );
	}

	@Override
	public String getUrl()
	{ return title; }

	/**
	 * Returns null when the asset is missing or was stored as null.
	 */
	public final String getAsset( String assetName )
	{ return (String) customAssets.get( assetName );}

	/**
	 * Title, description, advertiser and action text are trimmed, and null stays null. The star
	 * rating is read only when hasStarRating is true, so it keeps its old value otherwise.
	 */
	public void populateFromAd()
	{
		NativeAdSource adSource = this.adSource;
		hasStarRating = adSource.hasStarRating();
		if (hasStarRating)
		{
			starRating = adSource.getStarRating();
		}

		String s = adSource.getTitle();
		title = (s != null) ? s.trim() : null;

		s = adSource.getDescription();
		description = (s != null) ? s.trim() : null;

		s = adSource.getAdvertiser();
		advertiser = (s != null) ? s.trim() : null;

		imageUrl = adSource.getImageUrl();
		image = adSource.getImageDrawable();

		trackingUrl = adSource.getIconUrl();
		icon = adSource.getIconDrawable();

		// get additional ad assets from the underlying ad and store them
		adSource.putCustomAssets( customAssets );

		s = adSource.getCallToAction();
		actionText = (s != null) ? s.trim() : null;

		hasVideo = adSource.hasVideoContent();

		mediaAspectRatio = adSource.getMediaAspectRatio();
		imageAspectRatio = adSource.getImageAspectRatio();

		hasImage = adSource.hasImage();
	}

	/**
	 * Recycles the underlying ad and logs any failure.
	 */
	public void recycleAd()
	{
		// Starts at -1 so that a failure in getSubtype itself is logged as UNKNOWN.
		int subtype = -1;
		try
		{
			NativeAdSource adSource = this.adSource;
			subtype = adSource.getSubtype();
			adSource.recycle();
		}
		catch (Throwable t)
		{
			String subtypeLabel;
			switch (subtype)
			{
				case 0:
					subtypeLabel = "CUSTOM_TEMPLATE";
					break;
				case 1:
					subtypeLabel = "UNIFIED";
					break;
				case 2:
					subtypeLabel = "BACKFILL_BANNER";
					break;
				default:
					subtypeLabel = "UNKNOWN";
					break;
			}
			// The failure is logged and not rethrown, so callers go on.
			CrashLog.logErrorWithCause( "DFPAdEntry", "Failed to recycle Native [" + subtypeLabel + "] Ad", t );
		}
	}

	@Override
	public String toString()
	{
		return "DFPAdEntry{" +
				"contentType=" + MappingUtils.getContentTypeNameOrNull( contentType ) +
				", title='" + title + '\'' +
				", subtype='" + adSource.getSubtype() + '\'' +
				'}';
	}

	/**
	 * Returns the text as a string, or null if it is empty.
	 *
	 * @param s text to convert
	 */
	public static String nonEmptyString( CharSequence s )
	{
		// Both null and "" give null.
		return TextUtils.isEmpty( s ) ? null : s.toString();
	}

	public static float aspectRatioOf( Drawable d )
	{
		float result = 0;
		if (d != null)
		{
			int width = d.getIntrinsicWidth();
			int height = d.getIntrinsicHeight();
			// A height of 0 leaves the ratio at 0 instead of dividing by zero.
			if (height != 0)
			{
				result = width / (float) height;
			}
		}
		return result;
	}
}
