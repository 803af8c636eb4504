// Stand-in for the renamed, shared Parcelable.Creator d_2: kind tells which of the app's commands
// (or values) it rebuilds from a parcel, through the class's parcel or no-argument constructor.
// Kinds whose classes rebuild themselves otherwise (7 address-capture test state, 9 video history, 12
// group state, 13 topic state, 21 preference removal, 22 record addition, 25 record position, 27 sync)
// are for those classes' owners to add.
package androidx.fragment.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.zennezo.content.commands.ChangeHealingModeCommand;
import com.zennezo.content.commands.ClearWeekCacheCommand;
import com.zennezo.content.commands.CompositeCommand;
import com.zennezo.content.commands.DeleteUriCommand;
import com.zennezo.content.commands.HistoryCleanupCommand;
import com.zennezo.content.commands.IgnVideoProvider;
import com.zennezo.content.commands.LoadDefaultBabySizesCommand;
import com.zennezo.content.commands.ProviderBatchCommand;
import com.zennezo.content.commands.SaveLeadSourceCommand;
import com.zennezo.content.commands.SaveScreeningsCommand;
import com.zennezo.content.commands.SaveTopicsCommand;
import com.zennezo.content.commands.VideoIdsMigrationCommand;

public final class d_2<T> implements Parcelable.Creator<T> {
    private final int kind;

    public d_2(int kind) {
        this.kind = kind;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T createFromParcel(Parcel source) {
        switch (kind) {
            case 8:
                return (T) new SaveLeadSourceCommand(source);
            case 10:
                return (T) new ChangeHealingModeCommand(source);
            case 11:
                return (T) new ProviderBatchCommand(source);
            case 14:
                return (T) new DeleteUriCommand(source);
            case 15:
                return (T) new VideoIdsMigrationCommand(source);
            case 16:
                return (T) new IgnVideoProvider();
            case 17:
                return (T) new HistoryCleanupCommand();
            case 20:
                return (T) new ClearWeekCacheCommand();
            case 23:
                return (T) new LoadDefaultBabySizesCommand(source);
            case 24:
                return (T) new SaveTopicsCommand(source);
            case 26:
                return (T) new SaveScreeningsCommand(source);
            case 28:
                return (T) new CompositeCommand(source);
            default:
                throw new IllegalStateException("kind " + kind);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public T[] newArray(int size) {
        switch (kind) {
            case 8:
                return (T[]) new SaveLeadSourceCommand[size];
            case 10:
                return (T[]) new ChangeHealingModeCommand[size];
            case 11:
                return (T[]) new ProviderBatchCommand[size];
            case 14:
                return (T[]) new DeleteUriCommand[size];
            case 15:
                return (T[]) new VideoIdsMigrationCommand[size];
            case 16:
                return (T[]) new IgnVideoProvider[size];
            case 17:
                return (T[]) new HistoryCleanupCommand[size];
            case 20:
                return (T[]) new ClearWeekCacheCommand[size];
            case 23:
                return (T[]) new LoadDefaultBabySizesCommand[size];
            case 24:
                return (T[]) new SaveTopicsCommand[size];
            case 26:
                return (T[]) new SaveScreeningsCommand[size];
            case 28:
                return (T[]) new CompositeCommand[size];
            default:
                throw new IllegalStateException("kind " + kind);
        }
    }
}
