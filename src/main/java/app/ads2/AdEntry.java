package app.ads2;

import android.graphics.drawable.Drawable;

import java.util.Objects;

/**
 * Holds common data for content ads.
 */
public abstract class AdEntry extends ContentEntry
{
	/**
	 * The ad adapter the display fields below are copied from.
	 */
	public NativeAdSource adSource;

	// Flag set to true, depending on video/image content available
	public boolean hasVideo;
	public boolean hasImage;

	// Ad Call to Action
	public String actionText;

	// Ad Advertiser name
	public String advertiser;

	// Icon image
	public Drawable icon;

	// Image
	public Drawable image;

	// Ad star rating (if present)
	public float starRating;
	public boolean hasStarRating;
	// Ad video/image aspect ratio
	public float mediaAspectRatio;
	public float imageAspectRatio;

	/**
	 * Final and class-exact, so subclasses cannot widen equality. Floats go through Float.compare,
	 * so NaN equals NaN and 0.0 differs from -0.0.
	 */
	@Override
	public final boolean equals( Object o )
	{
		if (this == o)
			return true;
		if ((o == null) || (getClass() != o.getClass()) || (!super.equals( o )))
			return false;
		AdEntry adEntry = (AdEntry) o;
		return hasStarRating == adEntry.hasStarRating &&
				Float.compare( adEntry.starRating, starRating ) == 0 &&
				hasVideo == adEntry.hasVideo &&
				hasImage == adEntry.hasImage &&
				Float.compare( adEntry.mediaAspectRatio, mediaAspectRatio ) == 0 &&
				Float.compare( adEntry.imageAspectRatio, imageAspectRatio ) == 0 &&
				Objects.equals( adSource, adEntry.adSource ) &&
				Objects.equals( actionText, adEntry.actionText ) &&
				Objects.equals( advertiser, adEntry.advertiser ) &&
				Objects.equals( image, adEntry.image ) &&
				Objects.equals( icon, adEntry.icon );
	}

	@Override
	public final int hashCode()
	{
		// Includes super.hashCode() to match the super.equals check.
		return Objects.hash( super.hashCode(), adSource, hasStarRating, starRating, actionText, advertiser,
				hasVideo, image, icon, mediaAspectRatio, imageAspectRatio, hasImage );
	}

	public AdEntry( int type )
	{
		super( type );
	}
}
