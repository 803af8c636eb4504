/*
 * Reads one community message object with a JsonReader, gathering each field into a local and
 * building the Message only after endObject, so the reader always ends past the whole object, even
 * when the message is dropped. Names this reader doesn't know go first to the caller's
 * ReaderNameHandler and are skipped if it declines them. Dates go through GroupReader.readDate
 * with the caller's SimpleDateFormat, and authors through AuthorReader.read. The MessageText HTML
 * goes through readText, which fills an image list as a side effect and returns linked, styled
 * text.
 */
package com.zennezo.net.commands;

import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.ContentUtils;
import com.zennezo.content.model.community.Author;
import com.zennezo.content.model.community.GroupTypeUtils;
import com.zennezo.content.model.community.Message;
import com.zennezo.utils.CommunityMessageTextHelper;
import com.zennezo.utils.HtmlUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Reads a community message (a post or a reply) from the server's JSON.
 */
public final class MessageReader {

    @Nullable
    public static Message readMessage(@NonNull JsonReader reader,
                                      @NonNull SimpleDateFormat dateFormat) throws IOException, JSONException {
        // Delegates to the three-argument form, with ReaderNameHandler.EMPTY as the handler for
        // names this reader doesn't know.
        return readMessage(reader, dateFormat, ReaderNameHandler.EMPTY);
    }

    /**
     * Returns null without an Id or an Author. The HTML of MessageText becomes styled text without
     * its images, whose sources go to the message's images. A RootId of "0" marks a root message.
     */
    @Nullable
    public static Message readMessage(@NonNull JsonReader reader,
                                      @NonNull SimpleDateFormat dateFormat,
                                      @NonNull ReaderNameHandler nameHandler) throws IOException, JSONException {
        String guid = null;
        String rootGuid = null;
        String type = null;
        // Starts as "" so that, when MessageText is absent, readText still gets a non-null string.
        String html = "";
        String previewLink = null;
        boolean hidden = false;
        int repliesCount = 0;
        // Long.MIN_VALUE stands for a date that is absent, and it goes to the Message unchanged.
        long publishedDate = Long.MIN_VALUE;
        long lastPostDate = Long.MIN_VALUE;
        Author author = null;
        Author replyToAuthor = null;

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "Id":
                    guid = ContentUtils.optString(reader, null);
                    break;
                case "RootId":
                    rootGuid = ContentUtils.optString(reader, null);
                    // Mapping "0" to null makes the server's root marker look the same as an
                    // absent RootId.
                    if ("0".equals(rootGuid)) {
                        rootGuid = null;
                    }
                    break;
                case "GroupType":
                    type = ContentUtils.optString(reader, null);
                    break;
                case "MessageText":
                    html = ContentUtils.optString(reader, "");
                    break;
                case "PreviewUrls":
                    // A null PreviewUrls is consumed with skipValue, because beginArray throws on
                    // a null token.
                    if (reader.peek() != JsonToken.NULL) {
                        reader.beginArray();
                        while (reader.hasNext()) {
                            String link = ContentUtils.optString(reader, null);
                            // The last http(s) link wins.
                            if (!TextUtils.isEmpty(link)) {
                                String scheme = Uri.parse(link).getScheme();
                                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                                    previewLink = link;
                                }
                            }
                        }
                        reader.endArray();
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "IsHidden":
                    hidden = ContentUtils.optBoolean(reader, false);
                    break;
                case "RepliesCount":
                    repliesCount = ContentUtils.optInt(reader, 0);
                    break;
                case "PublishedDate":
                    // Fields may arrive in any order, and each case consumes exactly one value, so
                    // the loop stays on name boundaries.
                    publishedDate = GroupReader.readDate(reader, dateFormat);
                    break;
                case "UpdatedDate":
                    lastPostDate = GroupReader.readDate(reader, dateFormat);
                    break;
                case "Author":
                    author = AuthorReader.read(reader);
                    break;
                case "ReplyToAuthor":
                    replyToAuthor = AuthorReader.read(reader);
                    break;
                default:
                    // A handler that returns true must have consumed the value itself; on false
                    // the value is skipped, so the next nextName lines up.
                    if (!nameHandler.handleName(reader, name)) {
                        reader.skipValue();
                    }
            }
        }
        reader.endObject();

        // This check runs after endObject, so a dropped message still leaves the reader at the
        // next element of an enclosing array.
        if (TextUtils.isEmpty(guid) || author == null) {
            return null;
        }
        // The list is filled while readText runs inside setText; chained calls run left to right,
        // so setImages reads it only after it has been filled.
        List<String> images = new ArrayList<>();
        return new Message(GroupTypeUtils.parseType(type))
                .setGuid(guid)
                // The root message of a thread is its own root.
                .setRootGuid(guid.equals(rootGuid) ? null : rootGuid)
                .setText(readText(html, images))
                .setImages(images.toArray(new String[0]))
                .setPreviewLink(previewLink)
                .setHidden(hidden)
                .setRepliesCount(repliesCount)
                .setPublishedDate(publishedDate)
                .setLastPostDate(lastPostDate)
                .setAuthor(author)
                .setReplyToAuthor(replyToAuthor);
    }

    /**
     * Renders the message HTML as styled text with links, and collects its image sources.
     */
    @NonNull
    public static CharSequence readText(@NonNull String html, @NonNull List<String> images) {
        // Raw newlines are dropped: only tags make line breaks.
        Spanned text = HtmlUtils.fromHtml(html.replace("\n", ""),
                new CommunityMessageTextHelper.ImageUrlCollector(images),
                new CommunityMessageTextHelper.NoOpTagHandler());
        // Image spans are removed before trimming, so the trim applies to the text as it will be
        // shown.
        SpannableStringBuilder content = new SpannableStringBuilder(HtmlUtils.trim(HtmlUtils.removeImages(text)));
        // Links are added in place on the mutable builder, and only web URLs and e-mail addresses
        // are linked.
        HtmlUtils.addLinks(content, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
        CommunityMessageTextHelper.fixParagraphFlags(content);
        return content;
    }
}
