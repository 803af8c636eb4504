package app.ads2;

import android.graphics.drawable.Drawable;

import java.util.HashMap;

/**
 * One loaded ad-server native ad, read through its format's adapter; DfpAdEntry copies its
 * display fields from it. getAd returns the ad itself as a plain Object, so callers must cast.
 */
public interface NativeAdSource
{
	Object getAd();

	void recycle();

	/**
	 * The kind of ad: 0 a custom format, 1 a unified native ad, 2 a banner view.
	 */
	int getSubtype();

	boolean hasStarRating();

	String getTitle();

	String getCallToAction();

	String getDescription();

	float getStarRating();

	String getAdvertiser();

	String getImageUrl();

	float getMediaAspectRatio();

	Drawable getIconDrawable();

	Drawable getImageDrawable();

	float getImageAspectRatio();

	boolean hasVideoContent();

	/**
	 * Copies the ad's custom text assets into the given map.
	 */
	void putCustomAssets( HashMap assets );

	boolean hasImage();

	String getIconUrl();
}
