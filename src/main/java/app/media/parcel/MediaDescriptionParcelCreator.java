package app.media.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import app.dialog.TrackingSelection;
import app.helpers.ConfigHelpers;
import app.notification.NotificationRequest;
import app.notification.NotifyPregnancyRecap2Command;
import app.notification.ParentingNotificationRequest;
import app.notification.RemoveAlarmsCommand;
import app.notifications.AdditionalNotificationsLocalTask;
import app.notifications.LocalParentingNotificationsTask;
import app.notifications.NotificationContent;
import app.notifications.ParentingNotificationEntry;
import app.notifications.PostRegNotificationsJsonTask;
import app.notifications.PostRegNotificationsSyncTask;
import app.notifications.PregnancyNotificationInfo;
import app.notifications.SymptomsNotificationEntry;
import app.notifications.WeeklyNotificationsSyncTask2;
import app.notifications.WeeklyNotificationsTask;
import app.parcel.pair.ParcelableStringPair;
import com.zennezo.utils.ParcelWebUriUtils;
import videos.SingleVideoCommand;
import videos.VideoPlaylistCommand;

/**
 * One creator serves many classes; the kind that each class's CREATOR passes selects which one is
 * read back, in the order its writeToParcel wrote it.
 */
@SuppressWarnings("unchecked")
public final class MediaDescriptionParcelCreator<T> implements Parcelable.Creator<T> {
    public final int kind;

    public MediaDescriptionParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public T createFromParcel(Parcel parcel) {
        return (T) read(parcel);
    }

    public Object read(Parcel parcel) {
        switch (kind) {
            case 4:
                return new ParcelableStringPair(parcel);
            case 5:
                return new SingleVideoCommand(parcel);
            case 6: {
                String provider = parcel.readString();
                String videoId = parcel.readString();
                String playlistId = parcel.readString();
                return new VideoPlaylistCommand(provider, videoId, playlistId, parcel.readBoolean());
            }
            case 7:
                return new TrackingSelection(parcel);
            case 8:
                return new NotificationRequest(parcel);
            case 9:
                return new ParentingNotificationRequest(parcel);
            case 11:
                return new NotifyPregnancyRecap2Command(parcel);
            case 12:
                return new RemoveAlarmsCommand();
            case 14: {
                long childId = parcel.readLong();
                return new ParentingNotificationEntry(childId, ParcelWebUriUtils.readNullableParcelable(
                        parcel, NotificationContent.class.getClassLoader(), NotificationContent.class));
            }
            case 15: {
                long userId = parcel.readLong();
                return new SymptomsNotificationEntry(userId, parcel.readLong());
            }
            case 17:
                return new PregnancyNotificationInfo(parcel);
            case 18:
                return new LocalParentingNotificationsTask();
            case 19:
                return new PostRegNotificationsSyncTask(parcel);
            case 20:
                return new PostRegNotificationsJsonTask(parcel);
            case 21:
                return new AdditionalNotificationsLocalTask();
            case 22:
                return new WeeklyNotificationsSyncTask2(parcel);
            case 23:
                return new WeeklyNotificationsTask(parcel);
            case 25:
            case 26:
                return ConfigHelpers.createDefaultSettings().fromJsonString(parcel.readString());
            default:
                throw new IllegalArgumentException("Unknown parcel kind " + kind);
        }
    }

    @Override
    public T[] newArray(int size) {
        return (T[]) newTypedArray(size);
    }

    public Object[] newTypedArray(int size) {
        switch (kind) {
            case 4:
                return new ParcelableStringPair[size];
            case 5:
                return new SingleVideoCommand[size];
            case 6:
                return new VideoPlaylistCommand[size];
            case 7:
                return new TrackingSelection[size];
            case 8:
                return new NotificationRequest[size];
            case 9:
                return new ParentingNotificationRequest[size];
            case 11:
                return new NotifyPregnancyRecap2Command[size];
            case 12:
                return new RemoveAlarmsCommand[size];
            case 14:
                return new ParentingNotificationEntry[size];
            case 15:
                return new SymptomsNotificationEntry[size];
            case 17:
                return new PregnancyNotificationInfo[size];
            case 18:
                return new LocalParentingNotificationsTask[size];
            case 19:
                return new PostRegNotificationsSyncTask[size];
            case 20:
                return new PostRegNotificationsJsonTask[size];
            case 21:
                return new AdditionalNotificationsLocalTask[size];
            case 22:
                return new WeeklyNotificationsSyncTask2[size];
            case 23:
                return new WeeklyNotificationsTask[size];
            default:
                return new Object[size];
        }
    }
}
