/*
 * Static helpers for three jobs. The Parcel helpers write and read values in matched layouts,
 * marking a nullable value with a presence flag or a size of -1. They use the type-checked
 * ParcelApi34 readers on API 34 and up and the older class-loader readers below it, and a reader
 * must consume exactly what its writer wrote, in the same order. The URL and WebView helpers
 * resolve relative links against fixed hosts, match hosts, schemes and query parameters, set up
 * and destroy WebViews and open the app's store page. The pregnancy helpers build image URIs,
 * article URLs, dates and text from week numbers and PregnancyWeek.
 */
package com.zennezo.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.collections.ActivityRegistry;
import compat.ParcelApi34;
import app.sync2.PTrackerImagesContract;
import app.ads2.ChildModeItem;

import com.zennezo.R;
import com.zennezo.ui.BaseOverlayActivity;
import com.zennezo.ui.WebViewLauncher;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public abstract class ParcelWebUriUtils {

    /**
     * Reads what writeNullableParcelableArray wrote: the presence flag first, then the array, or
     * null when the flag is 0. On API 34 and up ParcelApi34 checks the elements against baseType;
     * below that, baseType is not used.
     */
    public static Parcelable[] readParcelableArray(
            Parcel parcel, ClassLoader classLoader, Class<?> baseType) {
        Parcelable[] result;
        if (readBoolean(parcel)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                result = (Parcelable[]) ParcelApi34.readParcelableArray(parcel, classLoader, baseType);
            } else {
                //noinspection deprecation
                result = parcel.readParcelableArray(classLoader);
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Reads a count, then that many int keys, each followed by a nullable Boolean, into
     * activityRegistry, as writeBooleanSparseArray writes them; the registry is not cleared first.
     */
    public static void readBooleanSparseArray(Parcel parcel, ActivityRegistry activityRegistry) {
        final int size = parcel.readInt();
        for (int i = 0; i < size; i++) {
            activityRegistry.put(parcel.readInt(), readNullableBoolean(parcel));
        }
    }

    /**
     * Reads the layout of writeBooleanMap: a count, then pairs of a string key and a nullable
     * Boolean put into map, so a null Boolean survives the round trip.
     */
    public static void readBooleanMap(Parcel parcel, HashMap<String, Boolean> map) {
        final int size = parcel.readInt();
        for (int i = 0; i < size; i++) {
            map.put(parcel.readString(), readNullableBoolean(parcel));
        }
    }

    /**
     * Reads the int that Parcel.writeBoolean writes, so any nonzero value is true.
     */
    public static boolean readBoolean(Parcel parcel) {
        return parcel.readInt() != 0;
    }

    /**
     * Reads the presence flag written by writeNullableParcelable and then the value. Below API 34
     * the type is checked after the read, and a value of another class throws
     * BadParcelableException, while a null value passes the check.
     */
    @SuppressWarnings("unchecked")
    public static <T> T readNullableParcelable(
            Parcel parcel, ClassLoader classLoader, Class<T> baseType) {
        Parcelable result;
        if (readBoolean(parcel)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                result = ParcelApi34.readParcelable(parcel, classLoader, baseType);
            } else {
                result = parcel.readParcelable(classLoader);
                if (result != null && !baseType.isInstance(result)) {
                    throw new BadParcelableException(
                            "Parcelable " + result.getClass()
                                    + " is not a subclass of required class "
                                    + baseType.getName()
                                    + " provided in the parameter");
                }
            }
        } else {
            result = null;
        }
        return (T) result;
    }

    /**
     * Appends the elements to targetList; baseType is checked only on API 34 and up.
     */
    public static void readList(Parcel parcel,
                                AbstractList<?> targetList,
                                ClassLoader classLoader,
                                Class<?> baseType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ParcelApi34.readList(parcel, targetList, classLoader, baseType);
        } else {
            //noinspection deprecation
            parcel.readList(targetList, classLoader);
        }
    }

    /**
     * Appends the elements of a list written with writeList to target. baseType is used only on
     * API 34 and above.
     */
    public static void readParcelableListInto(Parcel parcel,
                                              List<?> targetList,
                                              ClassLoader classLoader,
                                              Class<?> baseType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ParcelApi34.readList(parcel, targetList, classLoader, baseType);
        } else {
            //noinspection deprecation
            parcel.readList(targetList, classLoader);
        }
    }

    /**
     * Returns a new ArrayList; below API 34 baseType is not checked, so the cast to ArrayList<T>
     * is unchecked.
     */
    @SuppressWarnings("unchecked")
    public static <T> ArrayList<T> readArrayList(
            Parcel parcel, ClassLoader classLoader, Class<T> baseType) {
        ArrayList<T> result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            result = ParcelApi34.readArrayList(parcel, classLoader, baseType);
        } else {
            //noinspection deprecation
            result = parcel.readArrayList(classLoader);
        }
        return result;
    }

    /**
     * The flag comes before the value, so a null is written as the flag alone;
     * readNullableParcelable and readParcelable read it back.
     */
    public static void writeNullableParcelable(Parcel parcel, Parcelable parcelable,
                                               int flags) {
        if (parcelable == null) {
            parcel.writeBoolean(false);
        } else {
            parcel.writeBoolean(true);
            parcel.writeParcelable(parcelable, flags);
        }
    }

    /**
     * Uses the same presence-flag layout as writeNullableParcelable; readParcelableArray reads it
     * back.
     */
    public static void writeNullableParcelableArray(
            Parcel parcel, Parcelable[] parcelables, int flags) {
        if (parcelables == null) {
            parcel.writeBoolean(false);
        } else {
            parcel.writeBoolean(true);
            parcel.writeParcelableArray(parcelables, flags);
        }
    }

    /**
     * Encodes null as -1, true as 1 and false as 0, in a single byte.
     */
    public static void writeNullableBoolean(Parcel parcel, Boolean value) {
        parcel.writeByte(value == null ? -1 : (value ? (byte)1 : 0));
    }

    public static Boolean readNullableBoolean(Parcel parcel) {
        final byte value = parcel.readByte();
        // -1 means null, and any other nonzero byte reads as true.
        if (value == -1) {
            return null;
        }
        return value != 0;
    }

    /**
     * A null array is written as size -1 with no entries. Otherwise each entry is a long key
     * followed by its value in writeNullableParcelable form, so every value must be a Parcelable
     * or null.
     */
    public static void writeParcelableLongSparseArray(
            Parcel parcel, int flags, LongSparseArray array) {
        final int size = array == null ? -1 : array.size();
        parcel.writeInt(size);
        for (int i = 0; i < size; i++) {
            parcel.writeLong(array.keyAt(i));
            writeNullableParcelable(parcel, (Parcelable) array.valueAt(i), flags);
        }
    }

    /**
     * Writes a count, then an int key and a nullable Boolean for each entry in index order; every
     * value must be a Boolean or null.
     */
    public static void writeBooleanSparseArray(
            Parcel parcel, ActivityRegistry activityRegistry) {
        final int size = activityRegistry.size();
        parcel.writeInt(size);
        for (int i = 0; i < size; i++) {
            parcel.writeInt(activityRegistry.keyAt(i));
            writeNullableBoolean(parcel, (Boolean) activityRegistry.valueAt(i));
        }
    }

    /**
     * Entries go out in the map's iteration order; readBooleanMap puts them back into a map, so
     * that order doesn't change the result.
     */
    public static void writeBooleanMap(Parcel parcel, HashMap<String, Boolean> map) {
        final int size = map.size();
        parcel.writeInt(size);
        for (Map.Entry<String, Boolean> e : map.entrySet()) {
            parcel.writeString(e.getKey());
            writeNullableBoolean(parcel, e.getValue());
        }
    }

    /**
     * Reads the layout of writeParcelableLongSparseArray. A size of -1 gives null; otherwise each
     * value is read with baseType's class loader and checked against baseType. append is cheapest
     * when keys arrive in ascending order, which is how a LongSparseArray writes them.
     */
    public static LongSparseArray readLongSparseArray(Parcel parcel, Class<?> baseType) {
        LongSparseArray result;
        final int size = parcel.readInt();
        if (size == -1) {
            result = null;
        } else {
            result = new LongSparseArray(size);
            for (int i = 0; i < size; i++) {
                result.append(parcel.readLong(),
                        readNullableParcelable(parcel, baseType.getClassLoader(), baseType));
            }
        }
        return result;
    }

    /**
     * Builds one ChildModeItem per title from three parallel string arrays. ratings and reviews
     * need at least as many entries as titles, or the indexing throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void addResourceTriples(Resources res, ArrayList<ChildModeItem> childModeItems,
                                          int titlesResId, int ratingsResId, int reviewsResId) {
        String[] titles = res.getStringArray(titlesResId);
        String[] ratings = res.getStringArray(ratingsResId);
        String[] reviews = res.getStringArray(reviewsResId);
        for (int i = 0; i < titles.length; i++) {
            childModeItems.add(new ChildModeItem(titles[i], ratings[i], reviews[i]));
        }
    }

    /**
     * Appends name=value to target only when url has no parameter of that name in any case and
     * value is non-empty, and returns whether it appended; for example, an existing "Ref=x" blocks
     * adding "ref".
     */
    public static boolean appendQueryParamIfAbsent(
            Uri url, Uri.Builder target, String name, String value) {
        if (getQueryParamIgnoreCase(url, name) == null) {
            if (!TextUtils.isEmpty(value)) {
                target.appendQueryParameter(name, value);
                return true;
            }
        }
        return false;
    }

    /**
     * @param current  Pregnancy week to check.
     * @param weekMask Value whose quotient by 7 is the current week and remainder is the day
     *                 within that week.
     * @return 0 - Past week, 7 - Future week, 1-7 - Day of the current week
     */
    public static int getWeekStatus(int current, int weekMask) {
        // A weekMask of 0 or less always gives 0. For weekMask 30 the week is 30 / 7 = 4 and the
        // day is 30 % 7 + 1 = 3, so current 4 returns 3, current 5 returns 0 and current 3 returns
        // 7.
        if (weekMask > 0) {
            int rawRemainder = weekMask / 7;
            if (current > rawRemainder) {
                // Past week
                return 0;
            } else if (current < rawRemainder) {
                // Future week
                return 7;
            } else {
                // Current week. Day of week value between [1, 7].
                return (weekMask % 7) + 1;
            }
        }
        return 0;
    }

    public static void configureWebView(WebView webView) {
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        webSettings.setDisplayZoomControls(false);
        // Together with the wide viewport, overview mode fits a page to the view's width, zoomed
        // out.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
    }

    /**
     * Detach {@link WebView} from {@link android.view.ViewGroup} and release resources allocated to this view
     * with {@link WebView#destroy()}.
     *
     * @param webView View to detach and destroy.
     */
    public static void detachAndDestroyWebView(WebView webView) {
        // The view is taken out of its parent before destroy; a parent that is not a ViewGroup is
        // left unchanged.
        ViewParent parent = webView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(webView);
        }
        webView.destroy();
    }

    /**
     * Check is a domain (host part of URL) is among known domains of this App.
     *
     * @param context Any context of application process.
     * @param url     URL to check.
     * @return If host is an App's host.
     */
    public static boolean isAppHostForContext(Context context, Uri url) {
        // getAuthority keeps any user info and port, so "host:8080" matches only a list entry
        // written the same way. Only the URL is lower-cased, so the entries of
        // R.string.ext_key_app_hosts, split on ';', must be lower case to match.
        final String urlHost = url.getAuthority();
        if (!TextUtils.isEmpty(urlHost)) {
            final String lowerCase = urlHost.toLowerCase(Locale.US);
            String[] appHostsArray = context.getString(R.string.ext_key_app_hosts).split(";");
            for (String host : appHostsArray) {
                if (TextUtils.equals(lowerCase, host)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Check is a domain (host part of URL) is among known domains of this App.
     *
     * @param activity Activity used to read the host list.
     * @param url     URL to check.
     * @return If host is an App's host.
     */
    public static boolean isAppHostForFragment(BaseOverlayActivity activity, Uri url) {
        // Performs the same check as isAppHostForContext, but reads the list from
        // R.string.ext_key_app_hosts2 through the activity.
        final String urlHost = url.getAuthority();
        if (!TextUtils.isEmpty(urlHost)) {
            final String lowerCase = urlHost.toLowerCase(Locale.US);
            String[] appHostsArray = activity.getString(R.string.ext_key_app_hosts2).split(";");
            for (String host : appHostsArray) {
                if (TextUtils.equals(lowerCase, host)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean longSparseArrayEquals(LongSparseArray a, LongSparseArray b) {
        // The same instance, or two nulls, gives true; exactly one null gives false.
        if (a == b) {
            return true;
        }
        boolean result = false;
        if (a != null && b != null) {
            int a1Size = a.size();
            if (a1Size == b.size()) {
                for (int i = 0; i < a1Size; i++) {
                    // LongSparseArray keeps its keys sorted, so arrays with equal contents line up
                    // index by index; values are compared with Objects.equals.
                    if (a.keyAt(i) != b.keyAt(i)
                            || !Objects.equals(a.valueAt(i), b.valueAt(i))) {
                        return false;
                    }
                }
                result = true;
            }
        }
        return result;
    }

    public static String getQueryParamIgnoreCase(Uri url, final String paramName) {
        // Uri returns names in the order they first occur, so the first name that matches
        // paramName in any case wins, and getQueryParameter gives its first decoded value; no
        // match returns null. For an opaque URI such as "mailto:x", getQueryParameterNames throws
        // UnsupportedOperationException.
        final Set<String> names = url.getQueryParameterNames();
        String result = null;
        for (String s : names) {
            if (paramName.equalsIgnoreCase(s)) {
                result = url.getQueryParameter(s);
                break;
            }
        }
        return result;
    }

    public static String getQueryParamFromString(String url, String paramName) {
        // A null or empty url gives null without being parsed.
        return !TextUtils.isEmpty(url) ? getQueryParamIgnoreCase(Uri.parse(url), paramName) : null;
    }

    /**
     * Mirrors {@link #toImageUrl(String)} for the main site.
     */
    public static String toSiteUrl(String value) {
        return resolveUrl("https://www.site.example", value, false);
    }

    /**
     * @param value URL that belongs to the images domain.
     *              The resulting URL always has a&nbsp;https scheme.
     */
    public static String toImageUrl(String value) {
        return resolveUrl("https://images.site.example", value, true);
    }

    /**
     * A value with no scheme is resolved by its first character. A "~" is dropped and the rest
     * gets the base host, so "~/a" becomes the base scheme and host followed by "/a". A value
     * starting with "//" or "://" keeps its own authority, and anything else gets the base host.
     * The scheme becomes https when forceSecure is set and is otherwise taken from baseHost. A
     * value that has a scheme changes only from http to https, and only when forceSecure is set. A
     * null or empty value is returned as it is.
     */
    public static String resolveUrl(final String baseHost, String value, boolean forceSecure) {
        if (!TextUtils.isEmpty(value)) {
            final int valueLength = value.length();
            if (valueLength > 0) {
                Uri url = Uri.parse(value);
                String scheme = url.getScheme();
                if (TextUtils.isEmpty(scheme)) {
                    final char firstChar = value.charAt(0);
                    boolean absolute = true;
                    switch (firstChar) {
                        case '~':
                            // Drop the leading '~' and resolve the rest against the base host.
                            url = Uri.parse(value.substring(1));
                            absolute = false;
                            break;
                        case ':':
                            if (!(valueLength > 2
                                    && (value.charAt(1) == '/')
                                    && (value.charAt(2) == '/'))) {
                                absolute = false;
                            }
                            break;
                        case '/':
                            if (!(valueLength > 1 && (value.charAt(1) == '/'))) {
                                absolute = false;
                            }
                            break;
                        default:
                            absolute = false;
                            break;
                    }
                    Uri baseUri = Uri.parse(baseHost);
                    Uri.Builder urlBuilder = url.buildUpon()
                            .scheme(forceSecure ? "https" : baseUri.getScheme());
                    if (!absolute) {
                        urlBuilder.authority(baseUri.getAuthority());
                    }
                    value = urlBuilder.toString();
                } else if (forceSecure && url.getScheme().equalsIgnoreCase("http")) {
                    value = url.buildUpon().scheme("https").toString();
                }
            }
        }
        return value;
    }

    public static Uri getBabySizeImageUri(int currentWeek, String babySizeVariants) {
        // The per-week image under "fruits" is used only for that variant and for weeks 1 to 42,
        // so week 12 gives "12.png" under "fruits"; anything else gives "baby_size.png" with no
        // category.
        return "fruits".equals(babySizeVariants) && PregnancyWeek.isValidWeek(currentWeek) ?
                PTrackerImagesContract.buildImageUri("fruits", currentWeek + ".png")
                : PTrackerImagesContract.buildImageUri(null, "baby_size.png");
    }

    public static long getDateAfterDays(
            Calendar cal, PregnancyWeek pregnancyWeek, int plusDays) {
        // Starts from the progress's LMP time and adds plusDays calendar days; cal is overwritten
        // and is left set to the result.
        cal.setTimeInMillis(pregnancyWeek.progress.getLmpMillis());
        cal.add(Calendar.DAY_OF_YEAR, plusDays);
        return cal.getTimeInMillis();
    }

    public static String formatWeeksAndDays(Resources res, int weeks, int days) {
        String result = res.getQuantityString(R.plurals.pregnancy_gestational_weeks,
                weeks, weeks);
        // The two plural strings are joined with no separator, so any spacing must come from the
        // resources. Days of 0 or less add nothing, so 3 weeks and 0 days gives only the weeks
        // text.
        if (days > 0) {
            result = result.concat(res.getQuantityString(R.plurals.pregnancy_gestational_days,
                    days, days));
        }
        return result;
    }

    public static String getWeekArticleUrl(int pregnancyWeekNumber) {
        if (PregnancyWeek.isValidWeek(pregnancyWeekNumber)) {
            String format;
            // Weeks 1 and 2 share one article page, weeks 3 to 42 each get their own numbered
            // page, and any other number gives an empty string.
            if (pregnancyWeekNumber == 1 || pregnancyWeekNumber == 2) {
                format = "https://www.site.example/pregnancy/week-by-week/weeks-1-and-2.aspx";
            } else {
                format = String.format(Locale.US, "https://www.site.example/pregnancy/week-by-week/week-%d.aspx", pregnancyWeekNumber);
            }
            return format;
        }
        return "";
    }

    public static int longSparseArrayHashCode(LongSparseArray s) {
        if (s == null) {
            return 0;
        }
        int result = 1;
        for (int i = 0; i < s.size(); i++) {
            // Each step feeds the running result into Objects.hash, so the value depends on key
            // order. Arrays that longSparseArrayEquals finds equal hold the same keys and values
            // at the same indexes, so they hash alike. A null array gives 0.
            result += Objects.hash(result, s.keyAt(i), s.valueAt(i));
        }
        return result;
    }

    public static boolean hasScheme(Uri uri, String... schemes) {
        boolean result = false;
        // A relative URI has no scheme and gives false. Schemes are compared ignoring case, and an
        // empty schemes list gives false.
        final String scheme = uri.getScheme();
        if (scheme != null) {
            for (String key : schemes) {
                if (key.equalsIgnoreCase(scheme)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public static void openAppInStore(Context context) {
        final String appPackageName = context.getPackageName();
        final PackageManager packageManager = context.getPackageManager();

        final Intent playIntent =
                new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + appPackageName));
        // The check lets the method move on to the web page instead of startActivity throwing
        // ActivityNotFoundException when nothing handles the market: link.
        if (CommonUtils.resolveExportedActivity(playIntent, packageManager) != null) {
            context.startActivity(playIntent);
            return;
        }
        final String url =
                "http://play.google.com/store/apps/details?id=" + appPackageName;
        // If Play Store isn't installed view the app's app page in the browser.
        final Intent webIntent =
                new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (CommonUtils.resolveExportedActivity(webIntent, packageManager) != null) {
            context.startActivity(webIntent);
        } else {
            // No other app can handle browsing. Let our own Browser handle it.
            WebViewLauncher launcher = new WebViewLauncher();
            launcher.title = context.getString(R.string.store_title);
            launcher.url = url;
            launcher.launch(context);
        }
    }

    /**
     * Reads a value written by writeParcelable, checked against baseType.
     */
    public static <T> T readParcelable(Parcel parcel, ClassLoader classLoader, Class<T> baseType) {
        // Delegates to readNullableParcelable, so a null written by writeParcelable reads back as
        // null.
        return readNullableParcelable(parcel, classLoader, baseType);
    }

    /**
     * Writes a presence flag and the value, for readParcelable.
     */
    public static void writeParcelable(Parcel parcel, Parcelable parcelable, int flags) {
        writeNullableParcelable(parcel, parcelable, flags);
    }

    /**
     * Same format as writeNullableParcelable, written by the value itself rather than with its
     * class name, for a reader that knows its type.
     */
    public static void writeTypedObject(Parcel parcel, Parcelable parcelable, int flags) {
        parcel.writeTypedObject(parcelable, flags);
    }

    /**
     * Elements of baseType, read in a new list; null when the list was written as null.
     */
    public static <T> ArrayList<T> readParcelableList(
            Parcel parcel, ClassLoader classLoader, Class<T> baseType) {
        return readArrayList(parcel, classLoader, baseType);
    }

    /**
     * The image of a catalog item: assetFile number.png under its category.
     */
    public static Uri buildImageUri(int number, String category) {
        return PTrackerImagesContract.buildImageUri(category, number + ".png");
    }

    /**
     * Delegates to UrlUtils.fixContentUrl; normalizeUrl, normalizeContentLink, toAbsoluteUrl and
     * toZenneZoUrl call the same method.
     */
    public static String fixContentUrl(String url) {
        return UrlUtils.fixContentUrl(url);
    }

    /**
     * Both this method and normalizeImageUrl delegate to UrlUtils.fixImageUrl.
     */
    public static String fixImageUrl(String url) {
        return UrlUtils.fixImageUrl(url);
    }

    /**
     * A link of the content served as JSON: relative ones get the content host.
     */
    public static String normalizeUrl(String url) {
        return UrlUtils.fixContentUrl(url);
    }

    public static String normalizeContentLink(String url) {
        return UrlUtils.fixContentUrl(url);
    }

    public static String toAbsoluteUrl(String url) {
        return UrlUtils.fixContentUrl(url);
    }

    public static String toZenneZoUrl(String url) {
        return UrlUtils.fixContentUrl(url);
    }

    public static String normalizeImageUrl(String url) {
        return UrlUtils.fixImageUrl(url);
    }

    public static String toAgoraImageUrl(String url) {
        return UrlUtils.toAgoraImageUrl(url);
    }

    /**
     * The site URL of an article given by its name (its path on the site) or by its URL.
     */
    public static String toArticleUrl(String articleName) {
        // A bare name gets a leading "/" before it goes to UrlUtils.fixContentUrl, so
        // "pregnancy/week-5" becomes "/pregnancy/week-5". Names that start with "/" or "~", or
        // that contain "://", pass through unchanged, and a null or empty name is returned as it
        // is.
        return TextUtils.isEmpty(articleName) ? articleName : UrlUtils.fixContentUrl(
                articleName.startsWith("/") || articleName.startsWith("~") || articleName.contains("://") ? articleName : "/" + articleName);
    }

}
