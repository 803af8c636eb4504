/*
 * Abstract account-bound command that adds an int kind and a string key to the state of
 * UserServiceEntryCommand. Equality, hashing and parceling each extend the superclass's versions
 * with both fields.
 */
package app.community;

import android.accounts.Account;
import android.os.Parcel;

import java.util.Objects;

public abstract class AccountScopedKey extends UserServiceEntryCommand {
    public final int kind;
    public final String key;

    public AccountScopedKey(Parcel source) {
        super(source);
        // Read in the same order writeToParcel writes them, after the superclass's fields.
        this.kind = source.readInt();
        this.key = source.readString();
    }

    public AccountScopedKey(int kind, Account account, String key) {
        super(account);
        this.kind = kind;
        this.key = key;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so two different subclasses never compare equal.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        AccountScopedKey that = (AccountScopedKey) o;
        return kind == that.kind && Objects.equals(key, that.key);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), kind, key);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(kind);
        dest.writeString(key);
    }
}
