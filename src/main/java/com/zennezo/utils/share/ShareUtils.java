/*
 * Builds plain-text share choosers for the app's content. Each factory formats a subject and body
 * from model objects and string resources, and returns the result of
 * ShareIntent.Builder.buildChooser for the caller to share. Most links pass through toShareUrl or
 * appendShareParameters, which replace the link's query with xid=android_share.
 * createWeeklyNotificationShareIntent passes its link unchanged. createMyPregnancyShareIntent is
 * the only factory that can return null.
 */
package com.zennezo.utils.share;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.content.model.babysize.BabySize;
import com.zennezo.content.model.babysize.BabySizeWeekInfo;
import com.zennezo.content.model.babysize.Category;
import com.zennezo.content.model.community.Message;
import com.zennezo.content.model.community.Topic;
import com.zennezo.utils.BabySizeUtils;
import com.zennezo.utils.WeekByWeekUtils;
import com.qualalia.view.R;

public final class ShareUtils {

    @Nullable
    public static Uri.Builder appendShareParameters(@NonNull Uri.Builder builder) {
        // clearQuery drops every existing query parameter before xid is added. For example, a
        // query of a=1&b=2 becomes just xid=android_share, while the path and fragment are kept.
        // The same builder is changed and returned.
        return builder.clearQuery().appendQueryParameter("xid", "android_share");
    }

    @Nullable
    public static String toShareUrl(@Nullable String link) {
        // Append additional parameters to article url.
        if (TextUtils.isEmpty(link)) {
            // Null or empty links come back unchanged, with no share parameter.
            return link;
        } else {
            return appendShareParameters(Uri.parse(link).buildUpon()).toString();
        }
    }

    @NonNull
    public static ShareIntent createDiscussionMessageShareIntent(@NonNull Context context, @NonNull Topic topic, @NonNull Message msg) {
        // The message text comes first, then a newline, then the topic link.
        String text = msg.getText().toString() + "\n" + toShareUrl(topic.getLink());
        return ShareIntent.newBuilder()
                .setMimeType("text/plain")
                .setSubject(context.getString(R.string.share_discussion_message_title_fmt, topic.getTitle()))
                .setText(text)
                .buildChooser();
    }

    @Nullable
    public static ShareIntent createMyPregnancyShareIntent(@NonNull Resources resources, int week, @NonNull BabySizeWeekInfo info, @NonNull String segment) {
        // Returns null when the week info has no current baby size, when BabySizeUtils finds no
        // category for the segment, or when the formatted message is empty.
        final String pregnancyWeek = WeekByWeekUtils.getPregnancyWeek(resources, week);
        final BabySize babySize = info.getCurrentBabySize();
        String message = null;

        Category category;
        // The category assignment is evaluated only when babySize is non-null, so getCategory
        // never sees a null size here.
        if (babySize != null && (category = BabySizeUtils.getCategory(babySize, segment)) != null) {
            message = resources.getString(R.string.share_my_pregnancy_fmt_,
                    pregnancyWeek,
                    category.getRegistrationPrefixText(),
                    category.getObjectName(),
                    resources.getString(R.string.share_my_pregnancy_link));
        }

        return TextUtils.isEmpty(message) ? null : ShareIntent.newBuilder()
                .setMimeType("text/plain")
                .setSubject(pregnancyWeek)
                .setText(message)
                .buildChooser();
    }

    @NonNull
    public static ShareIntent createNativeArticleShareIntent(@NonNull Context context, @NonNull final NativeArticle article) {
        // The format arguments are title, description and share link, in that order.
        String body = context.getString(R.string.share_native_article_fmt,
                article.getTitle(),
                article.getDescription(),
                toShareUrl(article.getLink()));

        return ShareIntent.newBuilder()
                .setSubject(article.getTitle())
                .setMimeType("text/plain")
                .setText(body)
                .buildChooser();
    }

