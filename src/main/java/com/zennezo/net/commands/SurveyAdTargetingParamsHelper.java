/*
 * Keeps survey ad-targeting key/value parameters, each with an expiry time. The parameters are
 * stored as a JSON string of the form {"params":[{"expDate":..,"key":..,"value":..}]}. serialize
 * and deserialize convert between that string and a list. merge combines a stored list with newly
 * received key/value pairs: it drops expired or keyless entries and gives every new or updated
 * value an expiry one calendar day ahead.
 */
package com.zennezo.net.commands;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.ui.survey.AdTargetingParam;
import com.zennezo.utils.log.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyAdTargetingParamsHelper {
    private static final String LOG_TAG = "SurveyAdTargetingParams";

    public static final Object PARAMS_LOCK = new Object();

    /**
     * Adds one calendar day in the default time zone, so the result is not always exactly 24 hours
     * later across a daylight-saving change.
     */
    public static long tomorrowMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        return calendar.getTimeInMillis();
    }

    @NonNull
    public static List<AdTargetingParam> deserialize(@Nullable String json) {
        // Null or empty input gives an empty list, which matches serialize writing null for an
        // empty list.
        if (TextUtils.isEmpty(json)) {
            return Collections.emptyList();
        }
        try {
            JSONObject obj = new JSONObject(json);
            JSONArray paramsArray = obj.getJSONArray("params");
            List<AdTargetingParam> result = new ArrayList<>();
            int paramCount = paramsArray.length();

            for (int i = 0; i < paramCount; i++) {
                JSONObject paramObj = paramsArray.getJSONObject(i);
                AdTargetingParam param = new AdTargetingParam(
                        paramObj.getLong("expDate"),
                        paramObj.getString("key"),
                        paramObj.getString("value"));
                result.add(param);
            }
            return result;
        } catch (JSONException ex) {
            Log.e(LOG_TAG, "cannot deserialize targeting params: " + json);
            return Collections.emptyList();
        }
    }

    public static boolean isValid(@Nullable AdTargetingParam targetingParam) {
        // An entry stays valid only while its expiry is later than now and its key is non-empty;
        // its value is not checked.
        return targetingParam != null
                && targetingParam.getExpirationDate() > System.currentTimeMillis()
                && !TextUtils.isEmpty(targetingParam.getKey());
    }

    public static List<AdTargetingParam> merge(@NonNull List<AdTargetingParam> storedParams,
                                               @Nullable Map<String, String> incomingParams) {
        final long tomorrow = tomorrowMillis();
        List<AdTargetingParam> result = new ArrayList<>();
        // Incoming pairs are copied so that removing the matched keys does not change the caller's
        // map.
        Map<String, String> paramsCopy = new HashMap<>();
        if (incomingParams != null) {
            paramsCopy.putAll(incomingParams);
        }
        for (AdTargetingParam entry : storedParams) {
            // Non valid params are dropped
            if (isValid(entry)) {
                String key = entry.getKey();
                // A stored key that is also incoming keeps its position but takes the new value
                // and tomorrow's expiry. Its key is then removed, so if that key appears again
                // later in the stored list, that later entry is kept unchanged.
                if (paramsCopy.containsKey(key)) {
                    AdTargetingParam newParam = new AdTargetingParam(
                            tomorrow,
                            key,
                            paramsCopy.get(key));
                    result.add(newParam);
                    paramsCopy.remove(key);
                } else {
                    result.add(entry);
                }
            }
        }
        // Incoming keys not already stored are appended in HashMap order, which is not specified.
        // For example, stored [a=1 valid, b=2 expired] with incoming {a=9, c=3} gives [a=9, c=3],
        // both expiring tomorrow.
        Set<String> newKeys = paramsCopy.keySet();
        for (String key : newKeys) {
            AdTargetingParam newParam = new AdTargetingParam(
                    tomorrow,
                    key,
                    paramsCopy.get(key));
            result.add(newParam);
        }
        return result;
    }

    @Nullable
    public static String serialize(@Nullable List<AdTargetingParam> params) {
        // Returns null rather than an empty "params" array, so an empty list is stored as no
        // value.
        if (params == null || params.isEmpty()) {
            return null;
        }
        try {

            JSONArray paramsArray = new JSONArray();
            for (AdTargetingParam param : params) {
                JSONObject obj = new JSONObject()
                        .put("expDate", param.getExpirationDate())
                        .put("key", param.getKey())
                        .put("value", param.getValue());
                paramsArray.put(obj);
            }
            JSONObject result = new JSONObject();
            result.put("params", paramsArray);
            return result.toString();
        } catch (JSONException ex) {
            Log.e(LOG_TAG, "cannot serialize targeting params: " + params);
            return null;
        }
    }

}
