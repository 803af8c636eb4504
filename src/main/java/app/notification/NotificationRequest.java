/*
 * Carries a notification's type, title and body alongside a message-reply command, so the request
 * can cross process boundaries as a Parcelable and, once the command produces its result bundle,
 * dismiss the matching notification and report failures. Parcel data is the superclass state
 * first, then title, body and type, and the Parcel constructor and writeToParcel must keep that
 * exact order in step.
 */
package app.notification;

import android.accounts.Account;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.bridge.status.ResultStatus;
import app.community.MessageReplyCommand;

import com.zennezo.utils.CommonUtils;

import java.util.Objects;

public final class NotificationRequest extends MessageReplyCommand {

    public int notificationType;
    public String title;
    public String body;

    public NotificationRequest(@NonNull Account account,
                               int action,
                               @Nullable String locale,
                               @NonNull String id,
                               @NonNull String title,
                               @NonNull String body,
                               @Nullable CharSequence inReplyTo,
                               @Nullable Uri[] imageUris,
                               boolean sendTopLevelComment) {
        super(account,
                action,
                locale,
                id,
                title,
                body,
                inReplyTo,
                imageUris,
                sendTopLevelComment);
    }

    /**
     * Reads the superclass state before this class's fields, in the same order writeToParcel
     * writes them; reordering either side shifts every later value.
     */
    public NotificationRequest(@NonNull Parcel in) {
        super(in);
        title = in.readString();
        body = in.readString();
        notificationType = in.readInt();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Equality also requires the superclass fields to match, and hashCode mixes the same
        // values so equal requests hash alike.
        if (!super.equals(o)) return false;
        NotificationRequest that = (NotificationRequest) o;
        return notificationType == that.notificationType &&
                Objects.equals(title, that.title) &&
                Objects.equals(body, that.body);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), title, body, notificationType);
    }

    @NonNull
    @Override
    public Bundle buildResult() {
        final Bundle result = super.buildResult();
        if (!TextUtils.isEmpty(this.body)) {
            // The context is the one held by the superclass.
            final Context context = this.context;
            final String title = this.title;
            final String body = this.body;
            NotificationHelper.cancelNotification(notificationType, context, title, body);

            ResultStatus status = ResultStatus.fromBundle(result);
            if (status == ResultStatus.ERROR) {
                CommonUtils.showToastMessage(context, CommonUtils.getErrorMessage(context, result).toString());
            }
        }
        return result;
    }

    /**
     * Parcel readers rebuild requests through the Parcel constructor above.
     */
    public static final Parcelable.Creator<NotificationRequest> CREATOR = new Parcelable.Creator<NotificationRequest>() {
        @Override
        public NotificationRequest createFromParcel(Parcel parcel) {
            return new NotificationRequest(parcel);
        }

        @Override
        public NotificationRequest[] newArray(int size) {
            return new NotificationRequest[size];
        }
    };

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(title);
        dest.writeString(body);
        dest.writeInt(notificationType);
    }
}
