/*
 * Downloads the insurance company list from the payors endpoint and caches the usable entries as a
 * semicolon-separated CSV file in app storage, refetching at most about once per day. fetchIfStale
 * reads a last-fetch time from default shared preferences and submits a new command when it is
 * missing or at least a full day old. onProcessHttpResponse keeps only active companies with a
 * non-empty id, brand and name. It puts the header row from ParseInsurersCommand first and writes
 * the file. Only a successful write records the new fetch time, so a failed or empty run leaves
 * the next staleness check free to retry. The command has no fields, so nothing is parceled.
 */
package com.zennezo.net.commands;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.zennezo.content.commands.ParseInsurersCommand;
import com.zennezo.net.Status;
import com.zennezo.utils.IOUtils;
import com.qualalia.view.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetInsuranceInfoCommand extends JSONServiceCommand {
    private static final String TAG = GetInsuranceInfoCommand.class.getSimpleName();

    public static final Parcelable.Creator<GetInsuranceInfoCommand> CREATOR = new Parcelable.Creator<GetInsuranceInfoCommand>() {
        @Override
        public GetInsuranceInfoCommand createFromParcel(Parcel source) {
            // There are no fields to restore because writeToParcel writes nothing.
            return new GetInsuranceInfoCommand();
        }

        @Override
        public GetInsuranceInfoCommand[] newArray(int size) {
            return new GetInsuranceInfoCommand[size];
        }
    };

    public static void fetchIfStale(final Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A stored value of -1, the default when the key is absent, means the list has never been
        // fetched.
        final long lastFetchDate = preferences.getLong("ii_last_fetch_date", -1);
        // Fetch when never fetched or at least one whole day has passed since the last fetch
        final boolean shouldFetch = lastFetchDate == -1
                || (Calendar.getInstance().getTimeInMillis() - lastFetchDate) / 86400000L > 0;
        // For example, a fetch 30 hours ago gives 108000000 / 86400000 = 1, so it refetches; 23
        // hours gives 0, so it skips.
        if (shouldFetch) {
            final GetInsuranceInfoCommand command = new GetInsuranceInfoCommand();
            command.submit(context, "ACTION_GET_INSURANCE_INFO");
        }
    }

    public GetInsuranceInfoCommand() {}

    @Override
    public final void onBuildHttpRequest(Uri.Builder builder, Request.Builder result) {
        builder.appendEncodedPath("UserHealthProfileService/api/v1/payors");
        result.url(builder.toString());
    }

    @Override
    public final int getURLBaseId() {
        return R.string.wte_service_url_health_data;
    }

    @Override
    public final void onProcessHttpResponse(int code, Response httpResponse, ResponseBody
            body, Bundle result) throws JSONException {
        final JSONObject jsonObject = getJsonObject(body);
        final int status = jsonObject.getInt("ResponseStatus");
        if (status == 1) {
            // getJSONArray throws JSONException when Companies is missing, so the status stays
            // unset.
            JSONArray array = jsonObject.getJSONArray("Companies");
            // Capacity leaves one extra slot for the header row that is inserted at index 0.
            final List<String> insurers = new ArrayList<>(array.length() + 1);
            for (int i = 0, length = array.length(); i < length; ++i) {
                final JSONObject companyJson = array.getJSONObject(i);
                // optString yields an empty string for a missing key, and a JSON null can come
                // back as the text "null", hence both checks below.
                final String id = companyJson.optString("InsuranceCompanyId").trim();
                final String brand = companyJson.optString("Brand").trim();
                final String name = companyJson.optString("CompanyName").trim();
                final boolean active = companyJson.optBoolean("IsActive");
                final boolean shouldSave = !TextUtils.isEmpty(id) && !id.equals("null")
                        && !TextUtils.isEmpty(brand) && !brand.equals("null")
                        && !TextUtils.isEmpty(name) && !name.equals("null") && active;
                if (shouldSave) {
                    // A company with id 7, brand B and name N becomes the row 7;B;N;true.
                    insurers.add(String.format("%s;%s;%s;true", id, brand, name));
                }
            }
            // When no company passes the filter, the existing file and timestamp are left
            // untouched, yet the status is still SUCCESS.
            if (!insurers.isEmpty()) {
                insurers.add(0, ParseInsurersCommand.columnNames);
                final boolean saved = saveInsurers(insurers);
                if (saved) {
                    final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                    // commit writes synchronously, and it runs only after the file was saved.
                    preferences.edit().putLong("ii_last_fetch_date", Calendar.getInstance().getTimeInMillis()).commit();
                }
            }
            Status.SUCCESS.setStatus(result, code);
        } else {
            // Message is read before the status is set; getString throws JSONException if it is
            // missing.
            final String message = jsonObject.getString("Message");
            Status.ERROR.setStatus(result, code);
            if (!TextUtils.isEmpty(message)) {
                Status.setMessage(result, message);
            }
        }
    }

    private boolean saveInsurers(List<String> insurers) {
        final Context context = getContext();
        // The file csv/insurer.csv under the app files directory is overwritten each time, and its
        // csv directory is created first if needed.
        File file = new File(context.getFilesDir(), "csv/insurer.csv");
        file.getParentFile().mkdirs();
        FileWriter writer = null;

        try {
            try {
                writer = new FileWriter(file);
                for (final String i : insurers) {
                    writer.write(i + "\n");
                }
                // Returns true once every line is written; the writer is closed in the finally
                // block on both the success and failure paths.
                return true;
            } catch (IOException e) {
                Log.e(TAG, "Cannot save insurers csv", e);
                return false;
            }
        } finally {
            IOUtils.closeQuietly(writer);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
