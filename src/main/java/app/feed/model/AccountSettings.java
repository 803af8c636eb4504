/*
 * Immutable snapshot of an account's identity, token, contact details and status flags, with two
 * flags worked out once in the constructor. fromStore builds one from an AccountProfile. When the
 * profile has no account, it fills the fields with -1, null and false, so that snapshot can never
 * sync. shouldSync uses a constraint code to choose which flag gates syncing. equals and hashCode
 * cover every stored field, so two snapshots can be compared for change.
 */
package app.feed.model;

import android.accounts.Account;
import android.text.TextUtils;

import java.util.Objects;

import app.account.AccountProfile;

public final class AccountSettings {

    public final Account account;
    public final long userId;
    public final String token;
    public final String role;
    public final String email;
    public final String screenName;
    public final boolean canManage;
    public final boolean enabled;
    public final long lastUpdated;
    public final boolean syncable;
    public final int flags;

    public AccountSettings(Account account, long userId, long lastUpdated, String token,
                           String role, String email, String screenName, boolean enabled, int flags) {
        this.account = account;
        this.userId = userId;
        this.lastUpdated = lastUpdated;
        this.token = token;
        this.role = role;
        this.email = email;
        this.screenName = screenName;
        this.enabled = enabled;
        this.flags = flags;
        // The -1 check is needed because -1 has every bit set and would otherwise pass the mask.
        // For example, flags 12 gives 12 & 8 = 8, so canManage is true, while flags 4 gives 0, so
        // it is false.
        this.canManage = flags != -1 && (flags & 8) == 8;
        // Syncing needs all of these together: a non-null account, enabled set, a positive user
        // id, a lastUpdated other than -1, and a non-empty token, email and screen name.
        this.syncable = account != null &&
                enabled &&
                userId > 0 &&
                lastUpdated != -1 &&
                !TextUtils.isEmpty(token) &&
                !TextUtils.isEmpty(email) &&
                !TextUtils.isEmpty(screenName);
    }

    public static AccountSettings fromStore(AccountProfile profile) {
        if (profile.hasAccount()) {
            return new AccountSettings(
                    profile.account,
                    profile.getRowId(),
                    profile.getUserId(),
                    profile.getUserUid(),
                    profile.getString("user_role", null),
                    profile.getUserDataStore().getUserData(profile.account, "Email"),
                    profile.getString("ScreenName", null),
                    profile.hasAuthToken(),
                    profile.getUpStatusFlags()
            );
        } else {
            // With no account, every number is -1, every string is null and enabled is false, so
            // canManage and syncable both come out false.
            return new AccountSettings(
                    profile.account,
                    -1,
                    -1,
                    null,
                    null,
                    null,
                    null,
                    false,
                    -1
            );
        }
    }

    /**
     * Constraint 0 needs only enabled. Constraint 2 also excludes snapshots whose flags have bit 8
     * set. Any other value falls back to syncable.
     */
    public boolean shouldSync(int syncConstraint) {
        switch (syncConstraint) {
            case 0:
                return enabled;
            case 2:
                return syncable && !this.canManage;
            default:
                return syncable;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AccountSettings that = (AccountSettings) o;
        return lastUpdated == that.lastUpdated &&
                userId == that.userId &&
                syncable == that.syncable &&
                enabled == that.enabled &&
                Objects.equals(account, that.account) &&
                Objects.equals(token, that.token) &&
                Objects.equals(role, that.role) &&
                Objects.equals(email, that.email) &&
                Objects.equals(screenName, that.screenName) &&
                flags == that.flags;
    }

    @Override
    public int hashCode() {
        return Objects.hash(account, lastUpdated, userId, role, token, email, screenName, syncable, enabled, flags);
    }
}
