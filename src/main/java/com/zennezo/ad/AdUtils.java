/*
 * Static helpers for the ad code: they normalize targeting strings, build size and position
 * arrays, derive ids (advertising id, hashed publisher id, ad-unit segments, prebid ids), detect
 * sponsored articles and run a bidder auction. runAuction posts each Bidder to a Handler and feeds
 * every result into one shared combining callback, which reports to a single AdResultCallback. The
 * nested touch classes share TouchListenerHelper. On a long press over an AdsDebugInfoHolder, it
 * shows that holder's debug text in a dialog and consumes the matching release. The static helpers
 * keep no state; the touch classes keep per-gesture state in their helper.
 */
package com.zennezo.ad;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.zennezo.abtest.RemoteConfigReader;
import com.zennezo.ad.viewholders.strategy.NativeAdStrategy;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.ParcelWebUriUtils;

import app.account.AccountProfile;
import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry;
import com.zennezo.content.model.PregnancyFeed.DFPAdEntry;
import app.callback.AdResultCallback;
import app.log.CrashLog;
import app.ui.widgets.TouchInterceptor;


import content.articles.Article;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AdUtils {

    /**
     * Adapts TouchListenerHelper to a TouchInterceptor that always reports its one fixed holder,
     * so a long press anywhere in the intercepted ViewGroup shows that holder's debug dialog.
     */
    public static class OnInterceptTouchEventCallback implements TouchInterceptor {

        public final AdsDebugInfoHolder holder;

        /**
         * Built on the first intercepted event, because the context it needs is found from the
         * touched view; the same helper is reused for every later gesture.
         */
        public TouchListenerHelper helper;

        private OnInterceptTouchEventCallback(AdsDebugInfoHolder h) {
            holder = h;
        }

        /**
         * Climbs the parent chain until a view's context is an Activity and returns that context.
         * If the chain reaches a parent that isn't a View first, the last view's context is
         * returned even if it isn't an Activity. The result is the context showDebugInfo builds
         * its AlertDialog with.
         */
        public Context getContext(View v) {
            while (!(v.getContext() instanceof Activity)) {
                ViewParent parent = v.getParent();
                if (parent instanceof View) {
                    v = (View) parent;
                } else {
                    break;
                }
            }
            return v.getContext();
        }

        @Override
        public boolean onInterceptTouchEvent(@NonNull ViewGroup v, @NonNull MotionEvent evt) {
            if (helper == null) {
                helper = new TouchListenerHelper(getContext(v)) {
                    @Override
                    public AdsDebugInfoHolder findHolder(float x, float y) {
                        return OnInterceptTouchEventCallback.this.holder;
                    }
                };
            }
            return helper.onInterceptTouchEvent(evt);
        }
    }

    /**
     * Shared long-press logic: subclasses say which debug holder lies under a point, and
     * onInterceptTouchEvent turns a long press over it into a debug dialog. holder and longPressed
     * carry state across the events of one gesture.
     */
    public abstract static class TouchListenerHelper {

        public final Context context;

        public GestureDetector gestureDetector;

        public AdsDebugInfoHolder holder;

        public boolean longPressed;

        public TouchListenerHelper(@NonNull Context context) {
            this.context = context;
        }

        /**
         * Called on each ACTION_DOWN with the touch coordinates; returning null means this gesture
         * can't open a dialog.
         */
        public abstract AdsDebugInfoHolder findHolder(float x, float y);

        /**
         * Order matters: the holder is chosen on the down event before the detector sees it, so
         * onLongPress, fired by the detector while the finger stays down, finds it set.
         */
        public boolean onInterceptTouchEvent(@NonNull MotionEvent evt) {
            if (gestureDetector == null) {
                gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public void onLongPress(MotionEvent e) {
                        // Clearing holder after showing keeps one gesture from opening a second
                        // dialog; longPressed marks the gesture so its release can be consumed.
                        if (holder != null) {
                            showDebugInfo(context, holder);
                            holder = null;
                            longPressed = true;
                        }
                    }
                });
                gestureDetector.setIsLongpressEnabled(true);
            }

            if (evt.getAction() == MotionEvent.ACTION_DOWN) {
                holder = findHolder(evt.getX(), evt.getY());
            }

            gestureDetector.onTouchEvent(evt);

            // On release the holder is always dropped so it can't carry into the next gesture.
            // Only a release that ends a long press returns true, letting the caller intercept
            // just that event; every other event returns false and passes on.
            if (evt.getAction() == MotionEvent.ACTION_UP) {
                holder = null;
                if (longPressed) {
                    longPressed = false;
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * RecyclerView variant: the holder is the ViewHolder under the touch point, and only when that
     * ViewHolder implements AdsDebugInfoHolder, so other rows ignore long presses.
     */
    public static class NativeAdsDebugInfoItemTouchListener extends RecyclerView.SimpleOnItemTouchListener {

        public TouchListenerHelper helper;

        private NativeAdsDebugInfoItemTouchListener() {
        }

        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull final MotionEvent evt) {
            if (helper == null) {
                helper = new TouchListenerHelper(rv.getContext()) {
                    @Override
                    public AdsDebugInfoHolder findHolder(float x, float y) {
                        // findChildViewUnder gives null over gaps between rows; a row whose
                        // ViewHolder isn't a debug holder also gives null.
                        View child = rv.findChildViewUnder(x, y);
                        if (child != null) {
                            RecyclerView.ViewHolder vh = rv.findContainingViewHolder(child);
                            if (vh instanceof AdsDebugInfoHolder) {
                                return (AdsDebugInfoHolder) vh;
                            }
                        }
                        return null;
                    }
                };
            }
            return helper.onInterceptTouchEvent(evt);
        }
    }

    private AdUtils() {
    }

    /**
     * Escapes each tag and joins them with commas, with no comma after the last, and an empty list
     * gives "". A tag that escapes to empty still takes a slot, so ["a", "--"] gives "a,". A null
     * tag escapes to null, which StringBuilder appends as "null".
     */
    @NonNull
    public static String escapeAdParam(@NonNull List<String> tags) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String tag : tags) {
            if (!first) {
                sb.append(",");
            } else {
                first = false;
            }
            sb.append(escapeAdParam(tag));
        }
        return sb.toString();
    }

    /**
     * Varargs twin of the List overload with the same joining rules, e.g. ("Week 12", "Baby-Care")
     * gives "week12,babycare".
     */
    @NonNull
    public static String escapeAdParam(@NonNull String... tags) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String tag : tags) {
            if (!first) {
                sb.append(",");
            } else {
                first = false;
            }
            sb.append(escapeAdParam(tag));
        }
        return sb.toString();
    }

    /**
     * Keeps only letters and digits, then lowercases with Locale.US so the result doesn't depend
     * on the device locale, e.g. "Baby-Care 2!" gives "babycare2". Null or empty input comes back
     * unchanged.
     */
    public static String escapeAdParam(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return tag;
        }
        StringBuilder sb = new StringBuilder(tag);
        // Walking from the end means each deleteCharAt only shifts characters already checked, so
        // index i in tag still matches the same character in sb.
        for (int i = tag.length() - 1; i >= 0; --i) {
            if (!Character.isLetterOrDigit(tag.charAt(i))) {
                sb.deleteCharAt(i);
            }
        }
        return sb.toString().toLowerCase(Locale.US);
    }

    /**
     * Places entries by their sortOrder in an array of length adCount. Orders outside 0..adCount-1
     * are dropped, a later entry with a repeated order replaces the earlier one, and unfilled
     * slots stay null. E.g. adCount 3 with orders 0, 2 and 5 gives [e0, null, e2]. A null list
     * gives null, not an empty array.
     */
    public static DFPAdEntry[] toArray(List<DFPAdEntry> list, int adCount) {
        if (list == null) {
            return null;
        }

        DFPAdEntry[] result = new DFPAdEntry[adCount];
        for (DFPAdEntry entry : list) {
            int pos = entry.sortOrder;
            if (0 <= pos && pos < adCount) {
                result[pos] = entry;
            }
        }

        return result;
    }

    /**
     * Every slot holds the same AdSize instance; length 0 gives an empty array and a negative
     * length throws NegativeArraySizeException.
     */
    @NonNull
    public static AdSize[] generateAdSizes(int length, @NonNull AdSize size) {
        AdSize[] result = new AdSize[length];
        Arrays.fill(result, size);
        return result;
    }

    public static int[] generatePositions(int length) {
        return generatePositions(length, 0);
    }

    /**
     * Consecutive positions from startPos, e.g. (3, 4) gives [4, 5, 6]; the one-argument form
     * starts at 0.
     */
    public static int[] generatePositions(int length, int startPos) {
        int[] result = new int[length];
        for (int i = 0; i < length; ++i) {
            result[i] = startPos + i;
        }
        return result;
    }

    /**
     * One row per template, each holding only MEDIUM_RECTANGLE. Arrays.fill puts one shared
     * one-element array in every row, replacing the rows allocated just before, so writing into
     * one row changes them all.
     */
    @NonNull
    public static AdSize[][] getDefaultNativeBackfillBannerAdSize(@NonNull int[] templates) {
        AdSize[][] sizes = new AdSize[templates.length][1];
        Arrays.fill(sizes, new AdSize[]{AdSize.MEDIUM_RECTANGLE});
        return sizes;
    }

    public static void addDebugInfo(@NonNull ViewGroup container, @NonNull AdsDebugInfoHolder debugInfo) {
    }

    public static void addDebugInfo(@NonNull RecyclerView rv) {
    }

    private static boolean isDebugInfoEnabled(@NonNull Context context) {
        return B1.a_2.x(context)
                .getBoolean("debug_dfp_native_ads_debug_info_enabled", false);
    }

    private static boolean isDebugInfoLongPressEnabled(@NonNull Context context) {
        return B1.a_2.x(context)
                .getBoolean("debug_dfp_native_ads_debug_info_long_press_enabled", false);
    }

    /**
     * Uses the holder's short info as the title and its long info as the message; the dialog is
     * cancelable, so back dismisses it.
     */
    private static void showDebugInfo(@NonNull Context context, @NonNull AdsDebugInfoHolder holder) {
        new AlertDialog.Builder(context)
                .setTitle(holder.getShortDebugInfo())
                .setMessage(holder.getLongDebugInfo())
                .setCancelable(true)
                .show();
    }

    /**
     * Each call builds a new provider tied to the activity's lifecycle, so callers must keep the
     * returned instance to use one provider across requests.
     */
    @NonNull
    public static CorrelatorProvider getCorrelatorProvider(@NonNull FragmentActivity activity) {
        CorrelatorProvider provider = new CorrelatorProvider();
        provider.attach(activity.getLifecycle());
        return provider;
    }

    /**
     * Same as the activity form, but tied to the fragment's own lifecycle, which can end before
     * its activity's.
     */
    @NonNull
    public static CorrelatorProvider getCorrelatorProvider(@NonNull Fragment fragment) {
        CorrelatorProvider provider = new CorrelatorProvider();
        provider.attach(fragment.getLifecycle());
        return provider;
    }


    /**
     * Cover images show only when the strategy supports them, the entry has one, and its aspect
     * ratio isn't nearly 1.0. A square cover (ratio 1.0) gives false; a cover with ratio 1.91
     * gives true.
     */
    public static boolean shouldDisplayCoverImage(@NonNull NativeAdStrategy strategy,
                                                  @NonNull AbstractAdEntry<?> entry) {
        return strategy.isCoverSupported()
                && entry.hasCoverImage
                && !CommonUtils.isNearlyEqualFloat(entry.coverImageAspectRatio, 1.0f);
    }

    /**
     * Blocks on Play Services, so it refuses to run on the main thread and throws
     * IllegalThreadStateException there. Returns null when isGooglePlayServicesAvailable2 says no
     * or the user has limited ad tracking; IO and Play Services errors go to the caller.
     */
    public static String getAdvertisingId(@NonNull Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalThreadStateException("This call must NOT be performed in Main thread.");
        }
        if (CommonUtils.isGooglePlayServicesAvailable2(context)) {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (!info.isLimitAdTrackingEnabled()) {
                return info.getId();
            }
        }
        return null;
    }

    /**
     * The advertising id as getAdvertisingId gives it, or null when Play Services can't be reached
     * or fails.
     */
    public static String getAdvertisingIdInternal(@NonNull Context context) {
        // Only the three checked exceptions become null; the main-thread
        // IllegalThreadStateException still propagates.
        try {
            return getAdvertisingId(context);
        } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
            return null;
        }
    }

    /**
     * Classifies a deep link. An xid starting with "nl_" in any case gives "nl"; otherwise a
     * utm_campaign equal to "dailydigest" in any case gives "digest"; otherwise the result is
     * null. xid is checked first, so "?xid=NL_a&utm_campaign=dailydigest" gives "nl". A null uri
     * gives null.
     */
    public static String getDeepLinkingSource(Uri uri) {
        if (uri != null) {
            final String full = uri.toString();
            String param = ParcelWebUriUtils.getQueryParamFromString(full, "xid");
            if (!TextUtils.isEmpty(param) && param.toLowerCase(Locale.US).startsWith("nl_")) {
                return "nl";
            }
            param = ParcelWebUriUtils.getQueryParamFromString(full, "utm_campaign");
            if ("dailydigest".equalsIgnoreCase(param)) {
                return "digest";
            }
        }
        return null;
    }

    /**
     * Same value as parseAdUnitIdLevel2, null included.
     */
    public static String getNimbusRequestPosition(String adUnitId) {
        return parseAdUnitIdLevel2(adUnitId);
    }

    /**
     * Maps the level-2 segment to a prebid id, e.g. "/4213/zennezo_android/pregnancy/week"
     * gives "13346-imp-pregnancy". An unknown segment is logged and gives null. A missing segment
     * gives null without a log.
     */
    public static String getPrebidRequestId(String adUnitId) {
        String position = parseAdUnitIdLevel2(adUnitId);
        String requestId = null;
        if (!TextUtils.isEmpty(position)) {
            // String cases match case-sensitively, so "Pregnancy" lands in default. Listed
            // segments return at once; the default branch only logs and leaves requestId at null.
            switch (position) {
                case "community":
                case "featured-and-popular":
                case "family":
                case "pregnancy":
                case "health":
                case "toddler":
                case "pregnancy_content":
                case "search":
                case "stages":
                case "getting-pregnant":
                case "first-year":
                case "wom":
                case "firstyear":
                case "tracker_history":
                case "discover":
                case "preconception":
                case "birth-month":
                case "journal_timeline":
                case "word_of_mom":
                case "feeding_pump":
                case "families":
                case "feeding_bf":
                case "united-states":
                case "feeding_bottle":
                case "pregnancy_community":
                case "zennezo_android":
                case "baby_community":
                case "feeding_history":
                case "international":
                case "parenting":
                    return "13346-imp-" + position;
                default:
                    CrashLog.logError(AdUtils.class.getName(), "No matching prebid request id for unit id: " + adUnitId);
            }
        }
        return requestId;
    }

    /**
     * Returns the segment after the fixed prefix, e.g. "/4213/zennezo_android/family" gives
     * "family". Ids with another prefix give null.
     */
    public static String parseAdUnitIdLevel2(String adUnitId) {
        if (!TextUtils.isEmpty(adUnitId) && adUnitId.startsWith("/4213/zennezo_android")
                && 27 < adUnitId.length()) {
            // Level 2 starts right after the "/4213/zennezo_android/" prefix
            int end = adUnitId.indexOf('/', 27);
            // With no later slash, the segment runs to the end of the id.
            if (end < 0) {
                end = adUnitId.length();
            }
            if (end >= 27) {
                return adUnitId.substring(27, end);
            }
        }
        return null;
    }

    /**
     * Hex-encoded SHA-256 of the uid's bytes in the platform default charset: 64 lowercase hex
     * characters, two per digest byte. A null or empty uid, or any hashing failure (which is
     * logged), gives null.
     */
    public static String getPublisherProvidedId(String userUid) {
        if (!TextUtils.isEmpty(userUid)) {
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                digest.update(userUid.getBytes());
                byte[] bytes = digest.digest();
                StringBuilder builder = new StringBuilder();
                for (byte b : bytes) {
                    // Each byte gives two digits, high nibble first; the loop runs twice, and j
                    // stops it after the low nibble. Masking with 0xf removes sign extension, e.g.
                    // byte 0xAF (-81) gives h = 0xA and then 0xF, written "af".
                    int h = (b >>> 4) & 0xf;
                    int j = 0;
                    while (true) {
                        if (0 <= h && h <= 9) {
                            builder.append((char) ('0' + h));
                        } else {
                            builder.append((char) ('a' + h - 10));
                        }
                        h = b & 0xf;
                        if (j++ >= 1) {
                            break;
                        }
                    }
                }
                return builder.toString();
            } catch (Exception e) {
                CrashLog.logErrorWithCause("StringUtils", "Unable to build SHA-256 hash", e);
            }
        }
        return null;
    }

    /**
     * Only profiles with an account get an id; otherwise the result is null, the same as for an
     * empty uid.
     */
    public static String getPublisherProvidedId(@NonNull AccountProfile profile) {
        if (profile.hasAccount()) {
            return AdUtils.getPublisherProvidedId(profile.getUserUid());
        }
        return null;
    }

    /**
     * FOCUS_BEFORE_DESCENDANTS offers focus to the scroll container itself before any of its
     * children.
     */
    public static void fixFocus(@NonNull NestedScrollView scrollContainer) {
        scrollContainer.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
    }

    /**
     * Templates are compared by reference. A null array accepts any template; an empty array
     * accepts none.
     */
    public static boolean isSupportTemplate(AdTemplate[] templates, AdTemplate template) {
        if (templates == null) {
            // Could be any ad
            return true;
        }

        for (AdTemplate t : templates) {
            if (t == template) {
                return true;
            }
        }
        return false;
    }

    /** A native article is sponsored by its content type. */
    public static boolean isSponsoredArticle(com.zennezo.content.model.articles.NativeArticle article) {
        return article != null
                && com.zennezo.ui.adapter.articles.SponsorUtil.isSponsoredContentType(article.getContentType());
    }

    /**
     * True when any detail item equals "sponsored" ignoring case. A non-null article must have
     * non-null detail and items, or this throws NullPointerException.
     */
    public static boolean isSponsoredArticle(Article article) {
        if (article != null) {
            for (String tag : article.detail.items) {
                if ("sponsored".equalsIgnoreCase(tag)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null correlator leaves the bundle untouched; otherwise its value goes under "correlator"
     * and replaces any earlier value.
     */
    public static void setCorrelator(@NonNull Bundle bundle, Correlator correlator) {
        if (correlator != null) {
            bundle.putString("correlator", correlator.getValue());
        }
    }

    public static void setTestAdsEnabled(@NonNull Context context, boolean enabled) {
    }

    private static boolean isEmulator() {
        return android.os.Build.DEVICE.startsWith("generic");
    }

    private static String getDeviceId(@NonNull Context context) {
        ContentResolver resolver = context.getContentResolver();
        String androidId = null;

        if (resolver != null) {
            androidId = Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
        }

        if (androidId == null || isEmulator()) {
            androidId = "emulator";
        }

        return md5(androidId);
    }

    private static String md5(@NonNull String androidId) {
        String generatedDeviceId = null;
        for (int i = 0; i < 2; ++i) {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(androidId.getBytes());
                byte[] digest = md.digest();
                generatedDeviceId = String.format(Locale.US, "%032X", new BigInteger(1, digest));
                break;
            } catch (NoSuchAlgorithmException e) {
                // try again next time
            }
        }
        return generatedDeviceId;
    }

    public static boolean isNativeGuidedDesignsAd(@NonNull AdManagerAdView ad) {
        return ad.getAdSize() == AdSize.FLUID;
    }

    /**
     * The AdChoices position: native ad layout type 5 (the layout NativeAdStrategyProvider also singles
     * out) gives 2; every other type gives 3.
     */
    public static int getAdChoices(@NonNull Context context) {
        int variant =
                RemoteConfigReader.getProvider(context).getNativeAdsLayoutType();
        if (variant != 5) {
            return 3;
        } else {
            return 2;
        }
    }

    /**
     * Results reach callback only through the handler, never during this call. An empty list still
     * posts one callback with an empty list. Otherwise all bidders share one
     * CombinningBidderCallback given their count, and each bidder is posted separately, so the
     * handler starts them one by one in list order.
     */
    public static void runAuction(@NonNull String logTag, @NonNull Handler handler, @NonNull List<Bidder> bidders, @NonNull AdResultCallback callback) {
        if (bidders.isEmpty()) {
            handler.post(() -> emitEmptyAuction(callback));
            return;
        }

        CombinningBidderCallback cb = new CombinningBidderCallback(bidders.size(), callback);
        for (Bidder bidder : bidders) {
            handler.post(() -> runBidder(cb, bidder, logTag));
        }
    }

    /**
     * Any exception from execute is logged and turned into onError through the same wrapper, so a
     * throwing bidder is still reported to cb.
     */
    private static void runBidder(Bidder.Callback cb, Bidder bidder, String logTag) {
        OneShotBidderCallback oneShotBidderCallback = new OneShotBidderCallback(cb);
        try {
            bidder.execute(oneShotBidderCallback);
        } catch (Exception e) {
            CrashLog.logErrorWithCause(logTag, "Auction. Bidder execution failed", e);
            oneShotBidderCallback.onError(bidder);
        }
    }

    private static void emitEmptyAuction(AdResultCallback cb) {
        cb.accept(Collections.emptyList());
    }

    /**
     * Appends each entry on its own indented line as key=value, in keySet iteration order. A null
     * bundle appends "null"; an empty one appends nothing.
     */
    public static void dump(@NonNull StringBuilder sb, Bundle b) {
        if (b == null) {
            sb.append("null");
            return;
        }
        for (String key : b.keySet()) {
            sb.append("\n   ").append(key).append('=').append(b.get(key));
        }
    }

    /**
     * Map form of the Bundle dump, with the same layout and null handling.
     */
    public static void dump(@NonNull StringBuilder sb, Map<String, String> map) {
        if (map == null) {
            sb.append("null");
            return;
        }
        for (String key : map.keySet()) {
            sb.append("\n   ").append(key).append('=').append(map.get(key));
        }
    }

    /**
     * Adds "pageviewid" only when the tracking info has a non-empty one; getTrackingInfo must not
     * return null here.
     */
    public static void setSnowplowPageViewId(@NonNull Bundle bundle, @NonNull AdOptions options) {
        String pageviewid = options.getTrackingInfo().getSnowplowPageViewId();
        if (!TextUtils.isEmpty(pageviewid)) {
            bundle.putString("pageviewid", pageviewid);
        }
    }
}
