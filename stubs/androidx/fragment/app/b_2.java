// Stand-in for the renamed, shared Parcelable.Creator b_2: kind tells which of the app's commands
// (or values) it rebuilds from a parcel, through the class's parcel or no-argument constructor.
// Kinds whose classes rebuild themselves otherwise (10 account email change, 8 article feedback, 20
// survey filter, 22 record deletion) are for those classes' owners to add.
package androidx.fragment.app;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.zennezo.content.commands.AddToBookmarksCommand;
import com.zennezo.content.commands.BrightcoveVideoProvider;
import com.zennezo.content.commands.ChangeTryingToConceiveModeCommand;
import com.zennezo.content.commands.ContentProviderOperationsCommand;
import com.zennezo.content.commands.DeleteAccountCommand;
import com.zennezo.content.commands.InsertUserCommand;
import com.zennezo.content.commands.JwPlayerVideoProvider;
import com.zennezo.content.commands.LeaveGroupsCommand;
import com.zennezo.content.commands.PlistAssetCommand;
import com.zennezo.content.commands.ProviderBatchWithSyncCommand;
import com.zennezo.content.commands.RemoveLegacyFilesCommand;
import com.zennezo.content.commands.SaveBabySizesCommand;
import com.zennezo.content.commands.SaveGroupsCommand;
import com.zennezo.content.commands.SaveIgnoredUsersCommand;
import com.zennezo.content.commands.SaveReportedMessagesCommand;
import com.zennezo.content.commands.UpdateCommand;
import com.zennezo.ui.StringPair;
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
            case 9:
                return (T) new AddToBookmarksCommand(source);
            case 11:
                return (T) new ChangeTryingToConceiveModeCommand(source);
            case 12:
                return (T) new ProviderBatchWithSyncCommand(source);
            case 13:
                return (T) new LeaveGroupsCommand(source);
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
            case 21:
                return (T) new RemoveLegacyFilesCommand();
            case 23:
                return (T) new SaveBabySizesCommand(source);
            case 24:
                return (T) new SaveGroupsCommand(source);
            case 25:
                return (T) new SaveIgnoredUsersCommand(source);
            case 26:
                return (T) new SaveReportedMessagesCommand(source);
            case 27:
                return (T) new PlistAssetCommand(source);
            case 28:
                return (T) new UpdateCommand(source);
            case 29:
                return (T) new StringPair(source);
            default:
                throw new IllegalStateException("kind " + kind);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public T[] newArray(int size) {
        switch (kind) {
            case 9:
                return (T[]) new AddToBookmarksCommand[size];
            case 11:
                return (T[]) new ChangeTryingToConceiveModeCommand[size];
            case 12:
                return (T[]) new ProviderBatchWithSyncCommand[size];
            case 13:
                return (T[]) new LeaveGroupsCommand[size];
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
            case 21:
                return (T[]) new RemoveLegacyFilesCommand[size];
            case 23:
                return (T[]) new SaveBabySizesCommand[size];
            case 24:
                return (T[]) new SaveGroupsCommand[size];
            case 25:
                return (T[]) new SaveIgnoredUsersCommand[size];
            case 26:
                return (T[]) new SaveReportedMessagesCommand[size];
            case 27:
                return (T[]) new PlistAssetCommand[size];
            case 28:
                return (T[]) new UpdateCommand[size];
            case 29:
                return (T[]) new StringPair[size];
            default:
                throw new IllegalStateException("kind " + kind);
        }
    }
}
