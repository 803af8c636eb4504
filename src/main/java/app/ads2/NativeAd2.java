/*
 * Declares what a native ad offers to display code: text fields, star rating, discount, progress
 * and duration, icon and cover drawables, several flags, settable extras, and the underlying ad
 * object through getAd.
 */
package app.ads2;

import android.graphics.drawable.Drawable;

import java.util.HashMap;

public interface NativeAd2 {
    String getTitle();
    String getLink();
    String getDescription();
    String getCategory();
    String getCallToAction();
    String getAdvertiser();
    float getStarRating();
    boolean hasVideo();
    Drawable getIcon();
    float getProgress();
    int getDuration();
    Drawable getCoverImage();
    boolean isVerified();
    void recycle();

    float getDiscount();

    boolean isClickable();

    void setExtras(HashMap<String, String> extras);

    Object getAd();
}
