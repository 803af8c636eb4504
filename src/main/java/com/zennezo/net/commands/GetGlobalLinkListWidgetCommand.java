/*
 * Fetches global link list widgets for one id and keeps the widget whose id matches.
 * onBuildRequest puts the id into the GET URL. onProcessHttpResponse uses readWidget to scan the
 * LinkListWidgets array and stores the match in the result Bundle under widgetKey, where getWidget
 * reads it back. When no widget matches, readWidget throws instead of setting an error status. The
 * id and the skipMissing flag are parceled and take part in equals and hashCode, so two commands
 * for the same list and flag compare equal when their superclass state does.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.ParcelCompat;
import androidx.core.util.ObjectsCompat;

import com.zennezo.commons.net.CommandExecutionException;
import com.zennezo.content.model.articles.LinkListWidget;
import com.zennezo.net.Status;
import com.zennezo.utils.IOUtils;
import com.qualalia.view.R;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;

public class GetGlobalLinkListWidgetCommand extends Jwt2JsonServiceCommand {

    public static final Parcelable.Creator<GetGlobalLinkListWidgetCommand> CREATOR =
            new Parcelable.Creator<GetGlobalLinkListWidgetCommand>() {
                public GetGlobalLinkListWidgetCommand createFromParcel(Parcel in) {
                    return new GetGlobalLinkListWidgetCommand(in);
                }

                public GetGlobalLinkListWidgetCommand[] newArray(int size) {
                    return new GetGlobalLinkListWidgetCommand[size];
                }
            };
    /**
     * Built from the simple class name, so widgetKey has no package prefix.
     */
    public static final String className = GetGlobalLinkListWidgetCommand.class.getSimpleName();
    public static final String widgetKey = className + ".WIDGET";
    @NonNull
    public final String linkListId;
    /**
     * Passed to LinkListWidgetReader.read for every widget in the response.
     */
    public final boolean skipMissing;

    public GetGlobalLinkListWidgetCommand(@Nullable Account account, @NonNull String linkListId, boolean skipMissing) {
        super(account);
        this.linkListId = linkListId;
        this.skipMissing = skipMissing;
    }

    /**
     * Returns as soon as a matching widget is read, leaving the rest of the array and object
     * unread. The caller closes the reader right after, so the unread remainder is discarded.
     */
    public final LinkListWidget readWidget(JsonReader jsonReader) throws IOException {
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            switch (jsonReader.nextName()) {
                case "LinkListWidgets":
                    jsonReader.beginArray();
                    while (jsonReader.hasNext()) {
                        LinkListWidget widget = LinkListWidgetReader.read(jsonReader, skipMissing);
                        // Widgets that the reader returns as null are passed over, as are widgets
                        // with other ids. If several widgets share the id, the first one wins.
                        if (widget != null && TextUtils.equals(linkListId, widget.getId())) {
                            return widget;
                        }
                    }
                    jsonReader.endArray();
                    break;

                default:
                    jsonReader.skipValue();
                    break;
            }
        }
        jsonReader.endObject();
        // Reached when LinkListWidgets is missing or has no widget with linkListId.
        // onProcessHttpResponse does not catch this exception, so no status is set in the result.
        throw new CommandExecutionException("Cannot find widget with id " + linkListId);
    }

    @Nullable
    public static LinkListWidget getWidget(@Nullable Bundle b) {
        // Accepts a null bundle and returns null for it.
        return b == null ? null : b.getParcelable(widgetKey);
    }

    @Override
    public int getURLBaseId() {
        return R.string.wte_service_https_url_zennezo_services;
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder builder, @NonNull Request.Builder request) throws JSONException {
        StringBuilder logStr = new StringBuilder();
        String httpMethod = "GET";
        String urlString = builder
                .appendEncodedPath("CMSContent/api/v1/widgets/global")
                .appendQueryParameter("linkListIds", linkListId)
                .build().toString();
        logStr.append("Request [")
                .append(httpMethod)
                .append("]: ")
                .append(urlString);
        request.url(urlString);
    }

    @Override
    public void onProcessHttpResponse(int requestId, @NonNull Response response, @NonNull ResponseBody body, @NonNull Bundle result) throws JSONException, IOException {
        JsonReader jsonReader = null;
        try {
            jsonReader = getJsonReader(body);
            // Any exception from readWidget passes through the finally block, which closes the
            // reader; no status or widget is stored.
            LinkListWidget widget = readWidget(jsonReader);
            Status.SUCCESS.setStatus(result, requestId);
            result.putParcelable(widgetKey, widget);
        } finally {
            IOUtils.closeQuietly(jsonReader);
        }
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(linkListId);
        ParcelCompat.writeBoolean(dest, skipMissing);
    }

    /**
     * Reads linkListId and then skipMissing, the order in which writeToParcel writes them after
     * the superclass state.
     */
    public GetGlobalLinkListWidgetCommand(Parcel in) {
        super(in);
        this.linkListId = in.readString();
        this.skipMissing = ParcelCompat.readBoolean(in);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        GetGlobalLinkListWidgetCommand that = (GetGlobalLinkListWidgetCommand) o;
        // Compares the same two fields that hashCode below hashes, which keeps equals and hashCode
        // consistent.
        return ObjectsCompat.equals(linkListId, that.linkListId)
                && skipMissing == that.skipMissing;
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(super.hashCode(), linkListId, skipMissing);
    }
}
