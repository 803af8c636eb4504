/*
 * Fetches a product feed for a given week, or the default feed when week is 0 or less, and turns
 * the JSON into an AmazonPrimeFeed stored in the result bundle under "feed". run keeps a per-week
 * flag in a shared static table, so a second request for the same week made while one is in
 * progress gets an error. A failed weekly request retries once with a fallback command for the
 * default feed. If the result is still an error, the feed is parsed from a bundled asset.
 * buildRequestUrl and processResponse override the HttpServiceCommand methods for the request URL
 * and the response. parseFeed does the parsing for both network and asset input.
 */
package com.zennezo.content.commands;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.f.k;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.zennezo.common.errors.CommandException;
import com.zennezo.content.model.AmazonPrimeFeed;
import com.zennezo.net.Status;
import com.zennezo.net.commands.HttpServiceCommand;
import com.zennezo.utils.IoUtils;
import com.qualalia.view.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAmazonPrimeProductsCommand extends HttpServiceCommand {
    private static final String logTag = GetAmazonPrimeProductsCommand.class.getSimpleName();

    /**
     * Spellings tried for the id field, in this order.
     */
    private static final String[] idKeys = { "ID", "Id", "id" };

    private static final class RequestLocks {
        static final k<Boolean> locks = new k<>(42);
    }

    private final int week;
    private final boolean fallback;
    private final String lockKey;

    /**
     * When true, the product list is shuffled after parsing. The flag is parceled and copied onto
     * the fallback command.
     */
    public boolean shuffle;

    public GetAmazonPrimeProductsCommand(int week) {
        this(week, false);
    }

    GetAmazonPrimeProductsCommand(int week, boolean fallback) {
        this.week = week;
        this.fallback = fallback;
        lockKey = logTag.concat(String.valueOf(week));
    }

    @Override
    protected Bundle run() {
        boolean locked;
        // Fallback commands bypass the table entirely. The nested default request issued from a
        // weekly run is therefore never rejected by it, even if a separate default request holds
        // week 0.
        if (fallback) {
            locked = false;
        } else {
            k<Boolean> locks = RequestLocks.locks;
            synchronized (locks) {
                // locked ends false, letting the request run, only when the lookup for this week
                // returns FALSE. The check and the update sit in one synchronized block on the
                // shared table.
                if (!RequestLocks.locks.a(week, Boolean.FALSE).booleanValue()) {
                    RequestLocks.locks.c(week, Boolean.TRUE);
                    locked = false;
                } else {
                    locked = true;
                }
            }
        }

        Bundle result;
        if (!locked) {
            try {
                result = super.run();

                // Only weekly commands retry. A failing default command goes straight to the asset
                // below.
                if (Status.getStatus(result) == Status.ERROR && isWeekly()) {
                    // There is no feed for current week, use default
                    GetAmazonPrimeProductsCommand defaultCommand = new GetAmazonPrimeProductsCommand(0, true);
                    defaultCommand.shuffle = shuffle;
                    result = defaultCommand.call(getContext());
                }

                // Reached when the default request failed, or when both the weekly and default
                // requests failed. The asset is parsed into the same result bundle, replacing its
                // status.
                if (Status.getStatus(result) == Status.ERROR) {
                    // Failed to get both specific week and default, build default from assets
                    InputStream inputStream = null;
                    try {
                        Context context = getContext();
                        inputStream = context.getAssets().open(
                                "json/amazon_prime_default.json",
                                AssetManager.ACCESS_STREAMING);
                        parseFeed(result, context, inputStream);
                    } catch (JSONException | IOException | CommandException e) {
                        failWithException(result, "Failed to set default response", e);
                    } finally {
                        IoUtils.closeQuietly(inputStream);
                    }
                }
            } finally {
                // Runs in a finally block, so the week's flag is reset even when the request or
                // the fallback throws. Otherwise later requests for that week would be refused.
                if (!fallback) {
                    synchronized (RequestLocks.locks) {
                        RequestLocks.locks.c(week, Boolean.FALSE);
                    }
                }
            }
        } else {
            // Locked case: returns ERROR with code -101 without touching the network or the asset.
            result = new Bundle(3);
            Status.ERROR.setStatus(result, -101);
        }

        return result;
    }

    /**
     * Appends the same path segment that buildRequestUrl uses, for callers that build product URLs
     * themselves.
     */
    public static Uri.Builder appendProductsPath(Uri.Builder builder) {
        return builder.appendEncodedPath("partners/amazon/v1/products");
    }

    @Override
    protected final void buildRequestUrl(Uri.Builder builder, Request.Builder requestBuilder) {
        // For example, week 12 ends the path in "products/week12", and week 0 or a negative week
        // ends it in "products/default". Locale.US keeps the digits ASCII.
        builder = builder
                .appendEncodedPath("partners/amazon/v1/products")
                .appendPath(isWeekly() ? String.format(Locale.US, "week%d", week) : "default");

        builder.appendQueryParameter("source", "Android")
               .appendQueryParameter("appname", getAppNameWithVersion(getContext()));

        requestBuilder.url(builder.toString());
    }

    private boolean isWeekly() {
        return week > 0;
    }

    /**
     * Formats the app name string resource with the installed version name. It returns null if the
     * package lookup fails.
     */
    private static String getAppNameWithVersion(Context context) {
        String result;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            result = context.getString(R.string.amazon_prime_app_name_fmt, packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(logTag, "Cannot get App Version", e);
            result = null;
        }
        return result;
    }

    @Override
    protected final void processResponse(
            int responseCode, Response httpResponse, ResponseBody body, Bundle outResult) {
        InputStream inputStream = null;
        try {
            boolean fromCache = httpResponse.cacheResponse() != null;
            boolean fromInternet = httpResponse.networkResponse() != null;
            new StringBuilder("From cache: ").append(fromCache)
                    .append(", internet: ").append(fromInternet);
            inputStream = body.byteStream();
            parseFeed(outResult, getContext(), inputStream);
            // parseFeed reports success with 200, and this replaces that with the actual HTTP
            // response code. A feed-level error keeps its 500.
            if (Status.getStatus(outResult) == Status.SUCCESS) {
                Status.SUCCESS.setStatus(outResult, responseCode);
            }
        } catch (JSONException | IOException | CommandException e) {
            failWithException(outResult, "Failed to process http response", e);
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
    }

    /**
     * A ResponseStatus of 1 means the feed is parsed. Any other value sets ERROR with 500 and
     * copies a non-empty "Message" into the status. Any required key that is missing makes a
     * getter throw JSONException, which the callers turn into ERROR with 500.
     */
    private void parseFeed(Bundle outResult, Context context, InputStream inputStream)
            throws IOException, JSONException {
        String content = IoUtils.readString(inputStream, "UTF-8");
        JSONObject feedObject = new JSONObject(content);
        int responseStatus = feedObject.getInt("ResponseStatus");
        if (responseStatus == 1) {
            JSONObject productsObject = feedObject
                    .getJSONObject("ProductDetails")
                    .getJSONObject("ResponseProductList");
            // The id key is found once on the list object and reused for every product. If the
            // list has "Id", each product is read with "Id", and a product that only has "id"
            // throws.
            String idKeyName = findIdKey(productsObject, idKeys);
            if (idKeyName == null) {
                throw new CommandException("Id key not found");
            }
            String id = productsObject.getString(idKeyName);
            AmazonPrimeFeed feed = new AmazonPrimeFeed();
            feed.id = id;
            feed.title = productsObject.getString("Title");
            feed.blog = productsObject.getString("Blog");
            // Visibility defaults to true when "IsVisible" is absent. The same rule applies to
            // "IsSignupVisible" below.
            feed.visible = !productsObject.has("IsVisible") || productsObject.getBoolean("IsVisible");
            feed.productTrackingId = productsObject.getString("ProductTrackingId");
            JSONObject signUpModule = productsObject.getJSONObject("SignUpModule");
            AmazonPrimeFeed.SignUpModule module = new AmazonPrimeFeed.SignUpModule();
            module.title = signUpModule.getString("Title");
            module.description = signUpModule.getString("Description");
            module.actionText = signUpModule.getString("ActionText");
            module.freeSignUpUrl = signUpModule.getString("FreeSignUpUrl");
            module.imageUrl = getSignUpImageUrl(context);
            module.visible = !signUpModule.has("IsSignupVisible") || signUpModule.getBoolean("IsSignupVisible");
            module.primeTrackingId = productsObject.getString("PrimeTrackingId");
            feed.signUpModule = module;
            final String imageKey;
            {
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                // DENSITY_MEDIUM is 160 and DENSITY_XHIGH is 320. For example, 120 dpi gives
                // SmallImage, 240 and 320 give MediumImage, and 480 gives LargeImage.
                if (dm.densityDpi < DisplayMetrics.DENSITY_MEDIUM) {
                    imageKey = "SmallImage";
                } else if (dm.densityDpi > DisplayMetrics.DENSITY_XHIGH) {
                    imageKey = "LargeImage";
                } else {
                    imageKey = "MediumImage";
                }
            }
            JSONArray productArray = productsObject.getJSONArray("Products");
            final int productCount = productArray.length();
            List<AmazonPrimeFeed.Product> products = new ArrayList<>(productCount);
            for (int i = 0; i < productCount; ++i) {
                JSONObject productObject = productArray.getJSONObject(i);
                AmazonPrimeFeed.Product product = new AmazonPrimeFeed.Product();
                product.id = productObject.getString(idKeyName);
                product.title = productObject.getString("Title");
                product.description = productObject.getString("Description");
                product.imageUrl = productObject.getString(imageKey);
                product.productUrl = productObject.getString("ProductURL");
                products.add(product);
            }
            // The shuffle runs on the fully parsed list, before the products are added to the
            // feed.
            if (shuffle) {
                Collections.shuffle(products);
            }
            feed.products.addAll(products);
            outResult.putParcelable("feed", feed);
            Status.SUCCESS.setStatus(outResult, HttpURLConnection.HTTP_OK);
        } else {
            Status.ERROR.setStatus(outResult, HttpURLConnection.HTTP_INTERNAL_ERROR);
            String errorReason = feedObject.getString("Message");
            if (!TextUtils.isEmpty(errorReason)) {
                Status.setMessage(outResult, errorReason);
            }
        }
    }

    @Override
    protected final int getServiceUrlResId() {
        return R.string.wte_service_https_url_zennezo_services;
    }

    /**
     * Builds the sign-up image URL from a resource format string, a density bucket and the week.
     * The week is 0 for the default feed.
     */
    private String getSignUpImageUrl(Context context) {
        final int week = this.week;
        String imagePath;
        {
            String densityBucket;
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            final int dpi = dm.densityDpi;
            // Up to 160 dpi gives mdpi. The second condition holds for any dpi below 320, so 161
            // through 319 give hdpi, for example 213 or 240, and 320 or more gives xhdpi. At 320
            // this yields xhdpi, while parseFeed picks MediumImage.
            if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
                densityBucket = "mdpi";
            } else if (dpi > DisplayMetrics.DENSITY_MEDIUM && dpi <= DisplayMetrics.DENSITY_HIGH
                    || dpi < DisplayMetrics.DENSITY_XHIGH) {
                densityBucket = "hdpi";
            } else {
                densityBucket = "xhdpi";
            }

            imagePath = String.format(Locale.US,
                    context.getString(R.string.amazon_prime_signup_image_url_fmt), densityBucket, week);
        }
        return imagePath;
    }

    /**
     * Returns the first name present in array order, so "ID" wins when several spellings exist. It
     * returns null when none is present.
     */
    private static String findIdKey(JSONObject object, String[] names) {
        for (String name : names) {
            if (object.has(name)) {
                return name;
            }
        }
        return null;
    }

    /**
     * Logs the exception and sets ERROR with 500. Any feed already put in the bundle stays there.
     */
    private void failWithException(Bundle result, String message, Exception e) {
        logException(message, e);
        Status.ERROR.setStatus(result, HttpURLConnection.HTTP_INTERNAL_ERROR);
    }

    /*
     * Parcelable
     */

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is week, fallback, shuffle, with the booleans as bytes 1 or 0.
        // createFromParcel must read in the same order.
        dest.writeInt(week);
        dest.writeByte((byte) (fallback ? 1 : 0));
        dest.writeByte((byte) (shuffle ? 1 : 0));
    }

    /**
     * Returns null when the bundle has no "feed" entry, as happens in the error cases.
     */
    public static AmazonPrimeFeed getFeed(Bundle result) {
        return result.getParcelable("feed");
    }

    public static final Parcelable.Creator<GetAmazonPrimeProductsCommand> CREATOR =
            new Parcelable.Creator<GetAmazonPrimeProductsCommand>() {

        @Override
        public GetAmazonPrimeProductsCommand createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the week int is read before the fallback
            // byte, matching the write order. The constructor rebuilds lockKey.
            GetAmazonPrimeProductsCommand result = new GetAmazonPrimeProductsCommand(in.readInt(), in.readByte() == 1);
            result.shuffle = in.readByte() == 1;
            return result;
        }

        @Override
        public GetAmazonPrimeProductsCommand[] newArray(int size) {
            return new GetAmazonPrimeProductsCommand[size];
        }
    };
}
