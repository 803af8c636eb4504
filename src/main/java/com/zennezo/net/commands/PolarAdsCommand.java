/*
 * Loads four native ads, one per day offset 0 to 3, and returns them in a Bundle as a sorted
 * PregnancyFeed under "POLAR_FEED". fetchPolarAds builds each ad through createNativeAd, the first
 * on its own and the other three given that first one, then waits on adLatch for up to 240
 * seconds. Each ad gets a PolarAdListener built with this command and its day, and the result loop
 * reads pendingAds as pairs of a NativeAd and an Integer day. One or more ads give status 200 and
 * none gives 500. When s.b() is false, no ads are requested and the response is 200 with a message
 * and no feed.
 */
package com.zennezo.net.commands;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.util.Pair;

import com.zennezo.AppConfig;
import com.zennezo.content.model.FeedSourceMapper;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.net.Status;
import com.zennezo.utils.TimestampHelper;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import me.polar.mediavoice.DFPAdUnit;
import me.polar.mediavoice.NativeAd;
import me.polar.mediavoice.r;
import me.polar.mediavoice.s;
import me.polar.mediavoice.t;

public class PolarAdsCommand extends ServiceCommand {
    private static final String logTag = PolarAdsCommand.class
            .getSimpleName();

    /**
     * Targeting values passed to every ad request, and the only state written to a Parcel.
     */
    private final Properties requestProperties;
    /**
     * Created with a count of 4, one per ad, and awaited in fetchPolarAds; it is not parceled, so
     * a command rebuilt by CREATOR starts with a fresh count.
     */
    final CountDownLatch adLatch;
    /**
     * Synchronized list that fetchPolarAds reads as Pair items of NativeAd and Integer day offset,
     * and clears after building a non-empty feed.
     */
    final List pendingAds;

    public PolarAdsCommand(final Properties params) {
        // 4 Polar ads: first day, second day, third day, fourth day
        adLatch = new CountDownLatch(4);
        pendingAds = Collections.synchronizedList(new ArrayList(4));
        requestProperties = params;
    }

    /**
     * Reads the feed that fetchPolarAds stores under "POLAR_FEED"; an error or unavailable
     * response has no such entry, so the result is null.
     */
    public static PregnancyFeed getFeed(final Bundle bundle) {
        return bundle.getParcelable("POLAR_FEED");
    }

    private r createAdListener(final int day) {
        return new PolarAdListener(this, day);
    }

    private static s createNativeAd(final Context context,
                                    final int day, final Properties params,
                                    final r listener,
                                    final s firstAd) {
        // new Properties(params) uses params only as defaults for lookups, so setting "pos" leaves
        // the shared request properties unchanged; day 2 gives "native3". With null params the ad
        // unit gets null properties and no pos.
        Properties adParams = null;
        if (params != null) {
            adParams = new Properties(params);
            adParams.setProperty("pos", "native" + (day + 1));
        }
        DFPAdUnit adUnit = new DFPAdUnit(AppConfig.getDfpNetworkCode(), AppConfig.getDfpAdUnitId(),
                adParams);
        // The title uses the one-based day, matching the pos value.
        String feedTitle = context.getResources().getString(R.string.polar_feed_fmt, day + 1);
        t builder = new t(context, AppConfig.getPolarAppId(), adUnit, feedTitle, listener)
                .b();
        // Only days 1 to 3 pass the first ad; day 0 passes null.
        if (firstAd != null) {
            builder.a(firstAd);
        }
        return builder.a();
    }

    @Override
    protected final Bundle fetchPolarAds() {
        Bundle feedResponse;
        // When s.b() is false, no loaders are created, yet the response reports success, with a
        // message in place of a feed.
        if (!s.b()) {
            feedResponse = new Bundle(1);
            Status.SUCCESS.setStatus(feedResponse, 200);
            Status.setMessage(feedResponse, "Polar Native ads are unavailable.");
        } else {
            final List adLoaders = new ArrayList(4);
            final Context appContext = context.getApplicationContext();

            // Create the first ad
            final s firstAdLoader = createNativeAd(appContext, 0,
                    requestProperties, createAdListener(0), null);

            adLoaders.add(firstAdLoader);
            firstAdLoader.c();

            // Create the rest
            for (int i = 1; i < 4; ++i) {
                s adLoader = createNativeAd(appContext, i,
                        requestProperties, createAdListener(i), firstAdLoader);
                adLoaders.add(adLoader);
                adLoader.c();
            }

            try {
                // Waits until all four counts are taken or 240000 ms pass. On timeout or
                // interruption it goes on with whatever is in pendingAds, and the interrupt is
                // only logged.
                adLatch.await(240000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Log.e(logTag, "PolarAdCommand interruptedException: await", e);
            }
            // a() is called on every loader after the wait, whether its ad arrived or not.
            for (s adLoader : (List<s>) adLoaders) {
                adLoader.a();
            }
            adLoaders.clear();
            final PregnancyFeed feed = new PregnancyFeed();
            TimestampHelper timestampHelper = new TimestampHelper();
            final Calendar dayCalendar = GregorianCalendar.getInstance();
            final long currentTime = System.currentTimeMillis();
            for (Pair p : (List<Pair>) pendingAds) {
                // Every entry starts from the same captured currentTime, so dates differ only by
                // day offset: a pair with day 2 is dated two days before now.
                dayCalendar.setTimeInMillis(currentTime);
                NativeAd ad = (NativeAd) p.first;
                PregnancyFeed.PolarEntry entry = new PregnancyFeed.PolarEntry(ad);
                dayCalendar.add(Calendar.DAY_OF_YEAR, -((Integer) p.second).intValue());
                entry.date = timestampHelper.toTimestamp(dayCalendar.getTimeInMillis());
                // Content type falls back to "FromSponsor" when the ad has no
                // "wte-app-content-type", and openInBrowser is set only when
                // "mobile-app-link-target" is exactly "browser".
                Properties adContent = ad.e();
                entry.contentType = FeedSourceMapper.parse(adContent
                        .getProperty("wte-app-content-type", "FromSponsor"));
                // Read flag for the open browser logic
                if ("browser".equals(adContent.getProperty(
                        "mobile-app-link-target", ""))) {
                    entry.openInBrowser = true;
                }
                feed.addEntry(entry);
            }

            feedResponse = new Bundle(1);
            // Entries are sorted and the list cleared only when at least one ad arrived; an empty
            // list gives status 500 and no feed.
            if (!pendingAds.isEmpty()) {
                feed.sortEntries();
                pendingAds.clear();
                feedResponse.putParcelable("POLAR_FEED", feed);
                Status.SUCCESS.setStatus(feedResponse, 200);
            } else {
                Status.ERROR.setStatus(feedResponse, 500);
            }
        }
        return feedResponse;
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public final PolarAdsCommand createFromParcel(Parcel in) {
            Properties params = new Properties();
            // Reads the map that writeToParcel writes, so the two must stay in step; the rebuilt
            // command gets a new latch and an empty list.
            in.readMap(params, Properties.class.getClassLoader());
            return new PolarAdsCommand(params);
        }

        @Override
        public final PolarAdsCommand[] newArray(int size) {
            return new PolarAdsCommand[size];
        }
    };

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeMap(requestProperties);
    }
}
