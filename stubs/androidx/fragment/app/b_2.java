// Stand-in for the renamed, shared Parcelable.Creator b_2: kind tells which command or provider it
// rebuilds from a parcel (14 content-provider operations, 15 account deletion, 16 Brightcove videos,
// 17 JW Player videos, 19 user insertion).
package androidx.fragment.app;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.zennezo.content.commands.BrightcoveVideoProvider;
import com.zennezo.content.commands.ContentProviderOperationsCommand;
import com.zennezo.content.commands.DeleteAccountCommand;
import com.zennezo.content.commands.InsertUserCommand;
import com.zennezo.content.commands.JwPlayerVideoProvider;
import com.zennezo.utils.ParcelWebUriUtils;

public final class b_2<T> implements Parcelable.Creator<T> {
    private final int kind;

    public b_2(int kind) {
        this.kind = kind;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T createFromParcel(Parcel source) {
        switch (kind) {
            case 14:
                return (T) new ContentProviderOperationsCommand(source);
            case 15:
                return (T) new DeleteAccountCommand((Account) ParcelWebUriUtils.readNullableParcelable(
                        source, Account.class.getClassLoader(), Account.class));
            case 16:
                return (T) new BrightcoveVideoProvider();
            case 17:
                return (T) new JwPlayerVideoProvider();
            case 19:
                return (T) new InsertUserCommand(source);
            default:
                throw new IllegalStateException("kind " + kind);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public T[] newArray(int size) {
        switch (kind) {
            case 14:
                return (T[]) new ContentProviderOperationsCommand[size];
            case 15:
                return (T[]) new DeleteAccountCommand[size];
            case 16:
                return (T[]) new BrightcoveVideoProvider[size];
            case 17:
                return (T[]) new JwPlayerVideoProvider[size];
            case 19:
                return (T[]) new InsertUserCommand[size];
            default:
                throw new IllegalStateException("kind " + kind);
        }
    }
}
