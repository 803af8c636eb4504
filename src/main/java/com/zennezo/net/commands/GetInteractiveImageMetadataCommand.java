/*
 * Downloads an image from an absolute URL, parses metadata from the body stream and turns a JSON
 * list of tips into InfoPoint objects in the result bundle. processHttpResponse checks the
 * stream's format first and rejects anything but the Jpeg value. It then scans the metadata
 * directories for an "Image Description" tag and passes that tag's text to parseInfoPoints. Found
 * points give status 200; no points or a format failure give 400, and malformed JSON gives 408.
 * Callers read the points back with getInfoPoints using the same bundle key, and the url is the
 * only state parceled.
 */
package com.zennezo.net.commands;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zennezo.content.model.PregnancyWeekSummary;
import com.zennezo.net.Status;
import com.zennezo.utils.log.AppLog;
import com.qualalia.view.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetInteractiveImageMetadataCommand extends HttpServiceCommand {
    private static String TAG = GetInteractiveImageMetadataCommand.class.getSimpleName();
    /**
     * Built from TAG when the class loads; getInfoPoints reads with this same key.
     */
    private static final String pointsKey = TAG.concat(".POINTS");

    public static final Parcelable.Creator<GetInteractiveImageMetadataCommand> CREATOR = new Parcelable.Creator<GetInteractiveImageMetadataCommand>() {
        @Override
        public GetInteractiveImageMetadataCommand createFromParcel(Parcel source) {
            return new GetInteractiveImageMetadataCommand(source);
        }

        @Override
        public GetInteractiveImageMetadataCommand[] newArray(int size) {
            return new GetInteractiveImageMetadataCommand[size];
        }
    };
    /**
     * A complete absolute URL, used as-is rather than combined with the base from getUrlResource.
     */
    private final String url;

    public GetInteractiveImageMetadataCommand(String url) {
        this.url = url;
    }

    @Override
    protected final void buildHttpRequest(Uri.Builder builder, Request.Builder result) {
        new StringBuilder("buildHttpRequest for ").append(url);
        // The request targets url directly, so nothing appended to the Uri.Builder applies.
        result.url(url);
        // Drops any Content-Type and Accept headers already set on the builder before the image is
        // requested.
        result.removeHeader("Content-Type");
        result.removeHeader("Accept");
    }

    @Override
    protected final int getUrlResource() {
        return R.string.wte_service_url_agoramedia;
    }

    @Override
    protected final void processHttpResponse(int code, Response httpResponse, ResponseBody body, Bundle result) throws IOException {
        new StringBuilder("processHttpResponse for ").append(url);
        try {
            final InputStream i = body.byteStream();
            // Wraps the body stream in a buffer unless it already is one; that same stream object
            // goes to both calls below.
            final BufferedInputStream bufferedInputStream = (i instanceof BufferedInputStream) ? (BufferedInputStream) i : new BufferedInputStream(i);
            final com.a.a.a_2 imageFormat = com.a.a.b_2.a(bufferedInputStream);
            // Any result other than the Jpeg value ends in the format exception, which the catch
            // below maps to status 400.
            if (imageFormat != com.a.a.a_2.Jpeg) {
                throw new com.a.a.c_2("File format is not supported");
            }
            com.a.c.d metadata = com.a.a.a.a_2.a(bufferedInputStream);
            new StringBuilder("successfully get metadata object: ").append(metadata);
            // Stays null if no tag matches; parseInfoPoints then returns an empty list, which
            // leads to status 400.
            String value = null;
            // The break only leaves the inner loop, so a matching tag in a later directory
            // replaces one found earlier.
            for (com.a.c.b_2 directory : metadata.a) {
                for (com.a.c.e tag : directory.c()) {
                    if (TextUtils.equals(tag.b(), "Image Description")) {
                        value = tag.a();
                        break;
                    }
                }
            }
            final ArrayList<PregnancyWeekSummary.Article.InfoPoint> points = parseInfoPoints(value);
            // An empty list covers a missing tag, empty description text, or an empty ImageTips
            // array.
            if (points.isEmpty()) {
                AppLog.log(TAG, ("Access metadata successfully, but no point has been found for: " + url));
                Status.ERROR.setStatus(result, 400);
            } else {
                new StringBuilder("found info about ").append(points.size()).append(" dots!");
                result.putParcelableArrayList(pointsKey, points);
                Status.SUCCESS.setStatus(result, 200);
            }
        } catch (com.a.a.c_2 exception) {
            logException(("Cannot parse image metadata: " + url), exception);
            Status.ERROR.setStatus(result, 400);
        } catch (JSONException exception) {
            logException(("Cannot convert metadata json to java objects: " + url), exception);
            // Malformed or incomplete description JSON maps to status 408; an IOException while
            // reading the body is not caught here and propagates.
            Status.ERROR.setStatus(result, 408);
        }
    }

    /**
     * Input {"ImageTips":[{"PosX":10,"PosY":20,"Title":"t"}]} gives one point with a=10, b=20 and
     * c="t". A missing key throws JSONException, and null or empty input returns an empty list.
     */
    private static ArrayList<PregnancyWeekSummary.Article.InfoPoint> parseInfoPoints(String imageDescription) throws JSONException {
        ArrayList<PregnancyWeekSummary.Article.InfoPoint> infoPointArrayList = new ArrayList<>();
        if (!TextUtils.isEmpty(imageDescription)) {
            JSONObject jsonObject = new JSONObject(imageDescription);
            JSONArray jsonArray = jsonObject.getJSONArray("ImageTips");
            for (int i = 0, length = jsonArray.length(); i < length; i ++) {
                jsonObject = jsonArray.getJSONObject(i);
                PregnancyWeekSummary.Article.InfoPoint infoPoint = new PregnancyWeekSummary.Article.InfoPoint();
                infoPoint.a = jsonObject
                        .getInt("PosX");
                infoPoint.b = jsonObject
                        .getInt("PosY");
                infoPoint.c = jsonObject
                        .getString("Title");
                infoPointArrayList.add(infoPoint);
            }
        }
        return infoPointArrayList;
    }

    /**
     * Returns null when the bundle holds no points, for example after an error status.
     */
    public static List<PregnancyWeekSummary.Article.InfoPoint> getInfoPoints(Bundle result) {
        return result.getParcelableArrayList(pointsKey);
    }

    /**
     * Restores url in the same single-string form that writeToParcel writes.
     */
    private GetInteractiveImageMetadataCommand(Parcel in) {
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }
}
