/*
 * Decides a user's role in a community group and turns it into display and data values. Owner and
 * leader checks compare user ids against the group's owner and leader list. addAuthorRole uses
 * those checks to tag an Author, and appendLeadersBadge reads the tag back to draw a badge. Server
 * role ids are a separate numbering and are converted with toInternalRoleId.
 */
package com.zennezo.utils.community;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zennezo.content.model.CommunityUser;
import com.zennezo.content.model.community.Author;
import com.zennezo.content.model.community.Group;
import com.zennezo.content.model.community.UserDataCache;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.log.Log;
import com.qualalia.view.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class UserRoleUtil {

    /**
     * Retained only at source level, so it carries no information at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CommunityUserRole {}

    /**
     * Internal role ids, stored on Author through setRoleId.
     */
    public static final int UNKNOWN = 0;
    public static final int MEMBER = 1;
    public static final int GROUP_OWNER = 2;
    public static final int GROUP_LEADER = 4;


    /**
     * Server ids use different numbers from the internal ones: server 4 means owner, while
     * internal 4 means leader. Ids from the server must go through toInternalRoleId before being
     * compared with the internal constants.
     */
    public static final int SERVER_UNKNOWN = 0;
    public static final int SERVER_MEMBER = 2;
    public static final int SERVER_GROUP_OWNER = 4;
    public static final int SERVER_GROUP_LEADER = 5;


    /**
     * A group with no owner gives false.
     */
    public static boolean isGroupOwner(@NonNull Group group, long userId) {
        CommunityUser user = group.getGroupOwner();
        return user != null && user.getId() == userId;
    }

    /**
     * Scans the leaders in order, skipping null entries, and stops at the first id match. An empty
     * leader list gives false.
     */
    public static boolean isGroupLeader(@NonNull Group group, long userId) {
        boolean isLeader = false;
        for (CommunityUser user : group.getGroupLeaders()) {
            if (user != null && user.getId() == userId) {
                isLeader = true;
                break;
            }
        }
        return isLeader;
    }

    /**
     * The owner check runs first, so a user who is both owner and leader gets GROUP_OWNER. If the
     * user is neither, the existing role id is left as it is. A guid that is not a number is
     * logged, and the role stays unchanged.
     */
    public static void addAuthorRole(@NonNull Author author, @NonNull Group group) {
        try {
            long guid = Long.parseLong(author.getGuid());
            if (isGroupOwner(group, guid)) {
                author.setRoleId(GROUP_OWNER);
            } else if (isGroupLeader(group, guid)) {
                author.setRoleId(GROUP_LEADER);
            }
        } catch (NumberFormatException e) {
            Log.crashlytics("UserRoleUtil", "Unable to add author role", e);
        }
    }

    /**
     * Only GROUP_LEADER gets a badge; owners get none. The end drawable is always set, so a null
     * badge clears any badge left on a reused view. Returns whether a badge was shown.
     */
    public static boolean appendLeadersBadge(@NonNull TextView textView, @NonNull Author author) {
        int roleId = author.getRoleId();
        Drawable badge = null;
        int resId = 0;

        if (roleId == GROUP_LEADER) {
            resId = R.drawable.ic_group_leader_small;
        }

        boolean hasBadge = false;
        if (resId != 0) {
            hasBadge = true;
            badge = UIUtils.getDrawable(textView.getContext(), resId);
            // Compound drawables set through setCompoundDrawablesRelative need explicit bounds, or
            // they draw with no size.
            badge.setBounds(0, 0, badge.getIntrinsicWidth(), badge.getIntrinsicHeight());
        }
        textView.setCompoundDrawablesRelative(null, null, badge, null);
        return hasBadge;
    }

    public static boolean isUserGroupOwner(@NonNull UserDataCache cache, @NonNull Group group) {
        return isGroupOwner(group, cache.getUserId());
    }

    public static boolean isUserGroupLeader(@NonNull UserDataCache cache, @NonNull Group group) {
        return isGroupLeader(group, cache.getUserId());
    }

    /**
     * The match ignores case. Calling equalsIgnoreCase on the literal makes a null role give false
     * instead of throwing.
     */
    public static boolean isUserAdmin(@NonNull UserDataCache cache) {
        return "admin".equalsIgnoreCase(cache.getUserRole());
    }

    /**
     * Example: server 5 maps to GROUP_LEADER (4). Ids not listed, such as 1 or 3, map to UNKNOWN.
     */
    public static int toInternalRoleId(int roleId) {
        switch (roleId) {
            case SERVER_UNKNOWN:
                return UNKNOWN;
            case SERVER_MEMBER:
                return MEMBER;
            case SERVER_GROUP_OWNER:
                return GROUP_OWNER;
            case SERVER_GROUP_LEADER:
                return GROUP_LEADER;
            default:
                return UNKNOWN;
        }
    }
}
