/*
 * Resolves a content URL through the community deep-link endpoint into its video context: the
 * video links plus a section holding category, subcategory and content identifiers. buildUrl
 * passes the URL as a query parameter together with the archive, hidden and video flags.
 * readResponse walks Result and then VideoContext, filling a list of ArticleLink and an
 * ArticleSection. It then gates tracking on both using the section's identifiers and wraps
 * everything in an ArticleLinkList tagged with the requested URL. deliverResult puts that list in
 * the result Bundle, or reports ERROR when it receives none.
 */
package app.community;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.util.JsonReader;
import android.util.JsonToken;

import com.zennezo.utils.CommonUtils;

import content.articles.ArticleLink;
import content.articles.ArticleSection;
import app.feed.model.ArticleLinkList;
import app.bridge.status.ResultStatus;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import okhttp3.Request;

public final class VideoDeeplinkCommand extends CommunityRequest {

    public static final String ENTRY_KEY = VideoDeeplinkCommand.class.getName() + ".ENTRY";

    public static final Creator<VideoDeeplinkCommand> CREATOR = new ParcelCreator(23);

    /**
     * The content URL to resolve. It is sent as the url query parameter and copied into the
     * returned list's contentUrl.
     */
    public final String url;

    public VideoDeeplinkCommand(Account account, String url) {
        super(account);
        this.url = url;
    }

    public VideoDeeplinkCommand(Parcel in) {
        super(in);
        this.url = in.readString();
    }

    @Override
    public boolean isArchivable() {
        return true;
    }

    @Override
    public void buildUrl(Uri.Builder builder, Request.Builder requestBuilder) {
        // appendQueryParameter percent-encodes the url value, so a full link can be passed as it
        // is; videoProvider is always jwplayer.
        Uri.Builder uri = builder.appendEncodedPath("Community/api/v3/public/deeplink")
                .appendQueryParameter("url", url)
                .appendQueryParameter("includeArchived", Boolean.TRUE.toString())
                .appendQueryParameter("includeHidden", Boolean.TRUE.toString())
                .appendQueryParameter("includeVideo", Boolean.TRUE.toString())
                .appendQueryParameter("videoProvider", "jwplayer");
        requestBuilder.url(uri.build().toString());
    }

    @Override
    public void deliverResult(int resultCode, Bundle out, Object entry) {
        ArticleLinkList videoContext = (ArticleLinkList) entry;
        if (videoContext != null) {
            out.putParcelable(ENTRY_KEY, videoContext);
            ResultStatus.SUCCESS.writeToBundle(resultCode, out);
        } else {
            // A missing entry is reported as ERROR with a fixed 500 code, and resultCode is
            // ignored.
            ResultStatus.ERROR.writeToBundle(500, out);
        }
    }

    @Override
    public Object readResponse(JsonReader reader, SimpleDateFormat dateFormat) throws IOException {
        // Both containers start empty, so a reply without Result or VideoContext still yields a
        // list with no links and a blank section.
        LinkedList<ArticleLink> videoList = new LinkedList<>();
        ArticleSection section = new ArticleSection();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "Result":
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String n2 = reader.nextName();
                        switch (n2) {
                            case "VideoContext":
                                // A JSON null VideoContext is skipped rather than opened, because
                                // beginObject would fail on it.
                                if (reader.peek() != JsonToken.NULL) {
                                    reader.beginObject();
                                    while (reader.hasNext()) {
                                        String n3 = reader.nextName();
                                        switch (n3) {
                                            case "Videos":
                                                if (videoList.isEmpty()) {
                                                    ContentJsonParser.readVideoIds(reader, videoList);
                                                }
                                                break;
                                            case "Category":
                                                // Category, Subcategory and ContentIdentifiers each
                                                // fill a different part of the same section through
                                                // ContentJsonParser.
                                                ContentJsonParser.readName(reader, section);
                                                break;
                                            case "Subcategory":
                                                ContentJsonParser.readDisplayName(reader, section);
                                                break;
                                            case "ContentIdentifiers":
                                                ContentJsonParser.readValues(reader, section);
                                                break;
                                            default:
                                                reader.skipValue();
                                                break;
                                        }
                                    }
                                    reader.endObject();
                                } else {
                                    reader.skipValue();
                                }
                                break;
                            default:
                                reader.skipValue();
                                break;
                        }
                    }
                    reader.endObject();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        // Tracking permission comes from the section's items as filled from ContentIdentifiers,
        // and section.enabled is overwritten with it.
        boolean allowTracking = CommonUtils.isTrackingAllowed(section.items);
        section.enabled = allowTracking;
        for (ArticleLink video : videoList) {
            // The &= can only narrow: a video that is already disabled stays disabled, and when
            // tracking is not allowed every video is disabled.
            video.enabled &= allowTracking;
        }
        // The LinkedList is copied into an array sized to its count, keeping the order in which
        // the videos were read.
        ArticleLink[] videos = videoList.toArray(new ArticleLink[videoList.size()]);
        ArticleLinkList videoContext = new ArticleLinkList();
        videoContext.links = videos;
        videoContext.section = section;
        videoContext.contentUrl = url;
        return videoContext;
    }

    @Override
    public Object parseBody(JsonReader reader, SimpleDateFormat dateFormat) {
        // Responses are read through readResponse; this entry point is not supported and throws if
        // called.
        throw new UnsupportedOperationException();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Written after the base fields to match the readString in the Parcel constructor.
        out.writeString(url);
    }
}
