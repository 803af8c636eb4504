/*
 * Classifies community URLs and converts due-date group names. getType sorts a link into home,
 * private, other or unknown by its host and path. Due-date group ids are named by month and year
 * and converted to and from timestamps. Other helpers decide whether a topic or message branch is
 * hidden and test topic tags without regard to case.
 */
package com.zennezo.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.loaders.IgnoredUserStatus;
import com.zennezo.content.loaders.ReportedMessagesStatus;
import com.zennezo.content.model.community.Message;
import com.zennezo.content.model.community.Tag;
import com.zennezo.content.model.community.Topic;
import com.zennezo.utils.log.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public final class CommunityUtils {
    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_HOME = 0;
    public static final int TYPE_OTHER = 1;
    public static final int TYPE_PRIVATE = 2;

    /**
     * A source-only annotation that restricts int values to the four TYPE constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TYPE_UNKNOWN, TYPE_HOME, TYPE_OTHER, TYPE_PRIVATE})
    public @interface Type {}

    public static void addDebugInfo(RecyclerView list) {
    }

    public static long getGroupDueDate(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return -1;
        }
        Locale locale = Locale.US;
        groupId = groupId.toLowerCase(locale);
        // Lowercasing first makes the suffix check case-insensitive, and ids without the suffix
        // return -1 without parsing.
        if (!groupId.endsWith("-babies")) {
            return -1;
        }

        // The pattern is the full stand-alone month name, a dash, the year, then a literal
        // "-babies". Parsing yields midnight on the first of that month in the default time zone.
        DateFormat df = new SimpleDateFormat("LLLL-yyyy'-babies'", locale);
        try {
            return df.parse(groupId).getTime();
        } catch (ParseException e) {
            Log.e("CommunityUtils", "getGroupDueDate(): group " + groupId, e);
            // Unparseable ids also return -1, so every failure gives the same value.
            return -1;
        }
    }

    public static boolean isDueDateGroup(String groupId) {
        // Any positive timestamp counts; -1 and other non-positive results do not.
        return getGroupDueDate(groupId) > 0;
    }

    @NonNull
    public static String getDueDateGroupId(long time) {
        Locale locale = Locale.US;
        DateFormat df = new SimpleDateFormat("LLLL-yyyy'-babies'", locale);
        // Formats in the default time zone with US month names, and the lowercased output has the
        // shape getGroupDueDate parses.
        String groupId = df.format(time);
        return groupId.toLowerCase(locale);
    }

    public static boolean isUserDueDateGroup(long dueDate, String groupId) {
        // Long.MIN_VALUE marks a missing due date.
        if (dueDate == Long.MIN_VALUE || TextUtils.isEmpty(groupId)) {
            return false;
        }
        String dueGroupId = getDueDateGroupId(dueDate);
        // The comparison ignores case and covers only month and year, so any due date within the
        // same month matches.
        return groupId.equalsIgnoreCase(dueGroupId);
    }

    @Type
    public static int getType(@NonNull Uri uri) {
        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            return TYPE_UNKNOWN;
        }
        boolean subdomain;
        // The assignment runs before ||, so subdomain is set first and isAllowed is skipped when
        // it is true.
        if ((subdomain =CommunityHosts.isCommunitySubdomain(host)) || CommunityHosts.isAllowed(host)) {
            List<String> segments = uri.getPathSegments();
            int size = segments.size();
            if (size > 0) {
                String section = segments.get(0);
                // Under forums, a bare path is home, a private second segment is private and any
                // other second segment is other. Outside forums, only a groups path whose second
                // segment is m is other, and everything else is unknown.
                if ("forums".equalsIgnoreCase(section)) {
                    if (size == 1) {
                        return TYPE_HOME;
                    }
                    section = segments.get(1);
                    if ("private".equalsIgnoreCase(section)) {
                        return TYPE_PRIVATE;
                    }
                } else if (!"groups".equalsIgnoreCase(section) ||
                        size <= 1 || !"m".equalsIgnoreCase(segments.get(1))) {
                    return TYPE_UNKNOWN;
                }
                return TYPE_OTHER;
            }
            // With no path segments, only the community subdomain counts as home; any other
            // allowed host is unknown.
            if (subdomain) {
                return TYPE_HOME;
            }
        }
        return TYPE_UNKNOWN;
    }

    public static boolean shouldHideBranch(@NonNull IgnoredUserStatus ignoredUserStatus,
                                           @NonNull ReportedMessagesStatus reportedMessagesStatus,
                                           @NonNull Topic topic) {
        // Checks run in order and stop at the first true one: the hidden flag, then an ignored
        // author, then a reported message.
        return topic.isHidden() || ignoredUserStatus.isIgnored(topic.getAuthor())
                || reportedMessagesStatus.isMessageReported(topic);
    }

    public static boolean shouldHideBranch(@NonNull IgnoredUserStatus ignoredUserStatus,
                                           @NonNull ReportedMessagesStatus reportedMessagesStatus,
                                           @NonNull Message message) {
        return message.isHidden() || ignoredUserStatus.isIgnored(message.getAuthor())
                || reportedMessagesStatus.isMessageReported(message);
    }

    /**
     * Helper which checks whether specified topic contains tag with specific name
     *
     * @param topic Topic to seek over tags
     * @param tagName Tag name to look for
     * @return Returns true if tag exists, otherwise false
     */
    public static boolean hasTag(Topic topic, String tagName) {
        for (Tag tag : topic.getTags()) {
            // Compared without regard to case. tagName must be non-null because equalsIgnoreCase
            // is called on it, while a null tag name simply fails to match.
            if (tagName.equalsIgnoreCase(tag.getName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isLockedTopic(Topic topic) {
        return hasTag(topic, "Locked");
    }

    public static boolean isVaccinesTagExists(Topic topic) {
        return hasTag(topic, "Vaccines");
    }

    public static boolean getMockDiscussionTopicIsArchivedFlag(Context context, boolean real) {
        // Returns the real flag unchanged, and context is not read.
        return real;
    }
}