    @NonNull
    public static ShareIntent createParentingNotificationShareIntent(@NonNull Context context) {
        // This intent has no subject, only the notification text.
        return ShareIntent.newBuilder()
                .setMimeType("text/plain")
                .setText(context.getString(R.string.share_parenting_notification_text))
                .buildChooser();
    }

    @NonNull
    public static ShareIntent createShareAppFromSettingsShareIntent(@NonNull Context context) {
        return ShareIntent.newBuilder()
                .setMimeType("text/plain")
                .setSubject(context.getString(R.string.share_app_from_settings_title))
                .setText(context.getString(R.string.share_app_from_settings))
                .buildChooser();
    }

    @NonNull
    public static ShareIntent createShareIntent(String title, String url) {
        // The whole text is the share URL; a null or empty url leaves the intent with no
        // EXTRA_TEXT, since ShareIntent skips empty text.
        return ShareIntent.newBuilder()
                .setMimeType("text/plain")
                .setSubject(title)
                .setText(toShareUrl(url))
                .buildChooser();
    }

    @NonNull
    public static ShareIntent createVideoShareIntent(@NonNull Context context, @NonNull PregnancyFeed.VideoEntry entry) {
        String videoLink = entry.getVideoContentUri();
        // The video content URI gets the share parameter and is then placed into the short body
        // format.
        String body = context.getString(R.string.share_body_fmt_short, toShareUrl(videoLink));

        return ShareIntent.newBuilder()
                .setMimeType("text/plain")
                .setSubject(entry.getTitle())
                .setText(body)
                .buildChooser();
    }

    @NonNull
    public static ShareIntent createWebArticleShareIntent(@NonNull Context context, @NonNull final String title, @NonNull final String link) {
        String body = context.getString(R.string.share_web_article_text_fmt,
                toShareUrl(link));

        return ShareIntent.newBuilder()
                .setMimeType("text/plain")
                .setSubject(title)
                .setText(body)
                .buildChooser();
    }

    @NonNull
    public static ShareIntent createWeekByWeekShareIntent(@NonNull Context context,
                                                          int week,
                                                          @NonNull String title,
                                                          @Nullable String weekUrl,
                                                          @Nullable String description) {
        String relativeWeekUrl = WeekByWeekUtils.getWeeklyContentUrl(week);
        // Only a non-empty weekUrl changes the link. It becomes the fragment, and the query is
        // replaced by xid=android_share. Otherwise the plain weekly URL is shared without the
        // share parameter.
        if (!TextUtils.isEmpty(weekUrl)) {
            Uri.Builder builder = Uri.parse(relativeWeekUrl)
                    .buildUpon()
                    .fragment(weekUrl);
            // The return value is not needed, because appendShareParameters changes this builder
            // in place.
            appendShareParameters(builder);
            relativeWeekUrl = builder.toString();
        }

        final String weekLink = relativeWeekUrl;
        String text = weekLink;

        // With a description, it comes before the link, separated by a blank line; without one,
        // the text is only the link.
        if (!TextUtils.isEmpty(description)) {
            text = description + "\n\n" + weekLink;
        }

        return ShareIntent.newBuilder()
                .setMimeType("text/plain")
                .setSubject(title)
                .setText(text)
                .buildChooser();
    }

    @NonNull
    public static ShareIntent createWeeklyAdditionalNotificationShareIntent(@NonNull Context context) {
        return ShareIntent.newBuilder()
                .setMimeType("text/plain")
                .setText(context.getString(R.string.share_weekly_additional_notification_text))
                .buildChooser();
    }

    @NonNull
    public static ShareIntent createWeeklyNotificationShareIntent(@NonNull Context context, @NonNull String title, @NonNull String link) {
        // The link is put into the text exactly as given, without toShareUrl.
        return ShareIntent.newBuilder()
                .setMimeType("text/plain")
                .setSubject(title)
                .setText(context.getString(R.string.share_weekly_notification_text_fmt, link))
                .buildChooser();
    }

}
