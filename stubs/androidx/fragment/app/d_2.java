// Stand-in for the renamed, shared Parcelable.Creator d_2: kind tells which command or provider it
// rebuilds from a parcel (14 URI deletion, 15 video id migration, 16 IGN videos, 17 history cleanup).
package androidx.fragment.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.zennezo.content.commands.DeleteUriCommand;
import com.zennezo.content.commands.HistoryCleanupCommand;
import com.zennezo.content.commands.IgnVideoProvider;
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
            case 14:
                return (T) new DeleteUriCommand(source);
            case 15:
                return (T) new VideoIdsMigrationCommand(source);
            case 16:
                return (T) new IgnVideoProvider();
            case 17:
                return (T) new HistoryCleanupCommand();
            default:
                throw new IllegalStateException("kind " + kind);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public T[] newArray(int size) {
        switch (kind) {
            case 14:
                return (T[]) new DeleteUriCommand[size];
            case 15:
                return (T[]) new VideoIdsMigrationCommand[size];
            case 16:
                return (T[]) new IgnVideoProvider[size];
            case 17:
                return (T[]) new HistoryCleanupCommand[size];
            default:
                throw new IllegalStateException("kind " + kind);
        }
    }
}
