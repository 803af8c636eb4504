/*
 * Holds an immutable snapshot of a user's account details and derives a single authorized flag
 * from them when it is built. from builds the snapshot from an AccountInfo. It copies the full
 * details when there is an account, and otherwise uses fixed placeholder values that always leave
 * authorized false. equals and hashCode cover every field, so two snapshots are equal only when
 * all the details and the derived flag match.
 */
package com.zennezo.content.model.community;

import android.accounts.Account;
import android.text.TextUtils;

import androidx.core.util.ObjectsCompat;

import com.zennezo.auth.AccountInfo;

public class UserDataCache {
    public final Account account;
    public final long localUserId;
    public final long userId;
    public final String userRole;
    public final String userUid;
    public final String email;
    public final String screenName;
    /**
     * Derived in the constructor from the other fields, never passed in.
     */
    public final boolean authorized;
    public final boolean authTokenPresent;
    /**
     * Passed through unchanged. from uses -1 when there is no account.
     */
    public final int userProfileStatus;

    public UserDataCache(Account account, long localUserId, long userId,
                         String userUid, String role, String email, String screenName,
                         boolean authTokenPresent, int userProfileStatus) {
        this.account = account;
        this.localUserId = localUserId;
        this.userId = userId;
        this.userUid = userUid;
        this.userRole = role;
        this.email = email;
        this.screenName = screenName;
        this.authTokenPresent = authTokenPresent;
        this.userProfileStatus = userProfileStatus;
        // Every condition must hold: an account, a token, a positive local id, a user id other
        // than -1, and a non-empty uid, email and screen name. userRole and userProfileStatus play
        // no part. For example, a user id of 0 passes, but a local id of 0 fails.
        this.authorized = account != null && authTokenPresent &&
                localUserId > 0 && userId != -1L && !TextUtils.isEmpty(userUid) &&
                !TextUtils.isEmpty(email) && !TextUtils.isEmpty(screenName);
    }

    public Account getAccount() {
        return account;
    }

    public String getEmail() {
        return email;
    }

    public long getLocalUserId() {
        return localUserId;
    }

    public String getScreenName() {
        return screenName;
    }

    public long getUserId() {
        return userId;
    }

    public int getUserProfileStatus() {
        return userProfileStatus;
    }

    public String getUserRole() {
        return userRole;
    }

    public String getUserUid() {
        return userUid;
    }

    public boolean hasAuthToken() {
        return authTokenPresent;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        }
        UserDataCache that = (UserDataCache) o;
        return userId == that.userId &&
                localUserId == that.localUserId &&
                authorized == that.authorized &&
                authTokenPresent == that.authTokenPresent &&
                ObjectsCompat.equals(account, that.account) &&
                ObjectsCompat.equals(userUid, that.userUid) &&
                ObjectsCompat.equals(userRole, that.userRole) &&
                ObjectsCompat.equals(email, that.email) &&
                ObjectsCompat.equals(screenName, that.screenName) &&
                userProfileStatus == that.userProfileStatus;
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(
                account, userId, localUserId, userRole, userUid, email, screenName, authorized,
                authTokenPresent, userProfileStatus);
    }

    /**
     * accountInfo must not be null, since hasAccount() is called on it first. Each value is read
     * from its AccountInfo getter and passed to the constructor, which then works out authorized.
     */
    public static UserDataCache from(AccountInfo accountInfo) {
        if (accountInfo.hasAccount()) {
            long localId = accountInfo.getLocalId();
            long userId = accountInfo.getUserId();
            String uid = accountInfo.getUserUid();
            String role = accountInfo.getUserRole();
            String email = accountInfo.getEmail();
            String screenName = accountInfo.getScreenName();
            boolean authTokenPresent = accountInfo.hasAuthToken();
            int userProfileStatus = accountInfo.getUserProfileStatus();
            return new UserDataCache(
                    accountInfo.account, localId, userId, uid, role, email, screenName, authTokenPresent, userProfileStatus);
        } else {
            // accountInfo.account is still copied here. The other values are fixed: local id 0,
            // user id -1, null strings, no token and profile status -1. Because no token is
            // reported, authorized is always false.
            return new UserDataCache(
                    accountInfo.account, 0L, -1L, null, null, null, null, false, -1);
        }
    }
}
