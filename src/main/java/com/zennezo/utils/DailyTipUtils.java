/*
 * Reads and builds daily-tip URIs whose query string carries a pregnancy week or a baby screen id,
 * each together with an order. The builders append parameters under the same names the getters
 * read back, and the remote variants start from a fixed configured base URI.
 */
package com.zennezo.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.zennezo.ZenneZoConfig;

public class DailyTipUtils {
    public static final String QUERY_PARAM_PREGNANCY_WEEK = "pregnancyWeek";
    public static final String QUERY_PARAM_BABY_SCREEN_ID = "babyScreenId";
    public static final String QUERY_PARAM_ORDER = "order";

    public static int getPregnancyWeek(Uri uri) {
        return getQueryParamInt(uri, QUERY_PARAM_PREGNANCY_WEEK);
    }

    public static int getBabyScreenId(Uri uri) {
        return getQueryParamInt(uri, QUERY_PARAM_BABY_SCREEN_ID);
    }

    public static int getOrder(Uri uri) {
        return getQueryParamInt(uri, QUERY_PARAM_ORDER);
    }

    /**
     * Returns -1 when the uri is null, the parameter is absent or empty, or its text is not an
     * int; for example "?order=3" gives 3 and "?order=x" gives -1.
     */
    public static int getQueryParamInt(Uri uri, String param) {
        String s = uri == null ? null : uri.getQueryParameter(param);
        if (!TextUtils.isEmpty(s)) {
            try {
                return Integer.parseInt(s);
            } catch (Exception e) {
                // ignore
            }
        }
        return -1;
    }

    /**
     * Appends to any query the base already has; for a week of 12 and order 2 the result ends in
     * "pregnancyWeek=12&order=2".
     */
    public static String buildPregnancyWeekUrl(Uri baseUrl, int week, int order) {
        return baseUrl.buildUpon()
                .appendQueryParameter(QUERY_PARAM_PREGNANCY_WEEK, String.valueOf(week))
                .appendQueryParameter(QUERY_PARAM_ORDER, String.valueOf(order))
                .build()
                .toString();
    }

    public static String buildBabyScreenUrl(Uri baseUrl, int babyScreenId, int order) {
        return baseUrl.buildUpon()
                .appendQueryParameter(QUERY_PARAM_BABY_SCREEN_ID, String.valueOf(babyScreenId))
                .appendQueryParameter(QUERY_PARAM_ORDER, String.valueOf(order))
                .build()
                .toString();
    }

    public static String generateChildUrlRemote(int babyScreenId, int order) {
        return buildBabyScreenUrl(ZenneZoConfig.Intent.WTE_APP_URI_DAILY_TIPS_REMOTE, babyScreenId, order);
    }

    public static String generatePregnancyUrlRemote(int pregnancyWeek, int order) {
        return buildPregnancyWeekUrl(ZenneZoConfig.Intent.WTE_APP_URI_DAILY_TIPS_REMOTE, pregnancyWeek, order);
    }
}
