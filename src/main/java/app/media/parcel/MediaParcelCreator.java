package app.media.parcel;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import app.dialog.ChildSelection;
import app.helpers.ConfigHelpers;
import app.loaders.TypedListParcel;
import app.notification.NotifyUserAlarmCommand;
import app.notification.PostRegNotificationRequest;
import app.notification.RemoteMessageAction;
import app.notifications.AdditionalNotificationsTask;
import app.notifications.LocalPostRegNotificationsTask;
import app.notifications.NotificationContent;
import app.notifications.NotificationPayload;
import app.notifications.ParentingNotificationsJsonTask;
import app.notifications.ParentingNotificationsSyncTask;
import app.notifications.PostRegNotification;
import app.notifications.PostRegNotificationEntry;
import app.notifications.WeeklyNotificationsLocalTask;
import app.notifications.WeeklyNotificationsSyncTask;
import com.zennezo.utils.ParcelWebUriUtils;
import videos.JwPlaylistCommand;
import videos.VideoArticleCommand;

/**
 * One creator serves many classes; the kind that each class's CREATOR passes selects which one is
 * read back, in the order its writeToParcel wrote it.
 */
@SuppressWarnings("unchecked")
public final class MediaParcelCreator<T> implements Parcelable.Creator<T> {
    public final int kind;

    public MediaParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public T createFromParcel(Parcel parcel) {
        return (T) read(parcel);
    }

    public Object read(Parcel parcel) {
        switch (kind) {
            case 5:
                return new JwPlaylistCommand(parcel);
            case 6:
                return new VideoArticleCommand(parcel);
            case 7:
                return new TypedListParcel(parcel);
            case 8:
                return new ChildSelection(parcel);
            case 9:
                return new RemoteMessageAction(parcel);
            case 10:
                return new PostRegNotificationRequest(parcel);
            case 12:
                return new NotifyUserAlarmCommand(ParcelWebUriUtils.readNullableParcelable(
                        parcel, Uri.class.getClassLoader(), Uri.class));
            case 15: {
                long userId = parcel.readLong();
                return new PostRegNotificationEntry(userId, ParcelWebUriUtils.readNullableParcelable(
                        parcel, PostRegNotification.class.getClassLoader(), PostRegNotification.class));
            }
            case 16:
                return new NotificationContent(parcel);
            case 17:
                return new NotificationPayload(parcel);
            case 18:
                return new ParentingNotificationsSyncTask(parcel);
            case 19:
                return new ParentingNotificationsJsonTask(parcel);
            case 20:
                return new LocalPostRegNotificationsTask();
            case 21:
                return new WeeklyNotificationsSyncTask(parcel);
            case 22:
                return new AdditionalNotificationsTask(parcel);
            case 23:
                return new WeeklyNotificationsLocalTask();
            case 25:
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
            case 5:
                return new JwPlaylistCommand[size];
            case 6:
                return new VideoArticleCommand[size];
            case 7:
                return new TypedListParcel[size];
            case 8:
                return new ChildSelection[size];
            case 9:
                return new RemoteMessageAction[size];
            case 10:
                return new PostRegNotificationRequest[size];
            case 12:
                return new NotifyUserAlarmCommand[size];
            case 15:
                return new PostRegNotificationEntry[size];
            case 16:
                return new NotificationContent[size];
            case 17:
                return new NotificationPayload[size];
            case 18:
                return new ParentingNotificationsSyncTask[size];
            case 19:
                return new ParentingNotificationsJsonTask[size];
            case 20:
                return new LocalPostRegNotificationsTask[size];
            case 21:
                return new WeeklyNotificationsSyncTask[size];
            case 22:
                return new AdditionalNotificationsTask[size];
            case 23:
                return new WeeklyNotificationsLocalTask[size];
            default:
                return new Object[size];
        }
    }
}
